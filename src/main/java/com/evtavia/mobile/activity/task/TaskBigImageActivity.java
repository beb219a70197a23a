/*
 * Shows a task image at full size and lets the user save it. initView reads the url extra, loads
 * its original-size address into the ImageView with Glide and sets the download button's listener
 * to onClick. downloadImage shows progress and downloads the same address with FileDownloader into
 * the cache directory under a timestamped name, then opens the file. An error shows a failure
 * toast instead, and both outcomes hide the progress.
 */
package com.evtavia.mobile.activity.task;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity.MainActivity2;
import app.state.AppConfig;
import app.common.FileOpener;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;

public class TaskBigImageActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;

    public String imageUrl;
    public ImageView imageView;

    private void downloadImage() {
        showProgress("下载中......");
        // The suffix is the last dot-separated piece of imageUrl. For example, "img/photo.png"
        // splits into ["img/photo", "png"], so the file is saved as <millis>.png under
        // AppConfig.cachePath.
        String[] tmp = imageUrl.split("\\.");
        // The millisecond timestamp gives each download its own file name, so downloading the same
        // image twice keeps both copies.
        final String savePath = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + tmp[tmp.length - 1];
        FileDownloader.getImpl().create(ImageUrls.originUrl(imageUrl)).setPath(savePath).setListener(new FileDownloadListener() {
            @Override
            public void blockComplete(BaseDownloadTask task) {

            }

            @Override
            public void completed(BaseDownloadTask task) {
                // completed opens the saved file before hiding progress and reporting success. The
                // error callback reports failure, and the other callbacks are left empty.
                FileOpener.open(context, savePath);
                dismissProgress();
                ToastUtil.showText(context, "下载成功");
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                ToastUtil.showText(context, "下载失败~");
                dismissProgress();
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            public void warn(BaseDownloadTask task) {

            }
        }).start();
    }

    private void initView() {
        context = this;

        imageView = (ImageView) findViewById(R.id.iv_img);
        imageUrl = getIntent().getStringExtra("url");
        // Both this display and downloadImage pass imageUrl through ImageUrls.originUrl, so they
        // load from the same derived address.
        Glide.with(context).load(ImageUrls.originUrl(imageUrl)).into(imageView);

        findViewById(R.id.btn_download).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_image);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only btn_download is registered with this listener, so any other id falls through with
        // no action.
        switch (id) {
            case R.id.btn_download:
                downloadImage();
                break;
        }
    }
}
