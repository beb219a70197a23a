/*
 * Shows an empty-page placeholder made of one icon and one hint line, inflated from its layout
 * into this LinearLayout by whichever constructor runs. showEmpty sets both parts and makes the
 * icon visible; setData changes only the text.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;

/**
 * 空页面：一个图标加一行提示文字
 */
public class PageEmptyView extends LinearLayout {
    public View rootView;

    public Context context;

    public ImageView iconImage;

    public TextView emptyText;

    public PageEmptyView(Context context) {
        super(context);
        initViews(context);
    }

    public PageEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PageEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this as the root attaches the layout's children here, so rootView is this
        // view and the lookups below search its children.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_page_empty, this);

        iconImage = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
    }

    /**
     * Sets the icon and the hint. Visibility is left to the caller, which shows this view itself.
     */
    public void showEmpty(int iconRes, String text) {
        iconImage.setImageResource(iconRes);
        // Forces the icon visible on every call, whatever visibility it had before.
        iconImage.setVisibility(VISIBLE);
        emptyText.setText(text);
    }

    /**
     * Changes only the hint; the icon keeps whatever it showed before.
     */
    public void setData(String text) {
        emptyText.setText(text);
    }
}
