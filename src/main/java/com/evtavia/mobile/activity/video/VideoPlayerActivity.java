/*
 * Plays the video at the video_path extra with the PLDroid player, configured from intent extras,
 * and can let the user download it. onCreate wires views, applies AVOptions, attaches the media
 * controller and error listener, and then starts playback; pause and resume follow the same
 * pattern as VideoCompressActivity. Most playback errors show a toast, open the same path through
 * Navigator.openWebPage and finish the activity, but two error codes are handled differently. The
 * download icon is enabled only when is_download is true. It saves the file into the cache
 * directory and then opens it with FileOpener.
 */
package com.evtavia.mobile.activity.video;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import app.activity.MainActivity2;
import app.common.FileOpener;
import app.player.VideoMediaController;
import app.state.AppConfig;
import app.util.Navigator;
import app.util.ToastUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import com.evtavia.mobile.R;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.widget.PLVideoView;

public class VideoPlayerActivity extends MainActivity2 {
    public static final String TAG = "VideoPlayerActivity";

    public PLVideoView videoView;
    public Context context;
    public String videoPath;
    public RelativeLayout downloadView;
    public boolean liveStreaming = false;
    public boolean cacheEnabled = true;
    public VideoMediaController mediaController;
    /**
     * initViews overwrites this true initializer, and a missing is_download extra yields false.
     */
    public boolean downloadEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initViews();
        // Runs after initViews because it configures videoView, and before start so the options
        // are set before playback begins.
        applyAVOptions();
        setupMediaController();
        setupErrorListener();
        videoView.start();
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
        // Dismisses the controller's popup window together with pausing; playback restarts in
        // onResume.
        mediaController.getPopupWindow().dismiss();
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.start();
    }

    private void initViews() {
        context = this;
        videoPath = getIntent().getStringExtra("video_path");
        downloadEnabled = getIntent().getBooleanExtra("is_download", false);

        videoView = findViewById(R.id.PLVideoView);
        videoView.setVideoPath(videoPath);

        View loadingView = findViewById(R.id.loading_view);
        videoView.setBufferingIndicator(loadingView);

        downloadView = findViewById(R.id.iv_download);
        // Without the flag, the download view keeps its layout visibility and gets no click
        // listener.
        if (downloadEnabled) {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
    }

    private void setupMediaController() {
        mediaController = new VideoMediaController(this);
        videoView.setMediaController(mediaController);
    }

    private void setupErrorListener() {
        videoView.setOnErrorListener(errorListener);
    }

    private void applyAVOptions() {
        // mediaCodec defaults to 0 when the extra is missing and is passed straight to the
        // mediacodec option.
        int mediaCodec = getIntent().getIntExtra("mediaCodec", 0);

        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        // 1 -> hw codec enable, 0 -> disable
        options.setInteger("mediacodec", mediaCodec);
        // 1 -> live streaming, 0 -> recorded streaming
        options.setInteger("live-streaming", liveStreaming ? 1 : 0);

        // whether disable log
        boolean disableLog = getIntent().getBooleanExtra("disable-log", false);
        options.setInteger("log-level", disableLog ? 5 : 0);

        // With the field defaults (live streaming off, cache on), the player caches to the
        // download directory and the start position below is applied.
        if (!liveStreaming && cacheEnabled) {
            options.setString("cache-dir", AppConfig.downloadPath);
        }

        boolean videoDataCallback = getIntent().getBooleanExtra("video-data-callback", false);
        if (videoDataCallback) {
            // 1 -> enable video decoded data callback, 0 -> disable
            options.setInteger("video-data-callback", 1);
        }

        boolean audioDataCallback = getIntent().getBooleanExtra("audio-data-callback", false);
        if (audioDataCallback) {
            // 1 -> enable audio decoded data callback, 0 -> disable
            options.setInteger("audio-data-callback", 1);
        }

        if (!liveStreaming) {
            int startPos = getIntent().getIntExtra("start-pos", 0);
            // start-pos is multiplied by 1000, so an extra of 5 sets start-position to 5000. A
            // missing extra gives 0.
            options.setInteger("start-position", startPos * 1000);
        }
        videoView.setAVOptions(options);
    }

    /**
     * Codes -3 and -4 return before the fallback: -3 only logs and returns false, and -4 shows a
     * toast and returns true. Codes -2, -5 and every other code break out of the switch into the
     * shared fallback. The fallback opens videoPath with Navigator.openWebPage, finishes this
     * activity and returns true.
     */
    public PLOnErrorListener errorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode, Object obj) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            switch (errorCode) {
                case -3:
                    Log.e(TAG, "IO Error!");
                    return false;
                case -2:
                    ToastUtil.showToast(context, "");
                    break;
                case -4:
                    ToastUtil.showToast(context, "");
                    return true;
                case -5:
                    ToastUtil.showToast(context, "");
                    break;
                default:
                    ToastUtil.showToast(context, "");
                    break;
            }
            Navigator.openWebPage(context, "", videoPath);
            finish();
            return true;
        }
    };

    private void startDownload() {
        showProgress("");
        // The extension is the text after the last dot in the path. For .../clip.mp4 the local
        // file becomes cachePath/<current millis>.mp4.
        String[] array = videoPath.split("\\.");
        final String localPath = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + array[array.length - 1];
        // Only completed and error act. Both close the progress dialog opened above, and completed
        // also opens the saved file. The other callbacks are empty.
        FileDownloader.getImpl().create(videoPath)
                .setPath(localPath)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        ToastUtil.showToast(context, "");
                        FileOpener.open(context, localPath);
                        dismissProgress();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtil.showToast(context, "");
                        dismissProgress();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable e, int retryingTimes, int soFarBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }
                }).start();
    }
}
