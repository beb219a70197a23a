/*
 * Collects one piece of free text and returns it to whichever screen started this one for a
 * result. The send button checks the text first. An empty entry raises a toast and keeps the
 * screen open. Otherwise the text goes back as the "content" extra with RESULT_OK and the screen
 * closes.
 */
package com.evtavia.mobile.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

public class EditTextActivity extends MainActivity2 {
    public EditText editText;
    public TextView btnSend;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edittext);

        initViews();
    }

    private void initViews() {
        context = this;
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitContent();
            }
        });
        editText = (EditText) findViewById(R.id.et_feedback);
    }

    private void submitContent() {
        // Only the exact empty string is refused, so text made only of spaces passes and is
        // returned as typed.
        if (editText.getText().toString().equals("")) {
            ToastUtil.showToast(context, "内容不能为空");
            return;
        }

        Intent data = new Intent();
        data.putExtra("content", editText.getText().toString());
        // setResult runs before finish so that the result is in place when the screen closes.
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
