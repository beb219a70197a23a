/*
 * Shows one forum topic: it inflates the topic item layout into this LinearLayout and fills its
 * title, description, arrow and round cover from a ForumTopic. Each constructor calls initViews,
 * which looks up the child views once. bindTopic can then be called again and again, as when the
 * view is reused in a list.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.util.ImageUrls;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumTopic;

/**
 * 讨论组信息
 */

public class TopicInfoView extends LinearLayout {
    public View rootView;

    public Context context;

    public TextView descriptionText;
    public TextView titleText;

    public CircleImageView coverImage;

    public ImageView arrowImage;
    public ImageView publishImage;

    public TopicInfoView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Passing this as the parent attaches the layout's views to this view, so the findViewById
        // calls below search those children.
        rootView = LayoutInflater.from(context).inflate(R.layout.item_forum_topic, this);

        titleText = (TextView) rootView.findViewById(R.id.tv_name);

        coverImage = (CircleImageView) rootView.findViewById(R.id.iv_icon);
        arrowImage = (ImageView) rootView.findViewById(R.id.iv_arrow);
        publishImage = (ImageView) rootView.findViewById(R.id.iv_publish);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
    }
    public TopicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TopicInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Each call sets the arrow and cover visibility both ways, so a reused view does not keep an
     * earlier topic's state; the description is always made visible.
     */
    public void bindTopic(ForumTopic topic, boolean showArrow, boolean showCover, boolean showCreate){
        titleText.setText(topic.getTopic_name());
        descriptionText.setText(topic.getTopic_description());
        descriptionText.setVisibility(VISIBLE);
        if (showArrow){
            arrowImage.setVisibility(VISIBLE);
        }else {
            arrowImage.setVisibility(GONE);
        }
        if (showCover){
            coverImage.setVisibility(VISIBLE);
            // Glide loads the cover asynchronously from the thumbnail form of the topic's cover
            // path, using the stored context.
            Glide.with(context).load(ImageUrls.thumbnailUrl(topic.getCover_image())).into(coverImage);
        }else {
            coverImage.setVisibility(GONE);
        }
    }

}
