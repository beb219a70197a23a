/*
 * Previews one local video and returns it, possibly re-encoded, to the caller. The path, size and
 * duration arrive as intent extras. The confirm button re-encodes on a background thread when size
 * divided by duration exceeds 200, and otherwise returns the file as is. Either way,
 * returnVideoResult saves a cover frame and finishes with video_url and image_url. The cut button
 * hands the same extras to VideoTrimmerActivity, and onActivityResult relays its result upward.
 * Playback starts in onCreate and onResume, pauses with the controller popup dismissed in onPause,
 * and stops in onDestroy.
 */
package com.evtavia.mobile.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.player.VideoMediaController;
import app.state.AppConfig;
import app.util.FileUtils;
import app.util.ToastUtil;
import app.util.VideoInfoReader;

import com.hw.videoprocessor.VideoProcessor;

import com.evtavia.mobile.R;
import com.pili.pldroid.player.widget.PLVideoView;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class VideoCompressActivity extends MainActivity2 implements View.OnClickListener {
    public static final String TAG = VideoCompressActivity.class.getSimpleName();
    /**
     * This is the same value as in VideoAlbumActivity, so a result relayed from here is matched
     * again by the album screen.
     */
    public static final int VIDEO_REQUEST_CODE = 0x44F;

    public String videoPath;
    public Context context;
    public TextView btn_sure;
    public TextView btn_cut;
    public PLVideoView videoView;
    public int videoSize;
    public long videoDuration;
    public VideoMediaController mediaController;
    public int targetWidth;// 压缩后的宽度
    public int targetHeight;// 压缩后的高度

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the trimmer's video_url and image_url through unchanged, so the result travels
        // from the trimmer to this screen and then to the album screen.
        if (resultCode == Activity.RESULT_OK && requestCode == VIDEO_REQUEST_CODE) {// 如果返回数据
            Intent intent = new Intent();
            intent.putExtra("video_url", data.getStringExtra("video_url"));
            intent.putExtra("image_url", data.getStringExtra("image_url"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure:
                videoView.pause();
                // This is integer division of the size extra by the duration extra, truncated. For
                // example, 30000000 / 100000 = 300 triggers compression. The defaults from
                // initVideo give 1000000 / 10000 = 100, which returns the original file.
                if (videoSize / videoDuration > 200) {// 大于200KB每秒，对视频进行压缩
                    showProgress("");
                    compressVideo(videoPath);
                } else {
                    returnVideoResult(videoPath);
                }
                break;
            case R.id.btn_cut:
                Intent intent = new Intent(this, VideoTrimmerActivity.class);
                intent.putExtra("video_path", videoPath);
                intent.putExtra("video_size", videoSize);
                intent.putExtra("video_duration", videoDuration);
                startActivityForResult(intent, VIDEO_REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_compress);
        initVideo();
        // Must follow initVideo, which assigns videoView.
        setupMediaController();
        ToastUtil.showNotice(this, "", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        mediaController.getPopupWindow().dismiss();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }


    private void initVideo() {
        context = this;
        videoPath = getIntent().getStringExtra("video_path");
        videoDuration = getIntent().getLongExtra("video_duration", 10000);
        videoSize = getIntent().getIntExtra("video_size", 1000000);
        btn_sure = findViewById(R.id.btn_sure);
        btn_cut = findViewById(R.id.btn_cut);
        videoView = findViewById(R.id.PLVideoView);

        videoView.setVideoPath(videoPath);
        videoView.start();

        btn_sure.setOnClickListener(this);
        btn_cut.setOnClickListener(this);

        // This reader only logs the source dimensions and rotation. computeTargetSize reads the
        // size again for the output.
        VideoInfoReader videoInfoReader = new VideoInfoReader(videoPath);
        Log.e("ExtractVideoInfo", "width = " + videoInfoReader.getWidth() + " height = " + videoInfoReader.getHeight() + " rotation = " + videoInfoReader.getRotation());
    }

    private void setupMediaController() {
        mediaController = new VideoMediaController(this);
        videoView.setMediaController(mediaController);
    }

    private void compressVideo(final String src) {
        // The emitter body, including the synchronous process() call, runs on a new thread. The
        // Observer callbacks run on the main thread so they can touch views and finish the
        // activity.
        Observable.create(new ObservableOnSubscribe<String>() {
            public void subscribe(ObservableEmitter<String> emitter) {
                try {

                    computeTargetSize(videoPath);// 计算生成视频的高度
                    // The output goes to the download directory as compress_ followed by the
                    // current time in milliseconds, with no file extension.
                    String downPath = AppConfig.downloadPath + "/compress_" + System.currentTimeMillis() + "";
                    // Scales to the size computed just above and re-encodes at the fixed bitrate
                    // 1500000. An exception from any step is sent to onError instead of onNext.
                    VideoProcessor.processor(context).input(src)
                            .output(downPath).outWidth(targetWidth).outHeight(targetHeight).bitrate(1500000).process();

                    emitter.onNext(downPath);

                } catch (Exception e) {
                    emitter.onError(e);
                }
                // This is reached after either onNext or onError. Once onError has been signalled,
                // RxJava ignores this call.
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                addDisposable(d);
            }

            public void onNext(String savePath) {
                Log.e(TAG, "compressVideo---onSuccess");
                // The dialog opened in onClick is closed on both success and failure. On failure
                // the screen stays open so the user can confirm again.
                dismissProgress();
                returnVideoResult(savePath);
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

    private void returnVideoResult(String path) {
        VideoInfoReader videoInfoReader = new VideoInfoReader(path);
        // The extracted frame is written to a file whose path becomes image_url. The bitmap is
        // recycled only after saveBitmap has used it, and the reader is released before the result
        // is set.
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
     * 计算视频输出高度
     *
     * @param url
     */
    private void computeTargetSize(String url) {
        // Caps the longer side at 1280 and scales the other side by the same ratio with truncating
        // integer math. 1920x1080 becomes 1280x720, 1080x1920 becomes 720x1280, and 1280x720 or
        // smaller keeps its size. A square frame takes the width branch.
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
