/*
 * Positions and drives the control bar: two runnables on a main-thread handler keep it alive.
 * progressRunnable refreshes position, buffer and times once a second while the popup is up, and
 * hideRunnable dismisses it after the timeout given to show(int). Seek bar values map to media
 * time in thousandths of the duration, both when reading progress and when the user drags. The
 * player set through setMediaPlayer is null-checked everywhere it is read, so the bar can be shown
 * before a player is attached.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.VideoUtils;

import com.evtavia.mobile.R;

/**
 * 播放控制条：播放/暂停、进度条和时间，显示在视频底部的 PopupWindow 里。
 * The player hands itself over through setMediaPlayer and decides when to show or hide the bar
 * (a tap on the video toggles it). The framework's own floating window is not used: the
 * AttributeSet constructor of MediaController creates none, and every method that would touch
 * it is overridden here.
 */
public class VideoMediaController extends MediaController {
    /**
     * How long the bar stays up after the last interaction.
     */
    public static final int DEFAULT_TIMEOUT = 3000;
    /**
     * The seek bar runs from 0 to this value.
     */
    public static final int PROGRESS_MAX = 1000;

    public Context context;
    public View controllerView;
    public PopupWindow popupWindow;
    public ImageView playButton;
    public SeekBar progressBar;
    public TextView currentText;
    public TextView durationText;

    public MediaPlayerControl player;
    public View anchorView;
    /**
     * True while the user drags the seek bar; the periodic update leaves the bar alone then.
     */
    public boolean dragging = false;

    /**
     * Bound to the main looper, so both runnables run on the UI thread whatever thread calls show
     * or hide.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                updateProgress();
            }
            // Reschedules itself only while the popup is showing, so the loop stops once the bar
            // is hidden.
            if (isShowing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoMediaController(Context context) {
        super(context, null);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent; the popup window below holds it and supplies its layout.
        controllerView = LayoutInflater.from(context).inflate(R.layout.view_media_controller, null);
        playButton = (ImageView) controllerView.findViewById(R.id.iv_play);
        progressBar = (SeekBar) controllerView.findViewById(R.id.sb_progress);
        currentText = (TextView) controllerView.findViewById(R.id.tv_current);
        durationText = (TextView) controllerView.findViewById(R.id.tv_duration);

        progressBar.setMax(PROGRESS_MAX);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
                show(DEFAULT_TIMEOUT);
            }
        });
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser || player == null) {
                    return;
                }
                // Maps bar progress to milliseconds: in a 200000 ms video, progress 250 seeks to
                // 200000*250/1000 = 50000 ms. The long cast keeps the product from overflowing int
                // on long videos.
                long position = (long) player.getDuration() * progress / PROGRESS_MAX;
                player.seekTo((int) position);
                currentText.setText(formatTime(position));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
                // Stays up while dragging; the timeout starts again when the finger lifts.
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                // Resyncs the bar with the player's actual position before the periodic update
                // takes over again.
                updateProgress();
                show(DEFAULT_TIMEOUT);
            }
        });

        // Not focusable, so the popup does not take key events away from the activity.
        popupWindow = new PopupWindow(controllerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    /**
     * The pages dismiss this directly when they pause.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        super.setMediaPlayer(player);
        this.player = player;
        updatePlayButton();
    }

    @Override
    public void setAnchorView(View view) {
        // Only stored; the popup is placed relative to it each time it is shown.
        anchorView = view;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bar over the bottom edge of the anchor. A timeout of 0 keeps it up until hide().
     */
    @Override
    public void show(int timeout) {
        // Skipped when there is no anchor, when the anchor has no window token yet, or when the
        // popup is already up. The timers below are reset in every case, so a repeat call only
        // extends the timeout.
        if (anchorView != null && anchorView.getWindowToken() != null && !popupWindow.isShowing()) {
            // Measuring at the anchor's exact width yields the bar's height, which lines up the
            // bar's bottom with the anchor's: an anchor at y=300 and 600 high with a 120-high bar
            // shows the bar at y=780.
            controllerView.measure(View.MeasureSpec.makeMeasureSpec(anchorView.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            popupWindow.setWidth(anchorView.getWidth());
            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0],
                    location[1] + anchorView.getHeight() - controllerView.getMeasuredHeight());
        }
        updateProgress();
        updatePlayButton();
        // Removing before posting keeps a single progress loop however often show is called.
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        handler.removeCallbacks(hideRunnable);
        // A timeout of 0 or less leaves hideRunnable unposted, so the bar stays until hide().
        if (timeout > 0) {
            handler.postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    @Override
    public void hide() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(progressRunnable);
        if (popupWindow.isShowing()) {
            try {
                popupWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // The window went away with its activity.
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner controls live in the popup, not as children of this view, so they are enabled
        // here one by one.
        playButton.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePlayButton();
    }

    private void updatePlayButton() {
        if (player != null && player.isPlaying()) {
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            playButton.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    private void updateProgress() {
        if (player == null) {
            return;
        }
        int duration = player.getDuration();
        int position = player.getCurrentPosition();
        if (duration > 0) {
            // Computed in long: 30000 of 120000 ms gives 30000*1000/120000 = 250. An unknown
            // duration of 0 or less sets 0 and avoids dividing by zero.
            progressBar.setProgress((int) ((long) position * PROGRESS_MAX / duration));
        } else {
            progressBar.setProgress(0);
        }
        // The buffer percentage runs 0 to 100; 40 becomes 400 on the 1000 scale.
        progressBar.setSecondaryProgress(player.getBufferPercentage() * PROGRESS_MAX / 100);
        currentText.setText(formatTime(position));
        // A negative duration is shown as 0.
        durationText.setText(formatTime(Math.max(duration, 0)));
        updatePlayButton();
    }

    private String formatTime(long millis) {
        // Passes whole seconds, so 95500 ms becomes 95.
        return VideoUtils.formatDuration(millis / 1000);
    }
}
