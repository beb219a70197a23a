/*
 * A fixed-size dialog that reads an age and a city from two fields and sends a fixed
 * recommendation question built from them to a JobCallback. The male button holds no state;
 * pressing it only paints it in the filled style. Views are inflated in the constructor and
 * attached in onCreate, and confirm and cancel each call the callback once before dismissing.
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

public class LlmJobDialog extends Dialog {
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView contentView;
    public View rootView;
    public EditText ageEdit;
    public EditText cityEdit;
    public JobCallback callback;
    public TextView maleButton;

    public LlmJobDialog(Context context, JobCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_llm_job, null);
        // Disables outside-touch and back-key cancelling, so only the buttons close the dialog.
        setDismissible(false);
        initViews();
    }

    private void initViews() {
        this.okButton = (Button) this.rootView.findViewById(R.id.flat_dialog_ok_btn);
        this.cancelButton = (Button) this.rootView.findViewById(R.id.flat_dialog_cancel_btn);
        this.titleView = (TextView) this.rootView.findViewById(R.id.dialog_title);
        this.contentView = (TextView) this.rootView.findViewById(R.id.dialog_content);
        this.ageEdit = (EditText) this.rootView.findViewById(R.id.et_age);
        this.cityEdit = (EditText) this.rootView.findViewById(R.id.et_city);
        this.maleButton = (TextView) this.rootView.findViewById(R.id.btn_gender_male);

        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String age = ageEdit.getText().toString();
                String city = cityEdit.getText().toString();
                // The opening word of the message is a constant; only age and city come from the
                // fields, inserted as typed with no check, so empty fields leave empty slots
                // between the separators.
                callback.onConfirm("男生，" + age + "岁，" + city + "，推荐进厂工作");
                dismiss();
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callback first, then dismiss.
                LlmJobDialog.this.callback.onCancel();
                LlmJobDialog.this.dismiss();
            }
        });

        this.maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the selected look on each press; nothing here resets it.
                maleButton.setTextColor(context.getResources().getColor(R.color.white));
                maleButton.setBackgroundResource(R.drawable.btn_full_main);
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

    /**
     * Only calls super; unlike the other input dialogs, no field gets focus or cursor placement
     * when shown.
     */
    @Override
    public void show() {
        super.show();
    }

    /**
     * One flag controls both outside-touch and back-key cancelling.
     */
    public void setDismissible(boolean dismissible) {
        this.setCanceledOnTouchOutside(dismissible);
        this.setCancelable(dismissible);
    }

    public void setOkButton(String title, int visibility) {
        this.okButton.setText(title);
        this.okButton.setVisibility(visibility);
    }

    public interface JobCallback {
        void onConfirm(String content);
        void onCancel();
    }
}
