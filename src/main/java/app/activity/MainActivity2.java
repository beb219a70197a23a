/*
 * Base Android activity that prepares shared services in onCreate, loads business selection lists
 * and market review status from the backend into AppSettings, and records promotion parameters
 * delivered by MobclickLink deep links or install attribution. Network replies are parsed on the
 * UI thread, and any failure or unexpected JSON is silently dropped, leaving AppSettings
 * unchanged. One static ProgressDialog is shared by every instance and tagged with its owning
 * activity, so showProgress and onDestroy check ownership before touching it. Rx subscriptions
 * registered through addDisposable are released in onDestroy.
 */
package app.activity;

import android.support.v4.app.FragmentActivity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.state.AppState;
import app.ui.dialog.ConfirmDialog;
import app.util.JsonUtils;
import app.util.NotificationUtil;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ZsSelectionItem;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainActivity2 extends FragmentActivity {

    // Context
    public Context context;
    /**
     * Both fields are set in onCreate; methods that read context, such as
     * checkNotificationPermission and loadItemConfig, must not run before it.
     */
    public NotificationManager notificationManager;

    // Popup Dialog
    public static ProgressDialog progressDialog;

    /**
     * Collects Rx subscriptions from addDisposable; once releaseDisposables has disposed it,
     * RxJava disposes any item added later straight away.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    // U-Link 回调：保存链接或安装时携带的推广参数
    public UMLinkListener umLinkListener = new UMLinkListener() {
        // Deep-link callback: empty params are ignored; when _scene_ is "install" the values go to
        // the install slots, otherwise to the share slots, so {_scene_=install, spreaderUid=7,
        // spreaderType=2} is stored as install data.
        @Override
        public void onLink(String path, HashMap<String, String> params) {
            path.isEmpty();
            if (!params.isEmpty()) {
                // 唤醒获取参数
                if (params.get("_scene_") != null && params.get("_scene_").equals("install")) {
                    //保存待回填的参数
                    saveParams(params, true);
                } else {
                    // 有链接参数就会进入这个方法
                    saveParams(params, false);
                }
            }
        }

        // Install-attribution callback: non-empty params are stored as install data, and a
        // non-empty uri is passed back through handleUMLinkURI with this same listener, so its
        // link parameters later arrive in onLink; both steps can run for one call.
        @Override
        public void onInstall(HashMap<String, String> params, Uri uri) {
            if (!params.isEmpty() || !uri.toString().isEmpty()) {
                if (!params.isEmpty()) {
                    //保存待回填的参数
                    saveParams(params, true);
                }
                if (!uri.toString().isEmpty()) {
                    MobclickLink.handleUMLinkURI(MainActivity2.this, uri, umLinkListener);
                }
            }
        }

        @Override
        public void onError(String error) {
        }
    };

    public void back(View view) {
        finish();
    }

    /**
     * Sends the click type as a decimal string under "type", so type 3 posts type="3"; the reply
     * and any failure are ignored and nothing is retried.
     */
    public void reportClick(int type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type + "");
        new ApiClient(this).postUrl(map, "https://www.backend.example/API/index.php?r=setting/clickData", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String resultCode, String message) {

            }
        });
    }

    /**
     * Does nothing when notifications are already enabled; otherwise the dialog's confirm button
     * opens the system notification settings and cancel leaves things as they are.
     */
    public void checkNotificationPermission() {
        //获取通知权限
        if (!NotificationUtil.isEnabled(context)) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    NotificationUtil.openSettings(context);
                }

                @Override
                public void onCancel() {

                }
            });
            confirmDialog.setTitleText("应用通知权限未开启，会影响您接收消息", 0);
            confirmDialog.setOkButton("去开启", 0);
            confirmDialog.show();
        }
    }

    public void loadItemConfig() {
        //业务标签
        HashMap<String, String> map = new HashMap<>();
        new ApiClient(context).postUrl(map, "https://www.backend.example/API/index.php?r=setting/itemConfig", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Success requires return_code 1000, and "data" is itself a JSON string parsed a
                // second time. The lists are stored in order inside one try, so if joining_type is
                // missing, job_type is already saved while joining_type and joining_invest keep
                // their old values.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("return_code");
                            if (code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));

                                //项目类型
                                List<ZsSelectionItem> jobList = JsonUtils.parseList(data.getString("job_type"), new ZsSelectionItem());
                                AppSettings.getInstance().setJobList(jobList);

                                //加盟类型
                                List<ZsSelectionItem> joiningType = JsonUtils.parseList(data.getString("joining_type"), new ZsSelectionItem());
                                AppSettings.getInstance().setJoiningType(joiningType);

                                //加盟期望
                                List<ZsSelectionItem> joiningInvest = JsonUtils.parseList(data.getString("joining_invest"), new ZsSelectionItem());
                                AppSettings.getInstance().setJoiningInvest(joiningInvest);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String resultCode, String message) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppSettings is initialised first because the backend callbacks write through
        // AppSettings.getInstance().
        AppSettings.init(this);
        // context must be assigned before loadItemConfig, which passes it to ApiClient.
        context = this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        ToastUtil.setStatusBarColor(this, "#FFFFFF", true);

        loadItemConfig();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseDisposables();
        // Only the owning activity dismisses the shared dialog, so destroying one instance does
        // not close a dialog another instance is showing.
        if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
            dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While AppState.backDisabled is set, the back key is consumed and does nothing. All other
        // keys behave normally.
        if (keyCode == event.KEYCODE_BACK && AppState.backDisabled) { //按了返回按钮
            //return false，事件将被中断，即点击返回按钮不起作用
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("devtag", ">>>>>>>>>>>>>>>>>>>BaseActivity onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  //隐藏软键盘
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showProgress(String msg) {
        // Null or empty messages show nothing. The static dialog is reused only when this activity
        // owns it; otherwise a new one owned by this activity replaces the shared reference.
        if (!TextUtils.isEmpty(msg)) {
            if (progressDialog == null || progressDialog.getOwnerActivity() != this) {
                progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setOwnerActivity(this);
            }
            progressDialog.setMessage(msg);

            // Exceptions from show are discarded, so callers carry on even when the dialog cannot
            // be displayed.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                // The reference is cleared even if dismiss throws, so the next showProgress builds
                // a fresh dialog.
                progressDialog = null;
            }
        }
    }

    public void showLoading() {
        showProgress(getResources().getString(R.string.loading));
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        disposables.add(disposable);
    }

    public void releaseDisposables() {
        // The isDisposed check makes a second call do nothing.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
            disposables.clear();
        }
    }

    /**
     * 解析unilink 参数
     */
    public void handleDeepLink(){
        // Handles the URI this activity was launched with first, then after 2000 ms requests
        // install parameters; both report through umLinkListener, which stores them via
        // saveParams.
        MobclickLink.handleUMLinkURI(this, getIntent().getData(), umLinkListener);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                MobclickLink.getInstallParams(MainActivity2.this, true, umLinkListener);
            }
        }, 2000);
    }

    /**
     * 获取应用市场审核状态
     */
    public void checkMarketStatus() {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", "vivoMarket");
        new ApiClient(this).postUrl(map, "https://www.backend.example/API/index.php?r=setting/marketCheck", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("return_code");
                            if (code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));

                                // Status 1 stores true and any other integer false; a code other
                                // than 1000 or malformed data leaves the stored value unchanged.
                                int status = data.getInt("status");
                                if (status == 1)
                                    AppSettings.getInstance().setMarketCheck(true);
                                else
                                    AppSettings.getInstance().setMarketCheck(false);

                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String resultCode, String message) {
            }
        });
    }

    /**
     * 保存参数
     */
    private void saveParams(HashMap<String, String> params, boolean isInstall) {
        // Nothing is saved unless both spreaderUid and spreaderType are present; params and
        // customerUid may be absent and are then stored as null. Install and share data use
        // separate slots, so a later share link leaves install attribution intact.
        String spreaderUid = params.get("spreaderUid");
        String spreadType = params.get("spreaderType");
        if (spreaderUid != null && spreadType != null) {
            if (isInstall) {
                AppSettings.getInstance().setInstallUid(spreaderUid);
                AppSettings.getInstance().setInstallType(spreadType);
                AppSettings.getInstance().setInstallParam(params.get("params"));
                AppSettings.getInstance().setInstallWxUid(params.get("customerUid"));
            } else {
                AppSettings.getInstance().setShareUid(spreaderUid);
                AppSettings.getInstance().setShareType(spreadType);
                AppSettings.getInstance().setShareParam(params.get("params"));
                AppSettings.getInstance().setShareWxUid(params.get("customerUid"));
            }
        }
    }

}
