/*
 * Drives the sign-in screen, which has two modes switched by a link: phone number plus SMS code,
 * or a SendAuth request through the WeChat SDK. Clicks arrive in onClick. Both login paths require
 * the agreement checkbox and post device details to the server. On a return_code of 1000 they pass
 * the nested data string to onLoginSuccess, which stores the user and token on YMApplication and
 * opens MainActivity. Requesting a code starts a Timer whose ticks go through countdownHandler to
 * relabel the send button each second until it is clickable again.
 */
package com.evtavia.mobile.activity.auth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.DeviceInfo;
import app.util.EncryptUtils;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.bean.SimpleReturn;
import com.evtavia.mobile.bean.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MainActivity2 implements View.OnClickListener
{
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public Button registerButton;
    public TextView codeSendView;
    public ImageView checkImage;
    public TextView agreementView;
    public TextView privacyView;
    public TextView changeLoginView;
    public ImageView weixinLoginView;
    /**
     * Replaced by startCountdownTimer; cancelled by the handler when the count reaches zero and
     * again in onDestroy.
     */
    public Timer countdownTimer;
    public UserInfo userInfo;
    public String thirdUid;
    /**
     * Seconds left on the resend label; set to 100 when a code is sent and lowered by one on each
     * handler tick.
     */
    public int countdown = 0;
    /**
     * Flipped by the checkbox image; register and the weixin layout click both stop with a toast
     * while this is false.
     */
    public boolean agreed = false;
    public LinearLayout phoneLayout;
    public RelativeLayout weixinLayout;
    public ProgressDialog registerDialog;
    public ProgressDialog verifyDialog;
    public IWXAPI weixinApi;

    public Context context;
    /**
     * Set to the current activity in initViews and reset to null in onDestroy.
     */
    public static LoginActivity instance;

    /**
     * Switched by the tv_change click: becoming 1 shows the phone layout, becoming 0 shows the
     * weixin layout.
     */
    public int loginMode = 0;

    /**
     * Built in a field initializer, so it binds to the looper of the thread constructing the
     * activity; the Timer thread only posts what == 1 messages here, and the label changes happen
     * on that looper. With countdown at 100 the label reads 100 down to 1 over the first 100
     * ticks, and the 101st tick, about 100 seconds after sending, cancels the timer and restores
     * the send text.
     */
    public Handler countdownHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == 1) {
                if(countdown == 0) {
                    if (countdownTimer != null) {
                        // The field keeps the cancelled timer; startCountdownTimer cancels any old
                        // timer before creating a new one, so this causes no clash.
                        countdownTimer.cancel();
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
     * Prefers the install value over the share value and returns null when both are empty; a null
     * here makes register leave out every spreader field.
     */
    private String getSpreaderType()
    {
        if (!StringUtils.isEmpty(AppSettings.getInstance().getInstallType())) {
            return AppSettings.getInstance().getInstallType();
        }
        else if (!StringUtils.isEmpty(AppSettings.getInstance().getShareType())) {
            return AppSettings.getInstance().getShareType();
        }
        return null;
    }

    /**
     * Same preference as getSpreaderType: install uid first, then share uid, else null.
     */
    private String getSpreaderUid()
    {
        if (!StringUtils.isEmpty(AppSettings.getInstance().getInstallUid())) {
            return AppSettings.getInstance().getInstallUid();
        }
        else if (!StringUtils.isEmpty(AppSettings.getInstance().getShareUid())) {
            return AppSettings.getInstance().getShareUid();
        }
        return null;
    }

    /**
     * 初始化控件
     */
    private void initViews()
    {
        context = this;
        instance = this;

        // The same app id goes to createWXAPI and registerApp; the weixin layout click later sends
        // its SendAuth request through this handle.
        weixinApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        weixinApi.registerApp("YOUR_WX_APP_ID");

        // AppSettings is initialised here, before the isAdCheck read at the end of this method.
        AppSettings.init(context);
        verifyDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        verifyDialog.setMessage(getString(R.string.verify_code_getting));

        phoneInput = (EditText) findViewById(R.id.phone);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        checkImage = (ImageView) findViewById(R.id.iv_check);
        agreementView = (TextView) findViewById(R.id.tv_agreement);
        privacyView = (TextView) findViewById(R.id.tv_privacy);
        changeLoginView = (TextView) findViewById(R.id.tv_change);
        ToastUtil.setUnderline(changeLoginView);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone);
        weixinLayout = (RelativeLayout) findViewById(R.id.rl_weixin);

        registerButton = (Button) findViewById(R.id.btn_register);
        registerDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        registerDialog.setMessage(getString(R.string.register_on));

        codeSendView = (TextView) findViewById(R.id.btn_code_send);
        codeSendView.setOnTouchListener(ToastUtil.pressListener);
        codeSendView.setOnClickListener(this);

        weixinLoginView = (ImageView) findViewById(R.id.iv_wx_login);
        weixinLoginView.setOnClickListener(this);

        registerButton.setOnTouchListener(ToastUtil.pressListener);
        registerButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        privacyView.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        changeLoginView.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        findViewById(R.id.ll_privacy).setOnClickListener(this);

        if (AppSettings.getInstance().isAdCheck()) {
            findViewById(R.id.iv_logo_desc).setVisibility(View.GONE);
        }
    }

    /**
     * Static forwarders: the timer task and network callbacks use these three to reach the private
     * countdown starter, the handler field and onLoginSuccess.
     */
    public static void startCountdown(LoginActivity activity)
    {
        activity.startCountdownTimer();
    }

    public static Handler getCountdownHandler(LoginActivity activity)
    {
        return activity.countdownHandler;
    }

    public static void handleLoginResult(LoginActivity activity, String data)
    {
        activity.onLoginSuccess(data);
    }

    /**
     * Posts the authorisation code and the device details to the loginByWx endpoint, and keeps the
     * progress dialog up until a callback arrives. Both callbacks switch to the UI thread before
     * they touch toasts or the dialog. A return_code of 1000 passes the nested data string on; any
     * other code shows return_info.
     */
    public void loginByWeixinCode(String code)
    {
        registerDialog.show();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("device", "1");
        params.put("code", code);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("device_id_limit", "0");
        params.put("channel", "vivoMarket");
        params.put("model", DeviceInfo.getModel());
        params.put("system", DeviceInfo.getSystem());

        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.service.example/API/index.php?r=user/loginByWx", new ResultCallback<String>() {
            @Override
            public void onFailure(final String returnCode, final String errorMessage)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(context, errorMessage);
                        registerDialog.dismiss();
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
                                handleLoginResult(LoginActivity.this, data.getString("data"));
                            } else {
                                ToastUtil.showText(context, data.getString("return_info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after a success, a server error and a parse failure alike, so any
                        // response that reaches onSuccess closes the dialog.
                        registerDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Expects data to hold user_info and token. Both are stored on YMApplication before
     * MainActivity starts with the install parameters as an extra, and finish removes this screen.
     * Any exception, such as a missing key, is caught and ignored, so nothing is stored and the
     * user stays here.
     */
    private void onLoginSuccess(String data)
    {
        try {
            JSONObject result = new JSONObject(data);

            userInfo = JsonUtils.parseObject(result.getString("user_info"), new UserInfo());
            YMApplication.getInstance().setUserInfo(userInfo);
            YMApplication.getInstance().setToken(result.getString("token"));

            // 跳转到主界面
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("install_params", AppSettings.getInstance().getInstallParam());
            startActivity(intent);
            finish();
        }
        catch (Exception e) {
        }
    }

    /**
     * Reads the userInfo field, so that field must already be set. A gender of 0 sends the user to
     * RegInfoActivity; any other value goes to MainActivity.
     */
    private void onRegisterSuccess(String data)
    {
        registerDialog.dismiss();
        // 未设置性别时先补充资料
        if (userInfo.getGender() == 0) {
            startActivity(new Intent(context, RegInfoActivity.class));
        }
        else {
            startActivity(new Intent(context, MainActivity.class));
        }
        finish();
    }

    private void downloadImage(String url)
    {
        showProgress("下载中......");
        // The name comes from System.currentTimeMillis(), so successive downloads get separate
        // files unless two start in the same millisecond.
        final String filePath = AppConfig.cachePath + "/" + System.currentTimeMillis() + ".png";
        FileDownloader.getImpl().create(url).setPath(filePath).setListener(new FileDownloadListener() {
            @Override
            public void blockComplete(BaseDownloadTask task)
            {}

            @Override
            public void completed(BaseDownloadTask task)
            {
                // Of all the listener callbacks, only completed and error act. This one opens the
                // saved file; both close the progress dialog shown at the start.
                FileOpener.open(context, filePath);
                dismissProgress();
            }

            @Override
            public void paused(BaseDownloadTask task, int downloadSize, int totalSize)
            {}

            @Override
            public void pending(BaseDownloadTask task, int downloadSize, int totalSize)
            {}

            @Override
            public void progress(BaseDownloadTask task, int speed, int elapsed)
            {}

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int startOffset, int fileSize)
            {}

            @Override
            public void error(BaseDownloadTask task, Throwable e)
            {
                ToastUtil.showText(context, "下载失败~ = " + e.getMessage());
                dismissProgress();
            }

            @Override
            public void retry(BaseDownloadTask task, Throwable e, int totalRetryCount, int curRetryCount)
            {}

            @Override
            public void warn(BaseDownloadTask task)
            {}
        }).start();
    }

    /**
     * Needs the agreement checkbox and a non-empty code before the dialog appears; the phone text
     * is sent as entered. The response is handled the same way as in loginByWeixinCode.
     */
    private void register()
    {
        String phone = phoneInput.getText().toString();
        String code = verifyCodeInput.getText().toString();
        if (!agreed) {
            ToastUtil.showText(context, "您未同意示例用户条款和隐私协议");
            return;
        }

        if (code.equals("")) {
            ToastUtil.showToast(context, R.string.verfiy_code_not_empty);
            return;
        }

        registerDialog.show();
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("telphone", phone);
        params.put("device", "1");
        params.put("code", code);
        params.put("device_id", DeviceInfo.getDeviceId(context));
        params.put("device_id_limit", "0");
        params.put("channel", "vivoMarket");
        params.put("model", DeviceInfo.getModel());
        params.put("system", DeviceInfo.getSystem());

        String spreaderUid = getSpreaderUid();
        String spreaderType = getSpreaderType();
        String spreaderParam = getSpreaderParam();
        String customerUid = getCustomerUid();
        // Spreader fields are added only as a group, when both uid and type were found.
        // spreader_param and customer_uid fall back to an empty string rather than null.
        if (spreaderUid != null && spreaderType != null) {
            params.put("spreader_uid", spreaderUid);
            params.put("spreader_type", spreaderType);
            params.put("spreader_param", spreaderParam);
            params.put("customer_uid", customerUid);
        }

        ApiClient apiClient = new ApiClient(context);
        apiClient.loginBySms(params, new ResultCallback<String>() {
            @Override
            public void onFailure(final String returnCode, final String errorMessage)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(context, errorMessage);
                        registerDialog.dismiss();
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
                                handleLoginResult(LoginActivity.this, data.getString("data"));
                            } else {
                                ToastUtil.showText(context, data.getString("return_info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        registerDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Sends the phone number and a value derived from it by getPhoneCode to the loginVerify
     * endpoint. On a return_code of 1000 the countdown starts and the send view stops taking
     * clicks. return_info is shown whatever the code, and the dialog is cancelled on both success
     * and failure.
     */
    private void sendVerifyCode()
    {
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("telphone", phoneInput.getText().toString());
        params.put("code", getPhoneCode());

        verifyDialog.show();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postForResult(params, "https://www.service.example/API/index.php?r=sms/loginVerify",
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
                                startCountdown(LoginActivity.this);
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
                register();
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

            case R.id.tv_agreement:
                Navigator.openWebPage(context, "用户协议", "http://www.service.example/u.php/Index/mobile/agreement");
                break;

            case R.id.tv_privacy:
                Navigator.openWebPage(context, "隐私政策", "http://www.service.example/u.php/Index/index/privacy");
                break;

            case R.id.tv_change:
                // Each click flips the mode and swaps which layout is visible, and the link text
                // names the other mode.
                if (loginMode == 0) {
                    loginMode = 1;
                    changeLoginView.setText("使用微信号登录>>");
                    phoneLayout.setVisibility(View.VISIBLE);
                    weixinLayout.setVisibility(View.GONE);
                }
                else {
                    loginMode = 0;
                    changeLoginView.setText("使用手机号登录>>");
                    phoneLayout.setVisibility(View.GONE);
                    weixinLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.rl_weixin:
                // Blocked until agreed is true. After that, a SendAuth request with
                // snsapi_userinfo scope and state "login" goes to the SDK.
                if (!agreed) {
                    ToastUtil.showText(context, "您未同意示例用户条款和隐私协议");
                    return;
                }

                // 跳转到微信登录
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                weixinApi.sendReq(req);
                break;

            case R.id.iv_check:
                // Toggles agreed and swaps the checkbox image to match, so the image always
                // reflects the flag after a click here.
                if (agreed) {
                    agreed = false;
                    checkImage.setImageResource(R.drawable.icon_check_normal);
                }
                else {
                    agreed = true;
                    checkImage.setImageResource(R.drawable.icon_check_select);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up every view by id.
        this.setContentView(R.layout.activity_login);

        initViews();
        checkMarketStatus();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling stops further ticks from the timer thread; the static reference is cleared as
        // well.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        instance = null;
    }

    /**
     * Sets the count to 100 and cancels any running timer, so only one timer feeds the handler.
     * The new timer ticks at once and then every 1000 ms.
     */
    private void startCountdownTimer()
    {
        countdown = 100;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run()
            {
                Message msg = LoginActivity.getCountdownHandler(LoginActivity.this).obtainMessage();
                msg.what = 1;
                LoginActivity.getCountdownHandler(LoginActivity.this).sendMessage(msg);
            }
        };
        countdownTimer.schedule(task, 0, 1000);
    }

    /**
     * Install wx uid first, then share wx uid. An empty string, not null, is returned when both
     * are empty.
     */
    private String getCustomerUid()
    {
        if (!StringUtils.isEmpty(AppSettings.getInstance().getInstallWxUid())) {
            return AppSettings.getInstance().getInstallWxUid();
        }
        else if (!StringUtils.isEmpty(AppSettings.getInstance().getShareWxUid())) {
            return AppSettings.getInstance().getShareWxUid();
        }
        return "";
    }

    /**
     * Same fallback order as getCustomerUid, using the install and share parameters.
     */
    private String getSpreaderParam()
    {
        if (!StringUtils.isEmpty(AppSettings.getInstance().getInstallParam())) {
            return AppSettings.getInstance().getInstallParam();
        }
        else if (!StringUtils.isEmpty(AppSettings.getInstance().getShareParam())) {
            return AppSettings.getInstance().getShareParam();
        }
        return "";
    }

    /**
     * Reads the last four characters as an integer, adds 971 and passes the decimal string to
     * EncryptUtils.encode; a number ending 0042 gives 42 + 971 = 1013. It needs at least four
     * characters ending in digits, otherwise substring or Integer.valueOf throws.
     */
    private String getPhoneCode()
    {
        String phone = phoneInput.getText().toString();
        int len = phone.length();
        int lastDigit = Integer.valueOf(phone.substring(len - 4, len));
        return EncryptUtils.encode(String.valueOf(lastDigit + 971));
    }
}
