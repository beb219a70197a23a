/*
 * Binds a phone number to the current account: the user requests an SMS code, types it in, and the
 * number and code are posted to bindTel. A return_code of 1000 reports RESULT_OK to the caller and
 * closes the screen; other codes show return_info. Sending a code starts a Timer whose ticks reach
 * countdownHandler once per second and count the send button down from 60 before it is enabled
 * again. onDestroy stops the timer and drops queued ticks.
 */
package com.evtavia.mobile.activity.auth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.DeviceInfo;
import app.util.EncryptUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.SimpleReturn;
import com.evtavia.mobile.bean.UserInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBindActivity extends MainActivity2 implements View.OnClickListener
{
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public Button registerButton;
    public TextView codeSendView;
    public Timer countdownTimer;
    public UserInfo userInfo;
    /**
     * thirdUid and thirdPlatform are read from intent extras in initViews; thirdPlatform is 0 when
     * the extra is absent.
     */
    public String thirdUid;
    public int thirdPlatform;
    public int countdown = 0;
    public ProgressDialog bindDialog;
    public ProgressDialog verifyDialog;

    public Context context;

    /**
     * Same tick logic as in LoginActivity, but starting from 60. The label reads 60 down to 1, and
     * the 61st tick cancels and nulls the timer and restores the send text.
     */
    public Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if(countdown == 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        // Nulling the field lets onDestroy skip a timer that is already stopped.
                        countdownTimer = null;
                    }
                    codeSendView.setClickable(true);
                    codeSendView.setText(getString(R.string.verify_code_send));
                }
                else {
                    codeSendView.setText(String.valueOf(countdown) + getString(R.string.second));
                    countdown--;
                }
            }
        }
    };

    /**
     * 初始化控件
     */
    private void initViews()
    {
        context = this;
        // Extras are read before any view is set up; a missing third_uid leaves thirdUid null.
        thirdUid = getIntent().getStringExtra("third_uid");
        thirdPlatform = getIntent().getIntExtra("third_platform", 0);

        AppSettings.init(context);
        verifyDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        verifyDialog.setMessage(getString(R.string.verify_code_getting));

        phoneInput = (EditText) findViewById(R.id.phone);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);

        registerButton = (Button) findViewById(R.id.btn_register);
        bindDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        bindDialog.setMessage("手机号绑定中");

        codeSendView = (TextView) findViewById(R.id.btn_code_send);
        codeSendView.setOnTouchListener(ToastUtil.pressListener);
        codeSendView.setOnClickListener(this);

        registerButton.setOnTouchListener(ToastUtil.pressListener);
        registerButton.setOnClickListener(this);
    }

    public static void startCountdown(LoginBindActivity activity)
    {
        activity.startCountdownTimer();
    }

    public static Handler getCountdownHandler(LoginBindActivity activity)
    {
        return activity.countdownHandler;
    }

    /**
     * Checks both the number format and a non-empty code before the dialog appears. Only telphone
     * and code are posted, with no device details.
     */
    private void bindPhone()
    {
        String phone = phoneInput.getText().toString();
        String code = verifyCodeInput.getText().toString();
        if (!DeviceInfo.isMobileNumber(phone)) {
            ToastUtil.showToast(context, R.string.phone_not_correct);
            return;
        }

        if (code.equals("")) {
            ToastUtil.showToast(context, R.string.verfiy_code_not_empty);
            return;
        }

        bindDialog.show();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("telphone", phone);
        params.put("code", code);

        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.service.example/API/index.php?r=userInfo/bindTel", new ResultCallback<String>() {
            @Override
            public void onFailure(final String returnCode, final String errorMessage)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(context, errorMessage);
                        bindDialog.dismiss();
                    }
                });
            }

            @Override
            public void onSuccess(final String response)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            JSONObject data = new JSONObject(response);
                            if (data.getInt("return_code") == 1000) {
                                ToastUtil.showText(context, "手机号绑定成功");
                                // The result is set before finish, so the starting activity
                                // receives RESULT_OK. The dismiss below still runs after finish.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showText(context, data.getString("return_info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        bindDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Same derivation as in LoginActivity: the last four digits plus 971, encoded. A number ending
     * 5678 gives 5678 + 971 = 6649. It needs at least four trailing digits, otherwise it throws.
     */
    private String getPhoneCode()
    {
        String phone = phoneInput.getText().toString();
        int len = phone.length();
        int lastDigit = Integer.valueOf(phone.substring(len - 4, len));
        return EncryptUtils.encode(String.valueOf(lastDigit + 971));
    }

    /**
     * Posts to the loginBind endpoint. A return_code of 1000 starts the countdown and makes the
     * send view unclickable; return_info is shown in every case, and the dialog is cancelled on
     * both paths.
     */
    private void sendVerifyCode()
    {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("telphone", phoneInput.getText().toString());
        params.put("code", getPhoneCode());

        verifyDialog.show();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postForResult(params, "https://www.service.example/API/index.php?r=sms/loginBind",
            new ResultCallback<SimpleReturn>() {
                @Override
                public void onFailure(final String returnCode, final String errorMessage)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showText(context, errorMessage);
                            verifyDialog.cancel();
                        }
                    });
                }

                @Override
                public void onSuccess(final SimpleReturn result)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.getReturn_code() == 1000) {
                                startCountdown(LoginBindActivity.this);
                                codeSendView.setClickable(false);
                            }
                            ToastUtil.showText(context, result.getReturn_info());
                            verifyDialog.cancel();
                        }
                    });
                }
            });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.btn_register:
                bindPhone();
                break;

            case R.id.btn_code_send:
                // Only a number accepted by DeviceInfo.isMobileNumber reaches sendVerifyCode and
                // its getPhoneCode call.
                if (!DeviceInfo.isMobileNumber(phoneInput.getText().toString())) {
                    ToastUtil.showToast(context, R.string.phone_not_correct);
                }
                else {
                    sendVerifyCode();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_bind);
        initViews();
    }

    @Override
    public void onDestroy()
    {
        // The timer is cancelled first, so it posts no new ticks. Ticks already queued are then
        // removed, so they do not relabel the view after the activity is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void startCountdownTimer()
    {
        // Sets the count to 60 and schedules an immediate tick, then one every 1000 ms. A new
        // Timer is created on each call.
        countdown = 60;
        countdownTimer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run()
            {
                Message msg = LoginBindActivity.getCountdownHandler(LoginBindActivity.this).obtainMessage();
                msg.what = 1;
                LoginBindActivity.getCountdownHandler(LoginBindActivity.this).sendMessage(msg);
            }
        };
        countdownTimer.schedule(task, 0, 1000);
    }
}
