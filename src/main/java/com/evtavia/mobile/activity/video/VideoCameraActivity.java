/*
 * Records a video with the system camera and sends it into the trim or compress screens, then
 * returns their output to the caller. startCapture picks a file in the external cache, stores its
 * path in videoPath and launches the capture intent. onActivityResult either checks the recording
 * through handleRecording, or, when the trim or compress screen answers, copies video_url and
 * image_url into this activity's result. videoPath is saved in onSaveInstanceState so that a
 * recreated activity can still find the file.
 */
package com.evtavia.mobile.activity.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import app.activity.MainActivity2;
import app.util.ToastUtil;
import app.util.VideoInfoReader;

import java.io.File;

/**
 * 拍摄视频：交给系统相机录制，录好的视频和相册选的一样走裁剪或压缩，
 * 最后以 RESULT_OK 带 video_url（本地视频）和 image_url（封面图）返回。
 */
public class VideoCameraActivity extends MainActivity2 {
    /**
     * Must differ from VIDEO_REQUEST_CODE, because onActivityResult tells the two answers apart
     * only by this code.
     */
    public static final int REQUEST_CAPTURE = 0x450;
    /**
     * The same request code the album uses for the trim and compress screens.
     */
    public static final int VIDEO_REQUEST_CODE = 0x44F;

    /**
     * Where the camera writes the recording. Kept across a process restart so the result can
     * still be found.
     */
    public String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            videoPath = savedInstanceState.getString("video_path");
        } else {
            startCapture();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_path", videoPath);
    }

    private void startCapture() {
        // Without an external cache directory there is nowhere to record to, so the screen shows a
        // toast and closes.
        File dir = getExternalCacheDir() == null ? null : new File(getExternalCacheDir(), "video");
        if (dir == null) {
            ToastUtil.showToast(this, "请确认已经插入SD卡");
            finish();
            return;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives repeated recordings different file names.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".mp4");
        videoPath = file.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 7.0 and later only accept a content uri from the app's FileProvider, as in PhotoPicker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        // A quality of 1 asks the camera app for high quality.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // If no app handles the capture intent, the screen closes instead of waiting for a result
        // that cannot arrive.
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, "没有可用的相机");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                handleRecording();
            } else {
                // Recording cancelled: nothing to hand back.
                finish();
            }
        } else if (requestCode == VIDEO_REQUEST_CODE) {
            // Only a successful answer that carries data is passed on. Otherwise finish() runs
            // with no result set, and the caller receives RESULT_CANCELED.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Intent intent = new Intent();
                intent.putExtra("video_url", data.getStringExtra("video_url"));
                intent.putExtra("image_url", data.getStringExtra("image_url"));
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * The recording goes through the same rules as a video picked from the album: 3 seconds to
     * 5 minutes, trimmed when longer than a minute, otherwise compressed.
     */
    private void handleRecording() {
        // A missing or zero-length file is treated as no recording, even when the camera reported
        // RESULT_OK.
        File file = videoPath == null ? null : new File(videoPath);
        if (file == null || !file.exists() || file.length() == 0) {
            ToastUtil.showToast(this, "没有拍到视频");
            finish();
            return;
        }
        // If the duration cannot be read it becomes 0, which then fails the 3-second check below.
        long duration;
        try {
            VideoInfoReader reader = new VideoInfoReader(videoPath);
            reader.getDuration();
            duration = reader.durationMs;
            reader.release();
        } catch (Exception e) {
            duration = 0L;
        }

        if (duration > 5 * 60 * 1000) {
            ToastUtil.showToast(this, "拍摄的视频不能超过5分钟");
            finish();
        } else if (duration < 3 * 1000) {
            ToastUtil.showToast(this, "拍摄的视频不能短于3秒");
            finish();
        } else {
            // Examples: 90,000 ms goes to the trimmer, 30,000 ms to compression, and exactly
            // 60,000 ms also to compression because the test is strictly greater. 2,000 ms and
            // 301,000 ms were already refused above.
            Class<?> target = duration > 60 * 1000 ? VideoTrimmerActivity.class : VideoCompressActivity.class;
            Intent intent = new Intent(this, target);
            // The path, the byte size and the duration in milliseconds are passed under the same
            // extra names for both target screens.
            intent.putExtra("video_path", videoPath);
            intent.putExtra("video_size", (int) file.length());
            intent.putExtra("video_duration", duration);
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
        }
    }
}
