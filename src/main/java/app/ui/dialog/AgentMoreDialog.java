/*
 * Offers three actions in a dialog, passes each tap to a MoreActionListener and then closes. The
 * constructor inflates the layout and binds the buttons. Its checked flag decides whether the
 * change action is made visible. onCreate only attaches the prebuilt view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtavia.mobile.R;

public class AgentMoreDialog extends Dialog {

    public Context context;
    public View contentView;
    public TextView commentButton, changeButton, complainButton;
    public MoreActionListener listener;
    public boolean checked;

    /**
     * checked must not be null because bindViews unboxes it. listener must not be null because
     * every button calls it without a check.
     */
    public AgentMoreDialog(Context context, Boolean checked, MoreActionListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_agent_page_more, null);
        bindViews(contentView, checked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    private void bindViews(View contentView, Boolean checked) {
        commentButton = (TextView) contentView.findViewById(R.id.btn_comment);
        changeButton = (TextView) contentView.findViewById(R.id.btn_change);
        complainButton = (TextView) contentView.findViewById(R.id.btn_complain);

        // When checked is false, the change button keeps the visibility the layout gives it,
        // because this code can only make it visible.
        if (checked) changeButton.setVisibility(View.VISIBLE);

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                // The other two buttons follow the same order.
                listener.onComment();
                dismiss();
            }
        });

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChange();
                dismiss();
            }
        });

        complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onComplain();
                dismiss();
            }
        });
    }

    /**
     * Each method matches one button, and a single tap calls exactly one of them.
     */
    public interface MoreActionListener {
        void onComment();

        void onChange();

        void onComplain();
    }
}
