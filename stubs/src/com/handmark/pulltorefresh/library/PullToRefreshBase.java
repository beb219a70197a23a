// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase: wraps a view and turns a pull at its top or bottom into a refresh callback.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout: header loading row, the refreshable view (weight 1), footer loading row. A drag down while
 * the refreshable view cannot scroll further up pulls from the start; a drag up while it cannot
 * scroll further down pulls from the end. Releasing after {@link #RELEASE_DISTANCE_DP} of pull starts
 * the refresh and calls the listener; {@link #onRefreshComplete()} ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the refreshable view may be pulled. */
    public enum Mode {
        /** Pull down at the top only. */
        PULL_FROM_START,
        /** Pull up at the bottom only. */
        PULL_FROM_END,
        /** Both ends. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** One callback for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a pull at the top and a pull at the bottom. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel is divided by this to get the pull distance. */
    private static final float FRICTION = 2.0f;
    /** Pull distance (after friction) from which a release starts the refresh. */
    private static final int RELEASE_DISTANCE_DP = 48;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int touchSlop;
    private final int releaseDistance;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private boolean refreshing;
    private boolean beingDragged;
    /** PULL_FROM_START or PULL_FROM_END for the drag or refresh under way. */
    private Mode pullDirection;
    private float initialX;
    private float initialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (RELEASE_DISTANCE_DP * getResources().getDisplayMetrics().density);

        refreshableView = createRefreshableView(context, attrs);
        headerLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
        footerLayout = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载...");

        addHeaderLayout(headerLayout);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Creates the view that is wrapped; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a drag down pulls. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very bottom, so a drag up pulls. */
    protected abstract boolean isReadyForPullEnd();

    /** Places the header loading row; by default above the refreshable view. */
    protected void addHeaderLayout(LoadingLayout header) {
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Replaces any OnRefreshListener2 set before. */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    /** Replaces any OnRefreshListener set before. */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Callers set the last updated label through this. */
    public PullToRefreshBase<T> getLoadingLayoutProxy() {
        return this;
    }

    /** The line under the state label of both loading rows, e.g. the time of the last refresh. */
    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
        footerLayout.setLastUpdatedLabel(label);
    }

    /** Ends the refresh under way (if any) and hides the loading rows. */
    public void onRefreshComplete() {
        refreshing = false;
        pullDirection = null;
        headerLayout.reset();
        footerLayout.reset();
    }

    /**
     * Children declared inside the wrapper in XML go into the refreshable view, as they would have
     * been written around a plain ScrollView.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        T view = getRefreshableView();
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ((ViewGroup) view).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("The refreshable view is not a ViewGroup, so it can't hold children");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            beingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            initialX = event.getX();
            initialY = event.getY();
            beingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE && !refreshing) {
            checkForPullStart(event);
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                initialX = event.getX();
                initialY = event.getY();
                beingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && !refreshing) {
                    checkForPullStart(event);
                }
                if (beingDragged) {
                    currentLoadingLayout().showPull(pullDistance(event) >= releaseDistance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance(event) >= releaseDistance) {
                        startRefresh();
                    } else {
                        currentLoadingLayout().reset();
                        pullDirection = null;
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void checkForPullStart(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullDirection = Mode.PULL_FROM_START;
            beingDragged = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullDirection = Mode.PULL_FROM_END;
            beingDragged = true;
        }
    }

    private float pullDistance(MotionEvent event) {
        return (pullDirection == Mode.PULL_FROM_END ? initialY - event.getY() : event.getY() - initialY) / FRICTION;
    }

    private LoadingLayout currentLoadingLayout() {
        return pullDirection == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private void startRefresh() {
        refreshing = true;
        currentLoadingLayout().showRefreshing();
        if (pullDirection == Mode.PULL_FROM_START) {
            if (onRefreshListener2 != null) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        } else {
            if (onRefreshListener2 != null) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        }
    }

    /**
     * A row of two centred lines: the state label (pull, release or refreshing text) and the last
     * updated label. It is hidden (GONE) while nothing is being pulled or refreshed.
     */
    static class LoadingLayout extends LinearLayout {
        private final TextView stateText;
        private final TextView lastUpdatedText;
        private final CharSequence pullLabel;
        private final CharSequence releaseLabel;
        private final CharSequence refreshingLabel;

        LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel,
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

        void setLastUpdatedLabel(CharSequence label) {
            lastUpdatedText.setText(label);
            lastUpdatedText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        }

        /** Shown while dragging; {@code releaseReady} tells whether letting go now starts a refresh. */
        void showPull(boolean releaseReady) {
            stateText.setText(releaseReady ? releaseLabel : pullLabel);
            setVisibility(View.VISIBLE);
        }

        void showRefreshing() {
            stateText.setText(refreshingLabel);
            setVisibility(View.VISIBLE);
        }

        void reset() {
            stateText.setText(pullLabel);
            setVisibility(View.GONE);
        }
    }
}
