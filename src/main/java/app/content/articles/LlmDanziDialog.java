/*
 * A fixed-size input dialog that passes the typed text to a DanziCallback unchanged. The view tree
 * is inflated in the constructor, attached in onCreate, and the edit field is focused when shown.
 * Confirm and cancel each call the callback once and then dismiss.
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

public class LlmDanziDialog extends Dialog {
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView contentView;
    public View rootView;
    public EditText inputEdit;
    public DanziCallback callback;

    public LlmDanziDialog(Context context, DanziCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_llm_danzi, null);
        // Disables outside-touch and back-key cancelling, leaving only the two buttons to close
        // it.
        setDismissible(false);
        initViews();
    }

    private void initViews() {
        this.okButton = (Button) this.rootView.findViewById(R.id.flat_dialog_ok_btn);
        this.cancelButton = (Button) this.rootView.findViewById(R.id.flat_dialog_cancel_btn);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        this.contentView = (TextView) this.rootView.findViewById(R.id.dialog_content);
        this.inputEdit = (EditText) this.rootView.findViewById(R.id.et_content);

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No prefix or suffix is added, unlike the agent and company dialogs; an empty
                // field sends an empty string.
                String content = inputEdit.getText().toString();
                // callback is not null-checked, so it must be non-null from the constructor.
                callback.onConfirm(content);
                dismiss();
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LlmDanziDialog.this.callback.onCancel();
                LlmDanziDialog.this.dismiss();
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
        // Placed after super.show() so the window exists; puts the cursor after any preset text,
        // then focuses.
        inputEdit.setSelection(inputEdit.getText().toString().length());
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    /**
     * Same effect as setInputLines.
     */
    public void setEditLines(int lines) {
        this.inputEdit.setLines(lines);
    }

    public void setDismissible(boolean dismissible) {
        this.setCanceledOnTouchOutside(dismissible);
        this.setCancelable(dismissible);
    }

    public void setEditText(String text) {
        this.inputEdit.setText(text);
    }

    public void setInputLines(int lines) {
        this.inputEdit.setLines(lines);
    }

    public void setOkButton(String title, int visibility) {
        this.okButton.setText(title);
        this.okButton.setVisibility(visibility);
    }

    public interface DanziCallback {
        void onConfirm(String content);
        void onCancel();
    }
}
