/*
 * A fixed-size input dialog that turns one line of typed text into a query string and hands it to
 * an AgentCallback. Two toggle buttons flip isCompanyMode, which picks which of two fixed Chinese
 * prefixes the confirm handler puts before the typed text. The toggles also swap colors so the
 * selected button shows the filled style. Confirm and cancel each call the callback first and then
 * dismiss. The view tree is inflated in the constructor but attached to the window only in
 * onCreate.
 */
package app.content.articles;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavia.mobile.R;

public class LlmAgentDialog extends Dialog {
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView contentView;
    public View rootView;
    public EditText contentEdit;
    public AgentCallback callback;
    public TextView companyButton;
    public TextView douyinButton;
    /**
     * Starts true, so confirming without touching either toggle uses the company prefix.
     */
    public boolean isCompanyMode = true;

    public LlmAgentDialog(Context context, AgentCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        // Inflated with a null parent so all child views can be looked up in initViews before the
        // dialog is created; setContentView in onCreate attaches it later.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_llm_agent, null);
        // Outside touches and the back key are both disabled, so only the two buttons close the
        // dialog unless a caller later passes true.
        setDismissible(false);
        initViews();
    }

    private void initViews() {
        this.okButton = (Button) this.rootView.findViewById(R.id.flat_dialog_ok_btn);
        this.cancelButton = (Button) this.rootView.findViewById(R.id.flat_dialog_cancel_btn);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        this.contentView = (TextView) this.rootView.findViewById(R.id.dialog_content);
        this.contentEdit = (EditText) this.rootView.findViewById(R.id.et_content);
        this.companyButton = (TextView) this.rootView.findViewById(R.id.btn_company);
        this.douyinButton = (TextView) this.rootView.findViewById(R.id.btn_douyin);

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is used as typed, with no trimming or empty check; typing ABC in douyin
                // mode sends the douyin prefix followed directly by ABC.
                String content = contentEdit.getText().toString();
                String sendText;
                if (isCompanyMode) {
                    sendText = "查询劳务中介信用情况，公司名称为： " + content;
                } else {
                    sendText = "查询劳务中介信用情况，抖音号： " + content;
                }
                // callback is not null-checked, so the constructor must be given a non-null
                // callback or this press throws.
                callback.onConfirm(sendText);
                dismiss();
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onCancel();
                dismiss();
            }
        });

        this.companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard makes a press on the already selected button do nothing, so colors are
                // only repainted on a real mode change.
                if (!isCompanyMode) {
                    isCompanyMode = true;
                    douyinButton.setTextColor(context.getResources().getColor(R.color.font));
                    douyinButton.setBackgroundResource(R.drawable.bg_border_grey);
                    companyButton.setTextColor(context.getResources().getColor(R.color.white));
                    companyButton.setBackgroundResource(R.drawable.btn_full_main);
                }
            }
        });

        this.douyinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the company handler: the other button goes to the grey border style
                // and this one to the filled style.
                if (isCompanyMode) {
                    isCompanyMode = false;
                    companyButton.setTextColor(context.getResources().getColor(R.color.font));
                    companyButton.setBackgroundResource(R.drawable.bg_border_grey);
                    douyinButton.setTextColor(context.getResources().getColor(R.color.white));
                    douyinButton.setBackgroundResource(R.drawable.btn_full_main);
                }
            }
        });
    }

    public void showContent(String text, int visibility) {
        this.contentView.setText(text);
        this.contentView.setVisibility(visibility);
    }

    public void showTitle(String title, int visibility) {
        this.titleView.setText(title);
        this.titleView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(this.rootView);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so the window exists; the cursor is moved to the end of any text
        // preset by setEditText, then the field takes focus.
        contentEdit.setSelection(contentEdit.getText().toString().length());
        contentEdit.setFocusable(true);
        contentEdit.setFocusableInTouchMode(true);
        contentEdit.requestFocus();
    }

    /**
     * Same effect as setInputLines; both set the visible line count of the one edit field.
     */
    public void setEditLines(int lines) {
        this.contentEdit.setLines(lines);
    }

    /**
     * Applies one flag to both outside-touch cancelling and back-key cancelling.
     */
    public void setDismissible(boolean dismissible) {
        this.setCanceledOnTouchOutside(dismissible);
        this.setCancelable(dismissible);
    }

    public void setEditText(String text) {
        this.contentEdit.setText(text);
    }

    public void setInputLines(int lines) {
        this.contentEdit.setLines(lines);
    }

    public void setOkButton(String title, int visibility) {
        this.okButton.setText(title);
        this.okButton.setVisibility(visibility);
    }

    public interface AgentCallback {
        void onConfirm(String content);
        void onCancel();
    }
}
