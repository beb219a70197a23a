/*
 * Shows a page with one QR image and a vertical list of pictures, both fetched by loadPage, plus
 * buttons to download the QR image and to open an assistant dialog. loadPage stores the weixin_url
 * value in weixinUrl, loads its small thumbnail into qrImage and rebuilds the RecyclerView adapter
 * from img_list. downloadImage depends on weixinUrl having been set: it saves the original-size
 * image into AppConfig.cachePath, then calls openWeChatScanner and opens the saved file. A
 * permission result for request code 1006 repeats the download when granted, and pulling down
 * reruns loadPage.
 */
package com.evtavia.mobile.activity.job;

import android.support.annotation.NonNull;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import app.activity.MainActivity2;
import app.adapter.PicRecyclerAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.PermissionUtils;
import app.util.ToastUtil;
import app.ui.dialog.AssistantDialog;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobForeignPageActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Refilled from img_list on each successful load, after which a new PicRecyclerAdapter is
     * built over it.
     */
    public List<String> imageUrls = new ArrayList<>();
    public ImageView qrImage;
    /**
     * Written only by loadPage, and read by downloadImage for both the file extension and the
     * download URL.
     */
    public String weixinUrl = "";

    /**
     * Called from the onRefresh callback, and it reruns loadPage.
     */
    public static void reloadPage(JobForeignPageActivity activity) {
        activity.loadPage();
    }

    /**
     * Called from the download's completed callback to launch the scanner.
     */
    public static void openWeChat(JobForeignPageActivity activity) {
        activity.openWeChatScanner();
    }

    private void downloadImage() {
        // The extension is the text after the last dot of weixinUrl, so "qr.png" gives "png". If
        // weixinUrl has no dot, for example before loadPage has set it, nothing is downloaded.
        int dot = weixinUrl.lastIndexOf('.');
        if (dot < 0) {
            ToastUtil.showText(context, "下载失败~");
            return;
        }
        // The progress dialog shown here is dismissed only from the error and completed callbacks
        // below.
        showProgress("下载中......");
        // The file name is the current time in milliseconds plus the extension. With cachePath
        // /cache, a time of 123 and a weixinUrl ending in .png, the path is /cache/123.png.
        final String savePath = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + weixinUrl.substring(dot + 1);
        // The download fetches ImageUrls.originUrl(weixinUrl), while the page displays the
        // smallThumbUrl form. Of the listener's callbacks, only error and completed do anything.
        com.liulishuo.filedownloader.FileDownloader.getImpl().create(ImageUrls.originUrl(weixinUrl)).setPath(savePath).setListener(new FileDownloadListener() {
            @Override
            public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                ToastUtil.showText(context, "下载失败~");
                dismissProgress();
            }

            @Override
            public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {

            }

            @Override
            public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean fromBreakpoint, int soFarBytes, int totalBytes) {

            }

            @Override
            public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                // The scanner is launched first and the saved image is opened right after, then
                // the progress dialog closes.
                openWeChat(JobForeignPageActivity.this);
                FileOpener.open(context, savePath);
                dismissProgress();
            }

            @Override
            public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable error, int retryingTimes, int soFarBytes) {

            }

            @Override
            public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

            }
        }).start();
    }

    /**
     * Builds an explicit launcher Intent for a fixed package and activity, with a boolean extra
     * and FLAG_ACTIVITY_NEW_TASK. If that activity is not installed, startActivity throws
     * ActivityNotFoundException, which is caught, so the toast after it is skipped.
     */
    private void openWeChatScanner() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
            ToastUtil.showText(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {
        }
    }

    private void loadPage() {
        HashMap<String, String> params = new HashMap<>();
        // The request carries no parameters.
        new ApiClient(context).postUrl(params, "https://www.jobsite.example/API/index.php?r=job/foreign", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(data);
                            if (result.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(result.getString("data"));
                                // Any JSON exception from here on skips the remaining steps of
                                // this block, but finishRefresh below still runs. For example, a
                                // missing img_list leaves imageUrls already cleared and the old
                                // adapter in place.
                                weixinUrl = dataObj.getString("weixin_url");
                                Glide.with(context).load(ImageUrls.smallThumbUrl(weixinUrl)).into(qrImage);
                                imageUrls.clear();
                                JSONArray imgArr = dataObj.getJSONArray("img_list");
                                for (int i = 0; i < imgArr.length(); i++) {
                                    // Each element is cast to String, so a non-string entry throws
                                    // ClassCastException. The catch below absorbs it, and the
                                    // adapter is not rebuilt.
                                    imageUrls.add((String) imgArr.get(i));
                                }
                                recyclerView.setAdapter(new PicRecyclerAdapter(context, imageUrls));
                            }
                        } catch (Exception e) {
                        }
                        refreshLayout.finishRefresh();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, message);
                        refreshLayout.finishRefresh();
                    }
                });
            }
        });
    }

    public ExpandableHeightListView listView;
    public NestedScrollView scrollView;

    private void initViews() {
        context = this;
        qrImage = (ImageView) findViewById(R.id.iv_img);
        findViewById(R.id.btn_download).setOnClickListener(this);

        scrollView = (NestedScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        scrollView.setNestedScrollingEnabled(true);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        // Only pull-to-refresh is turned on, and load-more is disabled.
        refreshLayout.setEnableLoadMore(false);
        findViewById(R.id.btn_consult).setOnClickListener(this);
        // Only the onRefresh callback reloads. The onLoadMore callback is left empty.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reloadPage(JobForeignPageActivity.this);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The layout manager is set here because loadPage attaches the adapter later, on each
        // successful response.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onClick(View v) {
        // Only btn_download and btn_consult register this activity as their click listener in
        // initViews.
        switch (v.getId()) {
            case R.id.btn_download:
                downloadImage();
                break;
            case R.id.btn_consult:
                new AssistantDialog(this, "请在微信联系您的专属职场经纪人，咨询了解出国岗位详情以及入职流程").show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foreign_page);
        initViews();
        // Called after initViews, so context, qrImage, recyclerView and refreshLayout are set
        // before the callbacks use them.
        loadPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // storage permission needed to save the image
            case 1006:
                // When granted, the download is retried through the same downloadImage path that
                // the button uses.
                if (PermissionUtils.isGranted(grantResults)) {
                    downloadImage();
                } else {
                    ToastUtil.showText(context, "下载图片需要手机存储权限");
                }
                break;
        }
    }
}
