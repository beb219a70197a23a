/*
 * Lets the user cut a clip out of a video. A VideoView plays the chosen range in a loop, a
 * horizontal strip shows frames from the whole video, and two SeekBars set the start and end in
 * STEP_MS steps. initVideoByURI must run first: it reads the duration, resets the range, starts
 * the preview and the loop runnable, and starts a thread that fills the strip. Slider moves go
 * through moveStart or moveEnd, and then showRange syncs both sliders and the label. Detaching
 * stops the loop, the thumbnail thread and playback.
 */
package com.evtavia.mobile.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import app.adapter.VideoThumbAdapter;
import app.callback.ProgressCallback;
import app.util.ToastUtil;
import app.util.VideoUtils;

import com.evtavia.mobile.R;

/**
 * 视频裁剪：预览所选片段，下方是整段视频的缩略图条，两个滑块选择起止时间。
 * 完成时通过 ProgressCallback.onProgress(开始毫秒, 结束毫秒) 交回页面。
 */
public class VideoTrimmerView extends FrameLayout implements View.OnClickListener {
    /**
     * The shortest clip that can be kept, the same three seconds the album accepts.
     */
    public static final long MIN_TRIM_MS = VideoUtils.MIN_COUNT * 1000L;
    /**
     * The longest clip: the album sends anything over one minute here to be cut down.
     */
    public static final long MAX_TRIM_MS = 60 * 1000L;
    /**
     * The sliders move in steps of this many milliseconds.
     */
    public static final int STEP_MS = 100;

    public View rootView;

    public Context context;

    public VideoView videoView;
    public RecyclerView thumbList;
    public VideoThumbAdapter thumbAdapter;
    public SeekBar startSeek;
    public SeekBar endSeek;
    public TextView rangeText;

    /**
     * Receives onCancel, or onProgress(startMs, endMs) on finish; may stay null.
     */
    public ProgressCallback listener;
    public Uri videoUri;
    /**
     * All three are milliseconds; startMs and endMs are the chosen range and stay within
     * 0..durationMs.
     */
    public long durationMs;
    public long startMs;
    public long endMs;

    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set when the view is detached; the thumbnail thread stops at its next frame.
     */
    public volatile boolean released = false;

    /**
     * Keeps the preview inside the chosen range: once playback passes the end it starts again at
     * the start.
     */
    public Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // The check runs every 200 ms, so playback can pass endMs by up to that much before it
            // jumps back; an empty range, with the end not after the start, is left alone.
            if (videoView.isPlaying() && endMs > startMs && videoView.getCurrentPosition() >= endMs) {
                videoView.seekTo((int) startMs);
            }
            // Reposts itself indefinitely; only removeCallbacks in initVideoByURI or the detach
            // cleanup stops it.
            handler.postDelayed(this, 200);
        }
    };

    public VideoTrimmerView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this);

        videoView = (VideoView) rootView.findViewById(R.id.video_view);
        thumbList = (RecyclerView) rootView.findViewById(R.id.rv_thumbs);
        startSeek = (SeekBar) rootView.findViewById(R.id.sb_start);
        endSeek = (SeekBar) rootView.findViewById(R.id.sb_end);
        rangeText = (TextView) rootView.findViewById(R.id.tv_range);

        thumbAdapter = new VideoThumbAdapter(context);
        thumbList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        thumbList.setAdapter(thumbAdapter);

        startSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress in showRange also fires this listener with fromUser false; the check
                // keeps that call from running moveStart again.
                if (fromUser) {
                    moveStart((long) progress * STEP_MS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playFromStart();
            }
        });
        endSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    moveEnd((long) progress * STEP_MS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                playFromStart();
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_finish).setOnClickListener(this);
    }

    public void setOnTrimVideoListener(ProgressCallback listener) {
        this.listener = listener;
    }

    /**
     * Loads the video: the preview, the thumbnail strip and a first range from 0 to at most one
     * minute.
     */
    public void initVideoByURI(Uri uri) {
        videoUri = uri;
        // Cleared so that a view reused after a detach loads and posts thumbnails again.
        released = false;
        // Resets the range to 0..min(duration, MAX_TRIM_MS); for a 95 s video the end lands at
        // 60000 ms.
        setDuration(readDuration(uri));

        videoView.setVideoURI(uri);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The metadata may not carry a duration; the player always knows it.
                if (durationMs <= 0) {
                    setDuration(mp.getDuration());
                }
                playFromStart();
            }
        });
        // Removing first keeps a second initVideoByURI call from running two loops at once.
        handler.removeCallbacks(loopRunnable);
        handler.post(loopRunnable);

        loadThumbs(uri);
    }

    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or unparsable duration, or any failure opening the source, gives 0, which
            // the prepared listener then replaces.
            return TextUtils.isEmpty(value) ? 0L : Long.valueOf(value);
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                // release may throw; the exception is swallowed so that it can't replace the value
                // returned above.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    private void setDuration(long duration) {
        // Negative input becomes 0. The sliders count STEP_MS steps, so 95,350 ms gives a max of
        // 953 through integer division.
        durationMs = Math.max(0L, duration);
        int max = (int) (durationMs / STEP_MS);
        startSeek.setMax(max);
        endSeek.setMax(max);
        startMs = 0;
        endMs = Math.min(durationMs, MAX_TRIM_MS);
        showRange();
    }

    /**
     * Moving the start drags the end along so the range stays between the shortest and the
     * longest clip.
     */
    private void moveStart(long position) {
        // The position is clamped to 0..durationMs first. If the range is now shorter than
        // MIN_TRIM_MS, the end is pushed to start + MIN_TRIM_MS, capped at the duration, and the
        // start pulled back to keep that span. For a video shorter than MIN_TRIM_MS this selects
        // the whole video, which onClick then refuses.
        startMs = Math.max(0L, Math.min(position, durationMs));
        if (endMs - startMs < MIN_TRIM_MS) {
            endMs = Math.min(durationMs, startMs + MIN_TRIM_MS);
            startMs = Math.max(0L, endMs - MIN_TRIM_MS);
        }
        // Pulls the end in to start + MAX_TRIM_MS; that is below the old end, so the end stays
        // within durationMs.
        if (endMs - startMs > MAX_TRIM_MS) {
            endMs = startMs + MAX_TRIM_MS;
        }
        showRange();
    }

    private void moveEnd(long position) {
        endMs = Math.max(0L, Math.min(position, durationMs));
        // This mirrors moveStart: the start is pulled back first, and the end moves forward only
        // when the start hit 0.
        if (endMs - startMs < MIN_TRIM_MS) {
            startMs = Math.max(0L, endMs - MIN_TRIM_MS);
            endMs = Math.min(durationMs, startMs + MIN_TRIM_MS);
        }
        if (endMs - startMs > MAX_TRIM_MS) {
            // A 150 s video with the start at 0 and the end dragged to 100000 ms gives a 100 s
            // span, so the start follows to 40000 ms.
            startMs = endMs - MAX_TRIM_MS;
        }
        showRange();
    }

    private void showRange() {
        startSeek.setProgress((int) (startMs / STEP_MS));
        endSeek.setProgress((int) (endMs / STEP_MS));
        // Times show in whole seconds, truncated: a start of 12300 and an end of 45800 read as 12
        // s to 45 s, 33 s in total.
        rangeText.setText(VideoUtils.formatDuration(startMs / 1000) + " - " + VideoUtils.formatDuration(endMs / 1000)
                + "  共" + ((endMs - startMs) / 1000) + "秒");
    }

    private void playFromStart() {
        videoView.seekTo((int) startMs);
        videoView.start();
    }

    /**
     * Takes VideoUtils.MAX_COUNT frames spread evenly over the whole video, off the main thread,
     * and adds each to the strip as it is ready.
     */
    private void loadThumbs(final Uri uri) {
        // Each frame gets an equal share of the screen width, so MAX_COUNT frames span one screen.
        final int thumbWidth = getResources().getDisplayMetrics().widthPixels / VideoUtils.MAX_COUNT;
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration is read again on this thread with its own retriever; without
                    // one the strip stays empty.
                    long duration = TextUtils.isEmpty(value) ? 0L : Long.valueOf(value);
                    if (duration <= 0) {
                        return;
                    }
                    // released is checked before each frame, so a detach ends the extraction early
                    // while finally still releases the retriever.
                    for (int i = 0; i < VideoUtils.MAX_COUNT && !released; i++) {
                        // The middle of each tenth, in microseconds.
                        long timeUs = duration * 1000L * (2 * i + 1) / (2 * VideoUtils.MAX_COUNT);
                        Bitmap frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // A null frame is skipped, so the strip can hold fewer than MAX_COUNT
                        // thumbs.
                        if (frame == null) {
                            continue;
                        }
                        final Bitmap thumb = scaleToWidth(frame, thumbWidth);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This is checked again on the main thread because the worker can
                                // post after the detach cleanup has already cleared the queue.
                                if (!released) {
                                    thumbAdapter.addBitmap(thumb);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    private Bitmap scaleToWidth(Bitmap frame, int width) {
        // A frame no wider than the target, or a target width of zero, is used as it is.
        if (width <= 0 || frame.getWidth() <= width) {
            return frame;
        }
        // The height keeps the aspect ratio and is at least 1: a 1920×1080 frame scaled to 108
        // wide becomes 108×60 (1080×108/1920 = 60.75, truncated).
        int height = Math.max(1, frame.getHeight() * width / frame.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
        // createScaledBitmap can return the same bitmap, so the original is recycled only when a
        // new one was made.
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            videoView.pause();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (v.getId() == R.id.tv_finish) {
            // This happens when the whole video is shorter than MIN_TRIM_MS; the range is refused
            // and playback keeps going.
            if (endMs - startMs < MIN_TRIM_MS) {
                ToastUtil.showToast(context, "选择的视频不能短于" + VideoUtils.MIN_COUNT + "秒");
                return;
            }
            videoView.pause();
            if (listener != null) {
                listener.onProgress(startMs, endMs);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before the queue is cleared, so the thumbnail thread stops and any post it still
        // makes is dropped; the null token removes both the loop runnable and pending thumb posts.
        released = true;
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }
}
