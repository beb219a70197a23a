/*
 * Displays promotional material: a QR code built from an app link and an optional second image
 * with its own download button. loadMaterial runs on create and on every pull refresh. It posts to
 * one of two endpoints, chosen by the "from" intent extra, stores appUrl and wxUrl, then calls
 * showMaterial to draw them. The buttons save a screenshot of the content layout, copy appUrl to
 * the clipboard, or download the wx image into the cache folder. A permission result with request
 * code 1006 also leads to saving the screenshot when storage access is granted.
 */
package com.evtavia.mobile.activity.agent;

import android.support.annotation.NonNull;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.common.FileOpener;
import app.state.AppConfig;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.bumptech.glide.Glide;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.FileUtils;
import app.util.PermissionUtils;
import app.util.QrCodeUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AgentImageActivity extends MainActivity2 implements View.OnClickListener {


    public PullToRefreshScrollView refreshScroll;

    public LinearLayout contentLayout;

    public Context context;

    public ImageView qrImage,wxImage;

    /**
     * Both are empty until a load succeeds, so copying before that puts empty text on the
     * clipboard.
     */
    public String appUrl = "",wxUrl = "";

    /**
     * From the "from" intent extra: 1 selects the spreader material endpoint, and any other value
     * selects the agent one.
     */
    public int from = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_image);
        initViews();
        loadMaterial();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);
        from = this.getIntent().getIntExtra("from",0);

        qrImage = findViewById(R.id.iv_qr);
        wxImage = findViewById(R.id.iv_wx);
        contentLayout = findViewById(R.id.ll_content);
        refreshScroll = findViewById(R.id.scroll_wrap);

        // A single OnRefreshListener handles both pull directions, so pulling up and pulling down
        // both reload the same material.
        refreshScroll.setMode(PullToRefreshBase.Mode.BOTH);
        refreshScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMaterial();
            }
        });

        findViewById(R.id.btn_download).setOnClickListener(this);
        findViewById(R.id.btn_copy).setOnClickListener(this);
        findViewById(R.id.btn_wx_download).setOnClickListener(this);
    }

    /**
     * 展示物料
     */
    private void showMaterial(){
        // The QR bitmap is regenerated from appUrl on every call.
        showQr(appUrl);
        if (!wxUrl.equals("")){
            findViewById(R.id.ll_wx).setVisibility(View.VISIBLE);
            Glide.with(context).load(wxUrl).into(wxImage);
        }
    }

    /**
     * 复制应用链接
     */
    private void copyAppUrl(){
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", appUrl);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_download:
                //下载
                saveScreenshot();
                break;
            case R.id.btn_copy:
                //复制
                copyAppUrl();
                break;
            case R.id.btn_wx_download:
                //下载
                downloadImage(wxUrl);
                break;
        }
    }

    /**
     * 截屏
     */
    private void saveScreenshot(){
        // Draws the content layout into a bitmap, saves it through FileUtils.saveBitmap and passes
        // the returned path to FileOpener.scanFile.
        Bitmap bitmap = captureView(contentLayout);
        String path = FileUtils.saveBitmap(bitmap);
        FileOpener.scanFile(context, path);
        ToastUtil.show(context, "保存成功");
    }

    //显示二维码
    private void showQr(String content){
        // Encodes the text as a 300 by 300 pixel QR bitmap.
        Bitmap bitmap = QrCodeUtils.createQrCode(content, 300, 300);
        qrImage.setImageBitmap(bitmap);
    }

    private void loadMaterial() {
        HashMap<String,String> params = new HashMap<>();
        // No parameters are posted; from == 1 picks the spreader URL, and every other value picks
        // the agent URL.
        new ApiClient(context).postUrl(params, (from == 1) ? "https://www.agent-app.example/API/index.php?r=spreader/material" : "https://www.agent-app.example/API/index.php?r=agent/material", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errInfo);
                        refreshScroll.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rootObj = new JSONObject(json);
                            int retCode = rootObj.getInt("return_code");
                            if (retCode == 1000) {
                                JSONObject data = new JSONObject(rootObj.getString("data"));
                                // app_url is required: getString throws when it is missing, the
                                // catch shows the parse-failure toast, and showMaterial is not
                                // called.
                                appUrl = data.getString("app_url");
                                // If wx_url is missing, it is read as empty and the wx section
                                // stays hidden while the QR code is still shown.
                                wxUrl = data.optString("wx_url", "");

                                showMaterial();

                            } else {
                                ToastUtil.show(context, rootObj.getString("return_info"));
                            }
                        }catch (Exception e){
                            // Reached on any JSON error, including a missing app_url or a
                            // non-numeric return_code.
                            ToastUtil.show(context, "数据解析失败");
                        }
                        // Runs after either branch so the pull indicator always stops.
                        refreshScroll.onRefreshComplete();
                    }
                });

            }
        });
    }

    private void downloadImage(String url){
        // The extension is whatever follows the last dot anywhere in the URL, e.g. ".../img.png"
        // gives "png" and ".../img.jpg?v=2" gives "jpg?v=2".
        String[] array = url.split("\\.");
        String path = AppConfig.cachePath+"/"+System.currentTimeMillis()+"."+array[array.length-1];
        // Both the completed and the error callback call dismissProgress to end this loading
        // state.
        showLoading();

        FileDownloader.getImpl().create(url)
                .setPath(path).setListener(new FileDownloadListener() {
            @Override
            public void started(BaseDownloadTask task) {

            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void completed(BaseDownloadTask task) {
                FileOpener.scanFile(context,path);
                ToastUtil.show(context, "下载成功~");

                dismissProgress();
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void warn(BaseDownloadTask task) {

            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                ToastUtil.show(context, "下载失败~");
                dismissProgress();
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            public void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1006 is handled here; a grant saves the screenshot, and a denial
        // explains that storage permission is needed.
        if (requestCode==1006) {
            if (PermissionUtils.isGranted(grantResults)){
                //储存权限
                saveScreenshot();
            }else {
                ToastUtil.show(context, "下载图片需要手机存储权限");
            }
        }
    }


    /**
     * 指定某个组件进行截图
     */
    private Bitmap captureView(View v) {
        Bitmap screenshot;
        // Uses the view's current laid-out size; createBitmap throws if that width or height is 0.
        // RGB_565 stores 2 bytes per pixel and has no alpha.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(screenshot);
        // draw renders the view and its children onto the canvas, filling the bitmap.
        v.draw(c);// 将 view 画到画布上
        return screenshot;
    }
}
