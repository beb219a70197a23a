/*
 * Sends the user's feedback text to the server and closes the screen once the server accepts it.
 * Tapping send reads the text field. Empty text only raises a toast; otherwise the text is posted
 * as fb_content. The response callbacks switch to the UI thread. There, a return code of 1000
 * shows a success toast and finishes the screen. Any other code, or a failed request, shows the
 * message reported for it and leaves the text in place for another try.
 */
package com.evtavia.mobile.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.SimpleReturn;

import java.util.HashMap;

public class FeedbackActivity extends MainActivity2 {
    public EditText editText;
    public TextView btnSend;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initViews();
    }

    private void initViews() {
        context = this;
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        editText = (EditText) findViewById(R.id.et_feedback);
    }

    private void submitFeedback() {
        // This is compared against the exact empty string, so feedback made only of whitespace is
        // still sent.
        String content = editText.getText().toString();
        if (content.equals("")) {
            ToastUtil.showToast(context, R.string.feedback_not_empty);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("fb_content", content);
            new ApiClient(this).postForResult(params, "https://www.app.example/API/index.php?r=setting/feedback",
                    new ResultCallback<SimpleReturn>() {
                        @Override
                        public void onSuccess(final SimpleReturn result) {
                            // Wrapped in runOnUiThread so the toast and finish run on the UI
                            // thread, whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only a return code of 1000 counts as accepted. For any other
                                    // code the server's return_info text is shown and the screen
                                    // stays open.
                                    if (result.getReturn_code() == 1000) {
                                        ToastUtil.showToast(context, R.string.feedback_success);
                                        FeedbackActivity.this.finish();
                                    } else ToastUtil.showToast(context, result.getReturn_info());
                                }
                            });
                        }

                        @Override
                        public void onFailure(String errorCode, final String returnInfo) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(context, returnInfo);
                                }
                            });
                        }
                    });
        }
    }
}
