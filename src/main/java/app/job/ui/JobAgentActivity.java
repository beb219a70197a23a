/*
 * Loads an agent record from the server, shows a small thumbnail of its weixin_url in qrImage, and
 * lists the returned img_list urls through a fresh PicListAdapter. The download button fetches the
 * original of that url into the cache folder, opens it, launches a scanner screen in an external
 * app, and reports the click to the server. weixinUrl is the shared state behind the button: it is
 * replaced on each successful load, and clicks are ignored until it contains a dot. A granted
 * permission result with request code 1006 also starts the download.
 */
package app.job.ui;

import android.support.annotation.NonNull;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.PicListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.PermissionUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobAsisst;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobAgentActivity extends MainActivity2 implements View.OnClickListener {

    /**
     * Set to the activity itself in initViews; the requests and every callback use it, so
     * initViews has to run before any load.
     */
    public Context context;
    public CpJobAsisst jobAssist;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public ImageView qrImage;
    public PicListAdapter imageAdapter;
    public List<String> imageUrls = new ArrayList<>();

    /**
     * Read by both onClick and downloadQrImage, for the download url and for the saved file's
     * suffix.
     */
    public String weixinUrl = "";

    private void initViews() {
        this.context = this;
        qrImage = (ImageView) findViewById(R.id.iv_img);
        (findViewById(R.id.btn_download)).setOnClickListener(this);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        // Both pull directions are enabled, and both reload the same data because loadAgentInfo
        // sends no paging parameter.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadAgentInfo();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadAgentInfo();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // With fewer than two dot-separated pieces there is no suffix to name the file
                // with; for example, a value with no dot gives one piece, so the click does
                // nothing. The click is reported only after a download has started.
                if (weixinUrl.split("\\.").length < 2) {
                    break;
                }
                downloadQrImage();
                reportAgentClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_asisst);
        initViews();
        loadAgentInfo();
    }

    private void loadAgentInfo() {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.service.example/API/index.php?r=job/agent";
        new ApiClient(context).postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errorMessage);
                        dismissProgress();
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rst = new JSONObject(response);
                            // Only return_code 1000 is treated as success; any other code, or a
                            // parse exception, shows no message and falls through to closing the
                            // spinner and the refresh indicator.
                            int returnCode = rst.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(rst.getString("data"));
                                weixinUrl = data.getString("weixin_url");
                                Glide.with(context)
                                        .load(ImageUrls.smallThumbUrl(weixinUrl))
                                        .into(qrImage);
                                // Clearing before refilling makes a reload replace the list
                                // instead of appending to it; a new adapter is set on the list
                                // each time.
                                imageUrls.clear();
                                JSONArray array = data.getJSONArray("img_list");
                                for (int i=0; i < array.length(); i++) {
                                    // Each element is cast to String; a non-string element throws,
                                    // and the catch leaves the urls read so far in the list
                                    // without setting a new adapter.
                                    imageUrls.add((String) array.get(i));
                                }
                                imageAdapter = new PicListAdapter(context, imageUrls);
                                listView.setAdapter(imageAdapter);   // 将adapter装入listview
                            }
                        } catch (Exception e) {
                            // 解析失败时忽略
                        }
                        // These calls sit after the try/catch, so every successful response stops
                        // the spinner and the refresh indicator, whether or not it parsed.
                        dismissProgress();
                        refreshLayout.onRefreshComplete();
                    }
                });

            }
        });
    }

    /**
     * The file name is the current millisecond plus the last dot-separated piece of weixinUrl; for
     * example, a url ending in code.png fetched at millisecond t becomes cachePath/t.png, while
     * the request itself uses ImageUrls.originUrl.
     */
    private void downloadQrImage() {
        showProgress("");
        String[] fnameParts = weixinUrl.split("\\.");
        final String path = AppConfig.cachePath + "/" +
                System.currentTimeMillis() + "." + fnameParts[fnameParts.length - 1];
        FileDownloader.getImpl().create(ImageUrls.originUrl(weixinUrl)).setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void connected(BaseDownloadTask task, String savePath, boolean isFirst,
                            int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtil.show(context, "下载失败~");
                        dismissProgress();
                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable ex, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        // On success the scanner launch is attempted first, then the saved file is
                        // opened, then the dialog is dismissed.
                        openWeChatScanner();
                        FileOpener.open(context, path);
                        dismissProgress();
                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }

    // 打开微信扫一扫
    private void openWeChatScanner() {
        // Builds an explicit launcher intent for the named component with the scanner-shortcut
        // extra, adding NEW_TASK. If the app is not installed, ActivityNotFoundException is
        // swallowed, and the toast is skipped because it follows startActivity.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            ToastUtil.show(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {
            // 未安装微信时忽略
        }
    }

    // 报告代招通资料点击次数
    private void reportAgentClick() {
        // Both callbacks ignore the response, so the click report never changes the screen.
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.service.example/API/index.php?r=job/agentClick";
        new ApiClient(context).postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMessage) {

            }

            @Override
            public void onSuccess(final String response) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1006 is handled; when permission is granted, the download is retried
        // without reporting a click, unlike the button path.
        if (requestCode == 1006) {
            if (PermissionUtils.isGranted(grantResults)) {
                downloadQrImage();
            } else {
                ToastUtil.show(context, "下载图片需要手机存储权限");
            }
        }
    }
}
