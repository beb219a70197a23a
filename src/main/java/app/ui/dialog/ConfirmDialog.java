/*
 * Shows a title, content text and OK/Cancel buttons, and reports the tapped button to a
 * ConfirmListener before closing. The constructor inflates and binds the views and makes the
 * dialog non-dismissible. Only the two buttons close it unless setDismissible(true) is called. The
 * four setters change text and visibility. They work before show because binding happens in the
 * constructor.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtavia.mobile.R;

public class ConfirmDialog extends Dialog {

    public Context context;
    public View contentView;
    public Button okButton, cancelButton;
    public TextView contentText;
    public TextView titleText;
    public ConfirmListener listener;

    public interface ConfirmListener {
        void onOk();

        void onCancel();
    }

    /**
     * visibility takes View.VISIBLE, INVISIBLE or GONE. For example, GONE hides this button to
     * leave a single-action dialog.
     */
    public void setOkButton(String text, int visibility) {
        okButton.setText(text);
        okButton.setVisibility(visibility);
    }

    public void setCancelButton(String text, int visibility) {
        cancelButton.setText(text);
        cancelButton.setVisibility(visibility);
    }

    public void setContent(String content, int visibility) {
        contentText.setText(content);
        contentText.setVisibility(visibility);
    }

    public void setTitleText(String content, int visibility) {
        titleText.setText(content);
        titleText.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        // With false, neither the back key nor a tap outside cancels the dialog.
        setDismissible(false);

        bindViews();
    }

    /**
     * Sets outside-touch cancelling and back-key cancelling to the same value.
     */
    public void setDismissible(boolean canDismiss) {
        setCanceledOnTouchOutside(canDismiss);
        setCancelable(canDismiss);
    }

    private void bindViews() {
        okButton = (Button) contentView.findViewById(R.id.flat_dialog_ok_btn);
        cancelButton = (Button) contentView.findViewById(R.id.flat_dialog_cancel_btn);
        titleText = (TextView) contentView.findViewById(R.id.dialog_title);

        contentText = (TextView) contentView.findViewById(R.id.dialog_content);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener must not be null, since both buttons call it unguarded. It runs before
                // dismiss.
                listener.onOk();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
    }
}
