/*
 * Shows a titled dialog with a contact ID and copies that ID to the system clipboard when its copy
 * button is tapped. The constructor inflates the layout and fills the views, so the text is
 * already in place before show; onCreate only attaches the prebuilt view.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.ToastUtil;

import com.evtavia.mobile.R;

public class AgentContactDialog extends Dialog {

    public Context context;
    public View contentView;
    public TextView weixinText, titleText, copyButton;

    public AgentContactDialog(Context context, String title, String weixin) {
        super(context, R.style.CustomDialog);
        this.context = context;
        // Inflated with a null parent so the view stays unattached until setContentView in
        // onCreate.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_agent_meiti, null);
        bindViews(title, weixin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    private void bindViews(String title, String weixin) {
        weixinText = (TextView) contentView.findViewById(R.id.tv_weixin);
        weixinText.setText(weixin);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        titleText.setText(title);

        copyButton = (TextView) contentView.findViewById(R.id.btn_copy);
        // The label is a fixed prefix followed by the title, e.g. title "X" gives "复制X".
        copyButton.setText("复制" + title);
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyWeixin();
            }
        });

    }

    private void copyWeixin() {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently displayed rather than the constructor argument. The clip is
        // followed by a toast, and then the dialog closes.
        ClipData clipData = ClipData.newPlainText("Label", weixinText.getText().toString());
        cmb.setPrimaryClip(clipData);
        ToastUtil.show(context, "复制成功");
        dismiss();
    }
}
