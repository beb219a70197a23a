/*
 * Shows the video picked for a post as a cover image with play and remove buttons, and reports
 * taps to a VideoPublishCallback that the page sets. A tap on the remove button calls onRemove; a
 * tap on the cover or the play button calls onPlay. Glide loads the cover from a local file path.
 */
package com.evtavia.mobile.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;

import java.io.File;

/**
 * 发帖页已选视频：封面、播放按钮和删除按钮
 */
public class VideoPublishView extends RelativeLayout implements View.OnClickListener {

    /**
     * Neither method gets arguments; the view passes no video data back.
     */
    public interface VideoPublishCallback {
        void onRemove();

        void onPlay();
    }

    public View rootView;

    public Context context;

    public ImageView thumbImage;
    public ImageView playImage;
    public ImageView removeImage;

    public VideoPublishCallback callback;

    public VideoPublishView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoPublishView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoPublishView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_video_publish, this);

        thumbImage = (ImageView) rootView.findViewById(R.id.iv_thumb);
        playImage = (ImageView) rootView.findViewById(R.id.iv_play);
        removeImage = (ImageView) rootView.findViewById(R.id.iv_remove);

        // The cover and the play button share one path: both fall into onClick's else branch and
        // call onPlay.
        thumbImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        removeImage.setOnClickListener(this);
    }

    public void setCallback(VideoPublishCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the cover frame saved for the picked video. thumbPath is a local file path.
     */
    public void setVideoThumb(String thumbPath) {
        // A null or empty path clears the cover and returns without calling Glide.
        if (thumbPath == null || thumbPath.length() == 0) {
            thumbImage.setImageDrawable(null);
            return;
        }
        Glide.with(context).load(new File(thumbPath)).into(thumbImage);
    }

    @Override
    public void onClick(View v) {
        // Taps before setCallback, or after it is set to null, do nothing.
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.iv_remove) {
            callback.onRemove();
        } else {
            callback.onPlay();
        }
    }
}
