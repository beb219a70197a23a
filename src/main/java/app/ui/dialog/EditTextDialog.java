/*
 * Presents a titled text-input dialog that reports either the entered text or a cancel to an
 * EditTextListener. Callers create it, adjust the title, hint, buttons and optional length limit
 * through the setters, and then call show. Show focuses the input and puts the cursor at the end.
 * The OK handler applies the limit from setLimit before calling onConfirm and dismissing; cancel
 * calls onCancel and dismisses. A TextWatcher keeps the character counter in step with the input.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ToastUtil;

import com.evtavia.mobile.R;

public class EditTextDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Both buttons call it without a null check, so it must be non-null.
     */
    public EditTextListener listener;

    /**
     * Stays false until setLimit is called; while it is false, any length is accepted.
     */
    public boolean limitEnabled = false;
    /**
     * The recognised values are "mustBelow" and "mustLarge". Any other string turns the limit on
     * but checks nothing.
     */
    public String limitType = "";
    public int limitCount = 0;

    public TextView titleView; // <<<标题文本框变量
    public TextView contentView; // <<<内容文本框变量
    public TextView countView; // <<<字数提示文本框
    public EditText editText;
    public Button okButton; // <<<确定按钮变量

    public Button cancelButton; // <<<取消按钮变量

    /**
     * 构造方法
     */
    public EditTextDialog(Context context, EditTextListener listener){
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
        // 点击外部或返回键不能取消
        setDismissible(false);

        // 初始化界面
        initViews();
    }

    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        okButton = (Button) rootView.findViewById(R.id.flat_dialog_ok_btn);
        cancelButton = (Button) rootView.findViewById(R.id.flat_dialog_cancel_btn);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        contentView = (TextView) rootView.findViewById(R.id.dialog_content);
        countView = (TextView) rootView.findViewById(R.id.tv_count);
        editText = (EditText) rootView.findViewById(R.id.et_content);

        // 点击确定
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查内容是否合法
                String content = editText.getText().toString();
                // Example with limitCount 10: "mustBelow" rejects 10 or more characters, so at
                // most 9 pass. "mustLarge" rejects 10 or fewer, so at least 11 are needed. Both
                // bounds are strict.
                if (limitEnabled) {
                    if (limitType.equals("mustBelow")) {
                        if (content.length()>=limitCount) {
                            ToastUtil.show(context, "输入内容需少于" + limitCount + "个字");
                            return;
                        }
                    }
                    else if (limitType.equals("mustLarge")) {
                        if (content.length()<=limitCount) {
                            ToastUtil.show(context, "输入内容需大于" + limitCount + "个字");
                            return;
                        }
                    }
                }
                // Confirm runs before dismiss, so the listener gets the text while the dialog is
                // still open.
                listener.onConfirm(content);
                // 关闭 dialog
                EditTextDialog.this.dismiss();
            }
        });

        // 点击取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
                // 关闭 dialog
                EditTextDialog.this.dismiss();
            }
        });

        // 监听字数变化
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts with String.length, the same measure the limit check uses, so the counter
                // and the limit agree; e.g. "你好" shows "2个字".
                countView.setText(s.toString().length()+"个字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 设置能否被取消
     */
    public void setDismissible(boolean flag) {
        setCanceledOnTouchOutside(flag); /* 已经显示出来后，点击边缘 能否被取消 */
        setCancelable(flag); /* 是否允许用户取消，true 表示用户可以通过点击返回键或点击屏幕边缘取消*/
    }

    /**
     * 设置输入框的行数
     */
    public void setInputLines(int lines) {
        // Same effect as setLineCount below: both call setLines on the input.
        editText.setLines(lines);
    }

    /**
     * Sets all three limit fields at once and reveals the counter. No call here turns the limit
     * off again.
     */
    public void setLimit(String type, int count) {
        limitEnabled = true;
        limitType = type;
        limitCount = count;
        countView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题
     */
    public void setTitleText(String text, int visibility) {
        titleView.setText(text);
        titleView.setVisibility(visibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    // 显示 dialog 并让输入框获得焦点
    @Override
    public void show() {
        // Runs before the cursor and focus steps, so they act on the shown window and on any text
        // set earlier through setInputText. With empty text the cursor goes to position 0.
        super.show();
        // 输入光标跳到末尾
        editText.setSelection(editText.getText().toString().length());
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
    }


    /**
     * 设置输入类型为电话号码
     */
    public void setNumericInput() {
        // Phone class input changes the keyboard only; the limit check still looks at text length
        // alone.
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setLineCount(int num) {
        editText.setLines(num);
    }



    /**
     * 设置确定按钮的内容,并选择性设置是否显示
     */
    public void setOkButton(String message, int visibility) {
        okButton.setText(message);
        okButton.setVisibility(visibility);
    }

    /**
     * 设置取消按钮的内容,并选择性设置是否显示
     */
    public void setCancelButton(String message, int visibility) {
        cancelButton.setText(message);
        cancelButton.setVisibility(visibility);
    }



    /**赋值*/
    public void setInputText(String text) {
        editText.setText(text);
    }
    public void setInputHint(String text) {
        editText.setHint(text);
    }

    /**
     * Exposes the input itself so callers can change settings the setters don't cover.
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置内容
     */
    public void setContentText(String message, int visibility) {
        contentView.setText(message);
        contentView.setVisibility(visibility);
    }

    /**
     * 一个回调接口
     */
    public interface EditTextListener {
        /**
         * 点击确认按钮事件
         */
        public abstract void onConfirm(String text);

        /**
         * 点击取消按钮事件
         */
        public abstract void onCancel();
    }

}
