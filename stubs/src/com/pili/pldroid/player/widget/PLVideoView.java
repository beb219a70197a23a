// Stand-in for com.pili.pldroid.player.widget.PLVideoView: the platform VideoView with a buffering indicator, options and an error listener.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.VideoView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;

/**
 * Playback, pause, stop and the media controller are VideoView's own. Of the options only
 * "start-position" (milliseconds) is honoured: playback seeks there once prepared.
 */
public class PLVideoView extends VideoView {
    /** Error code reported for the platform's MEDIA_ERROR_IO. */
    private static final int ERROR_CODE_IO = -3;

    private View bufferingIndicator;
    private AVOptions avOptions;
    private PLOnErrorListener onErrorListener;
    private boolean loading;

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loading = false;
                showBuffering(false);
                int startPosition = avOptions == null ? 0 : avOptions.getInteger("start-position", 0);
                if (startPosition > 0) {
                    seekTo(startPosition);
                }
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    showBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    showBuffering(false);
                }
                return false;
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading = false;
                showBuffering(false);
                if (onErrorListener == null) {
                    return false;
                }
                // Only I/O failures are given the library's own code; every other failure passes
                // on the platform player's code, so the library's other codes, such as its
                // open-failure code, never reach the listener in this stub.
                int errorCode = what == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_IO
                        ? ERROR_CODE_IO : (extra != 0 ? extra : what);
                return onErrorListener.onError(errorCode, extra);
            }
        });
    }

    @Override
    public void setVideoPath(String path) {
        loading = true;
        showBuffering(true);
        super.setVideoPath(path);
    }

    /** Shown from setVideoPath until the video is prepared, and while the player buffers. */
    public void setBufferingIndicator(View bufferingIndicator) {
        this.bufferingIndicator = bufferingIndicator;
        showBuffering(loading);
    }

    public void setAVOptions(AVOptions options) {
        this.avOptions = options;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    private void showBuffering(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
