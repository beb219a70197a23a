// Stand-in for com.handmark.pulltorefresh.library.internal.LoadingLayout (Android-PullToRefresh): the header/footer row that shows the pull state.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

/**
 * A row of two centred lines: the state label (pull, release or refreshing text) and the last
 * updated label. It is hidden (GONE) while nothing is being pulled or refreshed.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final TextView stateText;
    private final TextView lastUpdatedText;
    private final CharSequence pullLabel;
    private final CharSequence releaseLabel;
    private final CharSequence refreshingLabel;

    public LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
                         CharSequence refreshingLabel) {
        super(context);
        this.pullLabel = pullLabel;
        this.releaseLabel = releaseLabel;
        this.refreshingLabel = refreshingLabel;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        stateText = new TextView(context);
        stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        stateText.setGravity(Gravity.CENTER);
        addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        lastUpdatedText = new TextView(context);
        lastUpdatedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        lastUpdatedText.setGravity(Gravity.CENTER);
        lastUpdatedText.setVisibility(View.GONE);
        addView(lastUpdatedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(View.GONE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        lastUpdatedText.setText(label);
        lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /** Shown while dragging; {@code releaseReady} tells whether letting go now starts a refresh. */
    public void showPull(boolean releaseReady) {
        stateText.setText(releaseReady ? releaseLabel : pullLabel);
        setVisibility(View.VISIBLE);
    }

    public void showRefreshing() {
        stateText.setText(refreshingLabel);
        setVisibility(View.VISIBLE);
    }

    public void reset() {
        stateText.setText(pullLabel);
        setVisibility(View.GONE);
    }
}
