/*
 * Runs the settings screen: binding status for WeChat and phone, a blacklist link, update checking
 * with in-app download and install, logout and account deletion. On creation every row is wired to
 * one click handler, then the server is asked for both binding flags. Those flags decide what each
 * binding row does when tapped and how its status is drawn. Network callbacks move to the UI
 * thread before touching views. An update passes from the version check through a confirm dialog
 * and a progress dialog fed by the download listener. A package-name and signature check runs
 * before the installer is invoked.
 */
package com.evtavia.mobile.activity.setting;

import android.support.annotation.Nullable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppConfig;
import app.ui.dialog.ConfirmDialog;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.LoginBindActivity;
import com.evtavia.mobile.activity.common.SplashActivity;
import com.evtavia.mobile.bean.VersionInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class SettingActivity extends MainActivity2 implements View.OnClickListener {
    public RelativeLayout userBlackLayout;
    public RelativeLayout versionLayout;
    public RelativeLayout cacheLayout;
    public RelativeLayout wxBindLayout;
    public RelativeLayout telBindLayout;
    public Button logoffButton;
    public Button logoutButton;

    public TextView versionText;
    public TextView wxStatusText;
    public TextView telStatusText;
    public Context context;

    /**
     * Binding flags for WeChat and phone: 0 means unbound and any other value means bound, as
     * updateBindViews reads them. Both start at 0 until loadBindInfo answers. onActivityResult and
     * bindWeChat change them locally without asking the server again.
     */
    public int wxBound = 0;
    public int telBound = 0;

    /**
     * Static handle to the live screen, set in initViews and reset to null in onDestroy. It is
     * null before creation and after destruction.
     */
    public static SettingActivity instance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initViews must run before loadBindInfo, because the bind callback writes into the status
        // views that initViews looks up.
        initViews();
        loadBindInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that the static field does not keep a destroyed activity reachable.
        instance = null;
    }

    private void initViews() {
        context = this;
        instance = this;
        // Each row gets the shared touch listener from ToastUtil and uses this activity as its
        // click handler.
        userBlackLayout = (RelativeLayout) findViewById(R.id.rl_user_black);
        userBlackLayout.setOnClickListener(this);
        userBlackLayout.setOnTouchListener(ToastUtil.TOUCH_LISTENER);

        versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
        versionLayout.setOnClickListener(this);
        versionLayout.setOnTouchListener(ToastUtil.TOUCH_LISTENER);

        wxBindLayout = (RelativeLayout) findViewById(R.id.rl_wx_bind);
        wxBindLayout.setOnClickListener(this);
        wxBindLayout.setOnTouchListener(ToastUtil.TOUCH_LISTENER);

        telBindLayout = (RelativeLayout) findViewById(R.id.rl_tel_bind);
        telBindLayout.setOnClickListener(this);
        telBindLayout.setOnTouchListener(ToastUtil.TOUCH_LISTENER);

        cacheLayout = (RelativeLayout) findViewById(R.id.rl_cache);
        cacheLayout.setOnClickListener(this);
        cacheLayout.setOnTouchListener(ToastUtil.TOUCH_LISTENER);

        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
        logoutButton.setOnClickListener(this);

        logoffButton = (Button) findViewById(R.id.btn_logoff);
        logoffButton.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
        logoffButton.setOnClickListener(this);
        logoffButton.setVisibility(View.VISIBLE);


        versionText = (TextView) findViewById(R.id.tv_version);
        telStatusText = (TextView) findViewById(R.id.tv_tel_status);
        wxStatusText = (TextView) findViewById(R.id.tv_wx_status);

        // The label is the installed version name with a leading "v", e.g. v2.3.1 for version name
        // 2.3.1.
        versionText.setText("v" + AppUtils.getVersionName(context));
    }

    /**
     * Posts an empty parameter map to the logout endpoint. Any successful response, whose body is
     * not inspected, does three things: it clears the cached user, sets the splash screen's
     * restartAnimation flag, and starts the splash screen with FLAG_ACTIVITY_CLEAR_TOP. A failed
     * request only shows a network toast.
     */
    private void requestLogout() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.app.example/API/index.php?r=user/logout",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                YMApplication.getInstance().setUserInfo(null);
                                SplashActivity.restartAnimation = true;
                                startActivity(new Intent(context, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String returnInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, "请检查网络连接");
                            }
                        });
                    }
                });
    }

    /**
     * Fetches both binding flags once, at creation. On return code 1000 it takes data as a string
     * and parses it into its own object. It then reads bind_wx and bind_tel from that object and
     * redraws the status rows. Other codes leave both flags at their current values.
     */
    private void loadBindInfo() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(this).postUrl(params, "https://www.app.example/API/index.php?r=userInfo/bindInfo",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj.getInt("return_code") == 1000) {
                                        JSONObject dataObj = new JSONObject(jsonObj.getString("data"));
                                        wxBound = dataObj.getInt("bind_wx");
                                        telBound = dataObj.getInt("bind_tel");

                                        updateBindViews();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String returnInfo) {

                    }
                });
    }

    /**
     * Maps each flag to its status row. A value of 0 shows the unbound label in the main color;
     * any other value shows the bound label in grey. For example, bind_wx 1 and bind_tel 0 give a
     * grey WeChat row and a main-colored phone row.
     */
    private void updateBindViews() {
        if (wxBound == 0) {
            wxStatusText.setText("未绑定");
            wxStatusText.setTextColor(getResources().getColor(R.color.main));
        } else {
            wxStatusText.setText("已绑定");
            wxStatusText.setTextColor(getResources().getColor(R.color.grey));
        }

        if (telBound == 0) {
            telStatusText.setText("未绑定");
            telStatusText.setTextColor(getResources().getColor(R.color.main));
        } else {
            telStatusText.setText("已绑定");
            telStatusText.setTextColor(getResources().getColor(R.color.grey));
        }
    }

    /**
     * Request code 1001 pairs with the phone-binding screen launched from onClick. Only RESULT_OK
     * from that request marks the phone as bound, and it does so locally, without asking the
     * server again. A cancelled bind leaves the row unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    telBound = 1;
                    updateBindViews();
                    break;
            }
        }
    }

    /**
     * A single handler serves every row and button registered in initViews, choosing the action by
     * view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cache:
                ToastUtil.showToast(context, "缓存清理完毕");
                break;
            case R.id.rl_tel_bind:
                // The phone row opens the bind screen only while unbound; once bound, tapping it
                // only shows a toast.
                if (telBound == 0) {
                    startActivityForResult(new Intent(context, LoginBindActivity.class), 1001);
                } else ToastUtil.showToast(context, "手机号已绑定");
                break;
            case R.id.rl_user_black:
                startActivity(new Intent(context, UserBlackListActivity.class));
                break;
            case R.id.rl_wx_bind:
                // While WeChat is unbound, the app registers with the WeChat SDK and sends an auth
                // request with scope snsapi_userinfo and state "bind". Nothing here waits for the
                // reply, and wxBound changes only when bindWeChat later succeeds.
                if (wxBound == 0) {
                    final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "bind";
                    wxApi.sendReq(req);
                } else ToastUtil.showToast(context, "微信号已绑定");
                break;
            case R.id.rl_version:
                checkVersion();
                break;
            case R.id.btn_logout:
                requestLogout();
                break;
            case R.id.btn_logoff:
                // Account deletion asks for confirmation first. Confirming runs the same logout
                // request; cancelling does nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        requestLogout();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                confirmDialog.setTitleText("是否确定注销账户？", View.VISIBLE);
                confirmDialog.show();
                break;
        }
    }

    /**
     * Asks the server for the newest Android build. On return code 1000 it parses
     * data.android_update into a VersionInfo. It compares version_latest with the installed
     * version code: installed 12 and latest 13 opens the update dialog, while 13 and 13 shows a
     * toast that the app is current. Other return codes show nothing, and a parse error shows the
     * lookup-failed toast.
     */
    private void checkVersion() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(this).postUrl(params, "https://www.app.example/API/index.php?r=setting/version",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        // The callback moves to the UI thread with runOnUiThread because it shows
                        // toasts and dialogs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    if (jsonObj.getInt("return_code") == 1000) {
                                        JSONObject dataObject = new JSONObject(jsonObj.getString("data"));
                                        VersionInfo versionInfo = JsonUtils.parseObject(dataObject.getString("android_update"),
                                                new VersionInfo());

                                        int versionCode = AppUtils.getVersionCode(context);
                                        if (versionCode < versionInfo.getVersion_latest()) {
                                            showUpdateDialog(versionInfo);
                                        } else {
                                            ToastUtil.showToast(context, "已经是最新版本");
                                        }
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showToast(context, "获取版本信息失败");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String returnInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, "请检查网络连接");
                            }
                        });
                    }
                });
    }

    /**
     * Offers the update with the server's description as the body. Only the OK button, relabelled
     * for updating, moves on to downloading from download_url.
     */
    private void showUpdateDialog(final VersionInfo versionInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                showDownloadDialog(versionInfo.getDownload_url());
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.setTitleText("有新版本可更新", View.VISIBLE);
        confirmDialog.setContent(versionInfo.getUpdate_des(), View.VISIBLE);
        confirmDialog.setOkButton("更新", View.VISIBLE);
        confirmDialog.show();
    }

    /**
     * Both are set by showDownloadDialog and read by the download listener. They must exist before
     * startDownload runs, which is why the dialog is built first.
     */
    public ProgressBar progressBar;
    public Dialog downloadDialog;

    private void showDownloadDialog(String url) {
        Log.e("download", "url = " + url);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so it stays open until the listener dismisses it on
        // error or completion.
        builder.setTitle("下载最新版本").setCancelable(false);

        View view = LayoutInflater.from(this).inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setView(view);
        downloadDialog = builder.create();
        downloadDialog.show();
        startDownload(url);
    }

    private void startDownload(String url) {
        // Every download uses the same fixed file name under AppConfig.downloadPath.
        final String apkPath = AppConfig.downloadPath + "/youmao.apk";
        // download url to apkPath and report through the listener
        FileDownloader.getImpl().create(url).setPath(apkPath).setListener(new FileDownloadListener() {
            @Override
            public void blockComplete(BaseDownloadTask task) {

            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            public void paused(BaseDownloadTask task, int soFar, int totalBytes) {

            }

            @Override
            public void progress(BaseDownloadTask task, int soFar, int total) {
                // A percentage of bytes so far over the total, truncated by the int cast: 512 of
                // 2048 bytes gives 25, and 1023 of 2048 gives 49.
                final int current = (int) (soFar * 1.0 / total * 100);
                progressBar.setProgress(current);
                downloadDialog.setTitle("下载中" + current + "/100");
            }

            // On error the dialog closes, a toast reports the failure, and no install is tried.
            @Override
            public void error(BaseDownloadTask task, Throwable exception) {
                ToastUtil.showToast(context, "下载失败~");
                downloadDialog.dismiss();
            }

            @Override
            public void retry(BaseDownloadTask task, Throwable e, int retryCount, int soFar) {

            }

            @Override
            public void pending(BaseDownloadTask task, int soFar, int total) {

            }

            @Override
            public void completed(final BaseDownloadTask task) {
                // On completion the dialog closes and the file goes to installApk, which checks it
                // before installing.
                downloadDialog.dismiss();
                installApk(apkPath);
            }

            @Override
            public void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    private void unbindAccount(int type) {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("third_platform", "" + type);
        new ApiClient(this).postUrl(params, "https://www.app.example/API/index.php?r=userInfo/accountUnBind",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    int returnCode = jsonObj.getInt("return_code");
                                    if (returnCode == 1000) {
                                        wxBound = 0;
                                        updateBindViews();
                                    }
                                } catch (Exception e) {

                                }
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String returnInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                });
    }

    /**
     * 调用微信绑定接口
     */
    public void bindWeChat(String code) {
        // Sends the code from a WeChat authorization to the bind endpoint behind a loading
        // indicator. Return code 1000 shows a success toast, sets wxBound to 1 and redraws the
        // rows; any other code shows the server's return_info. The indicator is dismissed after
        // the success handling, even if parsing throws, and also on a failed request.
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        new ApiClient(this).postUrl(params, "https://www.app.example/API/index.php?r=userInfo/bindWx",
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    int returnCode = jsonObj.getInt("return_code");
                                    if (returnCode == 1000) {
                                        ToastUtil.showToast(context, "微信号绑定成功");
                                        wxBound = 1;
                                        updateBindViews();
                                    } else {
                                        String returnInfo = jsonObj.getString("return_info");
                                        ToastUtil.showToast(context, returnInfo);
                                    }
                                } catch (Exception e) {

                                }
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorCode, String returnInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                });
    }

    /**
     * Passes the downloaded file to Navigator.installApk only when it exists and passes
     * matchesInstalledPackage. A missing file ends silently. A file that fails the check shows the
     * download-failed toast instead of being installed.
     */
    private void installApk(String apkPath) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }
        if (!matchesInstalledPackage(apkPath)) {
            ToastUtil.showToast(context, "下载失败~");
            return;
        }
        Navigator.installApk(context, apkFile);
    }

    /**
     * Returns true only when the archive declares this app's package name and its signing
     * certificates, compared as sets, equal those of the installed app. Order and duplicates are
     * ignored: archive {A} against installed {A} passes, while archive {A, B} against installed
     * {A} fails. Any of these gives false: an unreadable archive, missing or empty signature
     * arrays, or an exception.
     */
    private boolean matchesInstalledPackage(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archiveInfo.signatures;
            Signature[] installedSigs = installedInfo.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(archiveSigs)).equals(new HashSet<>(Arrays.asList(installedSigs)));
        } catch (Exception e) {
            return false;
        }
    }

}
