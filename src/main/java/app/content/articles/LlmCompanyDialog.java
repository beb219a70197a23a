/*
 * A fixed-size input dialog that asks for a factory name and sends a fixed salary question built
 * around it to a CompanyCallback. It shares the layout of the other input dialogs in this package:
 * views are inflated in the constructor, attached in onCreate, and the edit field is focused after
 * show. The salary button holds no state; pressing it only paints it in the filled style.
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

public class LlmCompanyDialog extends Dialog {
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView contentView;
    public View rootView;
    public EditText factoryEdit;
    public CompanyCallback callback;
    public TextView salaryButton;

    public LlmCompanyDialog(Context context, CompanyCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_llm_company, null);
        // With both cancel paths disabled, the confirm and cancel buttons are the only way out.
        setDismissible(false);
        initViews();
    }

    private void initViews() {
        this.okButton = (Button) this.rootView.findViewById(R.id.flat_dialog_ok_btn);
        this.cancelButton = (Button) this.rootView.findViewById(R.id.flat_dialog_cancel_btn);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        this.contentView = (TextView) this.rootView.findViewById(R.id.dialog_content);
        this.factoryEdit = (EditText) this.rootView.findViewById(R.id.et_content);
        this.salaryButton = (TextView) this.rootView.findViewById(R.id.btn_salary);

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String factory = factoryEdit.getText().toString();
                // The typed text sits between a fixed prefix and suffix with no trimming or empty
                // check, so an empty field still sends the question with nothing in the middle.
                callback.onConfirm("厂区：" + factory + "，工价薪资怎么样");
                dismiss();
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callback first, then dismiss, so the caller is told before the dialog closes.
                LlmCompanyDialog.this.callback.onCancel();
                LlmCompanyDialog.this.dismiss();
            }
        });

        this.salaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paints the button as selected each time it is pressed; nothing here switches it
                // back to the unselected look.
                salaryButton.setTextColor(context.getResources().getColor(R.color.white));
                salaryButton.setBackgroundResource(R.drawable.btn_full_main);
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
        // The cursor goes to the end of any text set through setEditText before focus is
        // requested.
        factoryEdit.setSelection(factoryEdit.getText().toString().length());
        factoryEdit.setFocusable(true);
        factoryEdit.setFocusableInTouchMode(true);
        factoryEdit.requestFocus();
    }

    /**
     * Same effect as setInputLines.
     */
    public void setEditLines(int lines) {
        this.factoryEdit.setLines(lines);
    }

    public void setDismissible(boolean dismissible) {
        this.setCanceledOnTouchOutside(dismissible);
        this.setCancelable(dismissible);
    }

    public void setEditText(String text) {
        this.factoryEdit.setText(text);
    }

    public void setInputLines(int lines) {
        this.factoryEdit.setLines(lines);
    }

    public void setOkButton(String title, int visibility) {
        this.okButton.setText(title);
        this.okButton.setVisibility(visibility);
    }

    public interface CompanyCallback {
        void onConfirm(String content);
        void onCancel();
    }
}
