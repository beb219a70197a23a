/*
 * Builds a non-cancelable consent dialog whose body text gets two clickable, colored ranges at
 * fixed character offsets. The content view is inflated, wired and styled in the constructor, and
 * attached to the dialog only in onCreate. Confirm and cancel each notify the listener before
 * dismissing. Because back and outside touches are disabled, these two buttons are the only ways
 * to close it.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.common.LinkSpan;

import com.evtavia.mobile.R;

/**
 * 隐私协议 用户协议弹出窗
 */
public class PrivacyDialog extends Dialog {
    public Button okButton;  //确定按钮

    public TextView contentText; //文本信息
    public PrivacyListener listener;
    public View contentView;
    public Context context;

    public PrivacyDialog(Context context, PrivacyListener listener) {
        super(context, R.style.CustomDialog);
        this.context=context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_hint,null);
        // Disables both the back key and outside touches, so the listener is always reached
        // through one of the two buttons.
        setDismissible(false);
        initViews();
        initSpannableText();

    }


    private void initViews(){
        okButton= contentView.findViewById(R.id.flat_dialog_ok_btn);
        contentText=contentView.findViewById(R.id.tv_content);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The listener is called without a null check, so the constructor must receive a
             // non-null one; it runs before dismiss.
             listener.onConfirm();
             dismiss();
            }
        });
        contentView.findViewById(R.id.flat_dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
                dismiss();
            }
        });
    }

    private void initSpannableText(){
        // Starts from the text set in the layout, and the span offsets below index into its
        // characters.
        String content=contentText.getText().toString();
        SpannableString spannableString=new SpannableString(content);
        // Covers characters 5 to 10 (the end is exclusive). The layout text must be at least 18
        // characters long, or setSpan throws IndexOutOfBoundsException. EXCLUSIVE_EXCLUSIVE keeps
        // the span from growing over text inserted at its edges.
        spannableString.setSpan(new LinkSpan("http://www.jobsite.example/u.php/Index/mobile/agreement",this.context), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F97644")),5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second link covers characters 12 to 17, leaving character 11 between the two ranges
        // unstyled.
        spannableString.setSpan(new LinkSpan("http://www.jobsite.example/u.php/Index/index/privacy",this.context), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F97644")),12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to clickable spans, so both
        // links would stay inert.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    /**
     * Applies one flag to both outside-touch and back-key cancellation.
     */
    public void setDismissible(boolean dismissible) {
        setCanceledOnTouchOutside(dismissible);
        setCancelable(dismissible);
    }
    public interface PrivacyListener{
        void onConfirm();
        void onCancel();
    }

}
