/*
 * Shows a bargain's title, description and optional cover, or hides itself entirely when given
 * null. It sets no click listener of its own.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallBargain;

/**
 * 商城首页的砍价入口：标题、说明和一张封面，点击由页面处理
 */
public class MallBargainView extends LinearLayout {
    public View rootView;

    public Context context;

    public TextView titleText;
    public TextView descriptionText;
    public ImageView coverImage;

    public MallBargainView(Context context) {
        super(context);
        initViews(context);
    }

    public MallBargainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MallBargainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_mall_bargain, this);

        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        descriptionText = (TextView) rootView.findViewById(R.id.tv_description);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
    }

    /**
     * A missing bargain (the page parses "null" to null) hides the whole entry.
     */
    public void setData(MallBargain bargain) {
        if (bargain == null) {
            setVisibility(GONE);
            return;
        }
        // Visibility is set back to VISIBLE on each non-null call, so a view hidden by an earlier
        // null call reappears.
        setVisibility(VISIBLE);
        titleText.setText(bargain.getTitle());
        descriptionText.setText(bargain.getDescription());
        String cover = bargain.getCover_image();
        // A null or empty cover hides the image view rather than leaving an empty box. Only a
        // non-empty value is passed through ImageUrls.smallThumbUrl to Glide.
        if (cover != null && cover.length() > 0) {
            coverImage.setVisibility(VISIBLE);
            Glide.with(context).load(ImageUrls.smallThumbUrl(cover)).into(coverImage);
        } else {
            coverImage.setVisibility(GONE);
        }
    }
}
