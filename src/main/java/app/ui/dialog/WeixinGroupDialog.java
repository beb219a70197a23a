/*
 * A dialog that fetches group info from the server on construction and loads a thumbnail of the
 * returned group_url into its image view. The jump button launches the com.tencent.mm launcher
 * activity and dismisses. The download button saves the original image to the cache folder and
 * then, in order, starts the scanner shortcut, opens the file, hides the progress dialog and
 * reports the click to the server. groupUrl is shared between the fetch and the download, and
 * downloading does nothing until the fetch has set it. Both server callbacks cast the context to
 * Activity, so it must be one.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppConfig;
import app.common.FileOpener;
import app.util.ImageUrls;
import app.util.ToastUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class WeixinGroupDialog extends Dialog {
    public Context context;
    public TextView jumpButton;
    public TextView downloadButton;
    public TextView descriptionView;
    public View rootView;
    public ImageView imageView;
    public String groupUrl;
    public String statusText = "";
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so a call after a
     * dismiss builds a fresh dialog with the new message.
     */
    public ProgressDialog progressDialog = null;

    public WeixinGroupDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(R.layout.dialog_weixin_group, null);
        // initViews must run first because the success callback in loadGroupInfo loads into
        // imageView.
        this.initViews();
        this.loadGroupInfo();
    }

    private void openWeixin() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory("android.intent.category.LAUNCHER");
            // Intent.FLAG_ACTIVITY_NEW_TASK is needed when the context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            // If no matching activity exists, the exception is swallowed, nothing is shown to the
            // user, and the dialog is still dismissed.
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        dismiss();
    }

    // Launches WeChat with the extra that opens its scanner directly
    private void openWeixinScan() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);
            this.context.startActivity(intent);
            // Reached only when startActivity did not throw, so the toast never appears if the
            // launch failed.
            ToastUtil.showToast(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {
        }
        dismiss();
    }

    private void loadGroupInfo() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(this.context).postUrl(params, "https://www.service-host.example/API/index.php?r=job/agentGroup", new ResultCallback<String>() {
            @Override
            public void onFailure(String status_code, final String error) {
                ((Activity) WeixinGroupDialog.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(WeixinGroupDialog.this.context, error);
                    }
                });
            }

            @Override
            public void onSuccess(final String s) {
                ((Activity) WeixinGroupDialog.this.context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(s);
                            // Only return_code 1000 is handled. The data field holds a JSON string
                            // that is parsed a second time. Other codes and any parse failure are
                            // dropped silently, leaving groupUrl null.
                            if (json.getInt("return_code") == 1000) {
                                json = new JSONObject(json.getString("data"));
                                groupUrl = json.getString("group_url");
                                // The preview loads ImageUrls.smallThumbUrl of the group url,
                                // while downloadFile fetches ImageUrls.originUrl of the same url.
                                Glide.with(WeixinGroupDialog.this.context).load(ImageUrls.smallThumbUrl(WeixinGroupDialog.this.groupUrl)).into(WeixinGroupDialog.this.imageView);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    private void initViews() {
        this.imageView = (ImageView) this.rootView.findViewById(R.id.iv_img);
        this.descriptionView = (TextView) this.rootView.findViewById(R.id.tv_description);
        this.jumpButton = (TextView) this.rootView.findViewById(R.id.btn_jump);
        this.downloadButton = (TextView) this.rootView.findViewById(R.id.btn_download);
        this.jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callOpenWeixin(WeixinGroupDialog.this);
            }
        });
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDownload(WeixinGroupDialog.this);
            }
        });
    }

    /**
     * Each static call* method only forwards to the matching private instance method; the
     * listeners and download callbacks go through them.
     */
    public static void callOpenWeixin(WeixinGroupDialog weixinGroupDialog) {
        weixinGroupDialog.openWeixin();
    }

    public static void callDownload(WeixinGroupDialog weixinGroupDialog) {
        weixinGroupDialog.downloadFile();
    }

    public static void callReportClick(WeixinGroupDialog weixinGroupDialog) {
        weixinGroupDialog.reportClick();
    }

    public static void callOpenScan(WeixinGroupDialog weixinGroupDialog) {
        weixinGroupDialog.openWeixinScan();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this.rootView);
    }

    /**
     * Does nothing until loadGroupInfo has set groupUrl.
     */
    private void downloadFile() {
        if (groupUrl == null) {
            return;
        }
        // The progress dialog is hidden only in the error and completed callbacks.
        this.showProgress("下载中......");
        // The file extension is the segment after the last dot of the file name in the group url
        String fileName = groupUrl.substring(groupUrl.lastIndexOf('/') + 1);
        // lastIndexOf gives -1 when the name has no dot, which selects the empty extension below.
        int dot = fileName.lastIndexOf('.');
        // For "qr/group.png", the file is saved as cachePath + "/" + millis + ".png". A file name
        // with no dot gets no extension.
        String savePath = AppConfig.cachePath + "/" + System.currentTimeMillis() + (dot >= 0 ? fileName.substring(dot) : "");
        FileDownloader.getImpl()
                .create(ImageUrls.originUrl(groupUrl))
                .setPath(savePath)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void error(BaseDownloadTask downloadTask, Throwable th) {
                        // Runs for any download failure; the dialog stays open so the user can
                        // press download again.
                        ToastUtil.showToast(context,"下载失败~");
                        dismissProgress();
                    }

                    @Override
                    public void blockComplete(BaseDownloadTask downloadTask) {

                    }

                    @Override
                    public void paused(BaseDownloadTask downloadTask, int i, int i2) {

                    }

                    @Override
                    public void connected(BaseDownloadTask downloadTask, String str, boolean z, int i, int i2) {

                    }

                    @Override
                    public void retry(BaseDownloadTask downloadTask, Throwable th, int i, int i2) {

                    }

                    @Override
                    public void completed(BaseDownloadTask downloadTask) {
                        // openWeixinScan dismisses this dialog before the file is opened;
                        // progressDialog is a separate window, so dismissProgress still hides it
                        // afterwards.
                        callOpenScan(WeixinGroupDialog.this);
                        FileOpener.open(context,savePath);
                        dismissProgress();
                        // The click is reported only after a completed download, not after a
                        // failure.
                        callReportClick(WeixinGroupDialog.this);
                    }

                    @Override
                    public void pending(BaseDownloadTask downloadTask, int i, int i2) {

                    }

                    @Override
                    public void progress(BaseDownloadTask downloadTask, int i, int i2) {

                    }

                    @Override
                    public void warn(BaseDownloadTask downloadTask) {

                    }
                }).start();
    }

    // Reports the click to the server; the response is ignored
    private void reportClick() {
        HashMap<String, String> params = new HashMap<>();
        // Both callbacks are empty, so failures are neither shown nor retried.
        new ApiClient(this.context).postUrl(params, "https://www.service-host.example/API/index.php?r=job/agentClick", new ResultCallback<String>() {
            @Override
            public void onSuccess(String str) {
            }

            @Override
            public void onFailure(String str, String str2) {
            }
        });
    }

    public void showProgress(String msg) {
        // A null or empty message shows nothing. The message is set only when the dialog is first
        // created, so a second call while one exists keeps the first message and just shows it
        // again.
        if (!TextUtils.isEmpty(msg)) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.context, ProgressDialog.THEME_HOLO_LIGHT);
                this.progressDialog.setMessage(msg);
            }
            try {
                // Exceptions from show are swallowed, so a context that cannot host a window just
                // gets no progress dialog.
                this.progressDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    public void showLoading() {
        // Same path as showProgress, with the text taken from the loading string resource.
        showProgress(this.context.getResources().getString(R.string.loading));
    }

    public void dismissProgress() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception ignored) {
            } finally {
                // Cleared in finally so a failed dismiss still lets the next showProgress build a
                // new dialog.
                this.progressDialog = null;
            }
        }
    }
}
