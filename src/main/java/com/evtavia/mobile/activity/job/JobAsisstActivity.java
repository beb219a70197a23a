/*
 * Shows an image fetched from a server, and lets the user download it and switch to another app.
 * onCreate wires the button and calls loadAgentInfo. That request stores the image URL in
 * weixinUrl and loads a small thumbnail into qrImage. A button press starts downloadImage and
 * posts a click record, but only once weixinUrl has a dot-separated extension. When the download
 * completes, it launches the other app, opens the saved file and closes the progress dialog.
 */
package com.evtavia.mobile.activity.job;

import android.support.annotation.NonNull;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.state.AppConfig;
import app.common.FileOpener;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.ToastUtil;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobAsisst;

import java.util.HashMap;

import org.json.JSONObject;

public class JobAsisstActivity extends MainActivity2 implements View.OnClickListener {
    public ImageView qrImage;
    public TextView topDesc;
    public Context context;
    /**
     * Stays empty until loadAgentInfo succeeds, and onClick checks it before doing anything.
     */
    public String weixinUrl = "";

    /**
     * Parsed from the agent response. Only its weixin_url is used here.
     */
    public CpJobAsisst asisstInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_asisst);
        initViews();

        loadAgentInfo();
    }

    private void initViews() {
        context = this;

        qrImage = (ImageView) findViewById(R.id.iv_img);
        topDesc = (TextView) findViewById(R.id.tv_top_des);

        findViewById(R.id.btn_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_download) {
            // Nothing is saved or reported before loadAgentInfo has set weixinUrl.
            if (weixinUrl.split("\\.").length < 2) {
                return;
            }
            downloadImage();
            recordAgentClick();
        }
    }

    private void downloadImage() {
        showProgress("下载中......");
        // split takes a regex, so the dot is escaped. A bare dot would match every character. For
        // example, "img/a.b.png" splits into three pieces, and the last is "png".
        String[] arr = weixinUrl.split("\\.");
        // The file is named by the current milliseconds, so repeated downloads never overwrite
        // each other. The extension is the last piece of weixinUrl split on dots.
        final String localFile = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + arr[arr.length - 1];
        // The download uses ImageUrls.originUrl of the address, while the on-screen preview uses
        // smallThumbUrl.
        FileDownloader.getImpl().create(ImageUrls.originUrl(weixinUrl))
                .setPath(localFile)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void started(BaseDownloadTask downloadTask) {

                    }

                    @Override
                    public void connected(BaseDownloadTask downloadTask, String s, boolean b, int i, int i1) {

                    }

                    @Override
                    public void progress(BaseDownloadTask downloadTask, int i, int i1) {

                    }

                    @Override
                    public void completed(BaseDownloadTask downloadTask) {
                        // On completion, the other app is launched first, then the saved file is
                        // opened, and the progress dialog is closed last.
                        launchWeixin();
                        FileOpener.openFile(context, localFile);
                        dismissProgress();
                    }

                    @Override
                    public void error(BaseDownloadTask downloadTask, Throwable throwable) {
                        // A failed download shows a toast and closes the progress dialog, with no
                        // retry.
                        ToastUtil.showToast(context, "下载失败~");
                        dismissProgress();
                    }

                    @Override
                    public void pending(BaseDownloadTask downloadTask, int i, int i1) {

                    }

                    @Override
                    public void paused(BaseDownloadTask downloadTask, int i, int i1) {

                    }

                    @Override
                    public void warn(BaseDownloadTask downloadTask) {

                    }

                    @Override
                    public void retry(BaseDownloadTask downloadTask, Throwable throwable, int i, int i1) {

                    }
                }).start();
    }

    /**
     * Posts an empty request and does nothing with either outcome.
     */
    private void recordAgentClick() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        ApiService service = new ApiClient(context);
        String urlStr;
        urlStr = "https://www.app-server.example/API/index.php?r=job/agentClick";
        service.postUrl(params, urlStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

            }

            @Override
            public void onFailure(String code, final String msg) {

            }
        });
    }

    /**
     * Starts an explicit component with the MAIN action, the launcher category and one boolean
     * extra. NEW_TASK is added so the activity is started as a new task. If no such activity
     * exists, the exception is caught and the confirmation toast is skipped.
     */
    private void launchWeixin() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            ToastUtil.showToast(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {
            // ignore
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 1006, a grant runs downloadImage again and a denial shows a toast.
        if (requestCode == 1006) {
            if (PermissionUtils.isGranted(grantResults)) {
                downloadImage();
            } else {
                ToastUtil.showToast(context, "下载图片需要手机存储权限");
            }
        }
    }

    private void loadAgentInfo() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        ApiService service = new ApiClient(context);
        String urlStr;
        urlStr = "https://www.app-server.example/API/index.php?r=job/agent";
        service.postUrl(params, urlStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only return_code 1000 is handled. Any other code, or a parse
                            // exception, leaves weixinUrl empty, so the button then does nothing.
                            if (json.getInt("return_code") == 1000) {
                                JSONObject dataJson = new JSONObject(json.getString("data"));

                                asisstInfo = JsonUtils.parseObject(dataJson.getString("asisst_info"),
                                        new CpJobAsisst());

                                weixinUrl = asisstInfo.getWeixin_url();

                                // The preview loads a small thumbnail URL rather than the original
                                // image.
                                Glide.with(context).load(ImageUrls.smallThumbUrl(weixinUrl)).into(qrImage);
                            }
                        } catch (Exception e) {

                        }

                        // Runs even when parsing throws. The failure path below also calls this
                        // after its toast.
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the message is shown and weixinUrl stays empty.
                        ToastUtil.showToast(context, msg);
                        dismissProgress();
                    }
                });
            }
        });
    }

}
