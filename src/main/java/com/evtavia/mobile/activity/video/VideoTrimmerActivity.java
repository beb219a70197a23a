/*
 * Lets the user pick a start and end time in VideoTrimmerView and produces a cut clip. The
 * activity registers itself as the view's ProgressCallback. onCancel just finishes. onProgress
 * shows a progress dialog and cuts the chosen range on a background thread. The cut is re-encoded
 * with the longer side capped at 1280 when size divided by duration exceeds 200. On success,
 * finishWithVideo saves a cover frame and returns video_url and image_url, which
 * VideoAlbumActivity or VideoCompressActivity relays onward.
 */
package com.evtavia.mobile.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.activity.MainActivity2;
import app.callback.ProgressCallback;
import app.state.AppConfig;
import app.util.FileUtils;
import app.util.ToastUtil;
import app.util.VideoInfoReader;

import com.hw.videoprocessor.VideoProcessor;

import com.evtavia.mobile.R;
import com.evtavia.mobile.view.video.VideoTrimmerView;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class VideoTrimmerActivity extends MainActivity2 implements ProgressCallback {
    public static final String TAG = VideoTrimmerActivity.class.getSimpleName();

    public Context context;
    public VideoTrimmerView trimmerView;
    public String videoPath;
    public int videoSize;
    public long videoDuration;
    public int targetWidth;// 压缩后的宽度
    public int targetHeight;// 压缩后的高度

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        initData();
        // Must follow initData, which looks up trimmerView and reads videoPath.
        initTrimmer();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onProgress(long startTime, long endTime) {
        showProgress("");
        compressTrimmedVideo(videoPath, startTime, endTime);
    }

    private void initData() {
        context = VideoTrimmerActivity.this;
        // The defaults 10000 and 1000000 give a ratio of 100, so without these extras the clip is
        // cut but not re-encoded.
        videoDuration = getIntent().getLongExtra("video_duration", 10000);
        videoSize = getIntent().getIntExtra("video_size", 1000000);
        videoPath = getIntent().getStringExtra("video_path");
        trimmerView = findViewById(R.id.trimmer_view);
    }

    private void initTrimmer() {
        // If the layout has no trimmer_view, nothing is wired and neither callback fires.
        if (trimmerView == null) return;
        trimmerView.setOnTrimVideoListener(this);
        trimmerView.initVideoByURI(Uri.parse(videoPath));
    }

    private void compressTrimmedVideo(final String src,final long startTime, final long endTime) {
        Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> emitter) {
                try {
                    String downPath = AppConfig.downloadPath + "/compress_" + System.currentTimeMillis() + "";
                    // The ratio uses the whole source's size and duration, not the selected range,
                    // so every range cut from one source takes the same branch.
                    if (videoSize / videoDuration > 200) {// 大于200KB每秒，对视频进行压缩
                        updateTargetSize(videoPath);// 计算生成视频的高度
                        VideoProcessor.processor(context).input(src)
                                .output(downPath)
                                .outWidth(targetWidth)
                                .outHeight(targetHeight)
                                .bitrate(1500000)
                                .startTimeMs((int) startTime)
                                .endTimeMs((int) endTime)
                                .process();
                    } else {
                        // This branch only cuts the range and sets no output size or bitrate.
                        VideoProcessor.processor(context).input(src)
                                .output(downPath)
                                .startTimeMs((int) startTime)
                                .endTimeMs((int) endTime)
                                .process();
                    }
                    emitter.onNext(downPath);
                } catch (Exception e) {
                    emitter.onError(e);
                }
                // Once onError has been signalled, RxJava ignores this call.
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            public void onNext(String savePath) {
                // Both outcomes close the dialog opened in onProgress. On failure the trimmer
                // stays open for another attempt.
                dismissProgress();
                finishWithVideo(savePath);
            }

            public void onError(Throwable e) {
                e.printStackTrace();
                Log.e(TAG, "compressVideo---onError:" + e.toString());
                dismissProgress();
                ToastUtil.showToast(context, "");
            }

            public void onComplete() {
            }
        });
    }


    private void finishWithVideo(String path) {
        // Works like VideoCompressActivity.returnVideoResult. One frame is saved as the cover
        // image, the bitmap is recycled after saving, and the reader is released before the result
        // is set.
        VideoInfoReader videoInfoReader = new VideoInfoReader(path);
        Bitmap bitmap = videoInfoReader.getFrame();
        String imagePath = FileUtils.saveBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        videoInfoReader.release();
        videoInfoReader = null;

        Intent intent = new Intent();
        intent.putExtra("video_url", path);
        intent.putExtra("image_url", imagePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 计算视频输出大小
     *
     * @param url
     */
    private void updateTargetSize(String url) {
        // Caps the longer side at 1280 with truncating integer scaling. 2160x3840 becomes
        // 720x1280, and 1280x720 stays as it is. A square frame takes the width branch.
        VideoInfoReader infoReader = new VideoInfoReader(url);
        targetHeight = infoReader.getHeight();
        targetWidth = infoReader.getWidth();
        if (infoReader.getHeight() > infoReader.getWidth()) {// 判断那边大于1280
            if (infoReader.getHeight() > 1280) {
                targetHeight = 1280;
                targetWidth = 1280 * infoReader.getWidth() / infoReader.getHeight();
            }
        } else {
            if (infoReader.getWidth() > 1280) {
                targetWidth = 1280;
                targetHeight = 1280 * infoReader.getHeight() / infoReader.getWidth();
            }
        }
        infoReader.release();
    }
}
