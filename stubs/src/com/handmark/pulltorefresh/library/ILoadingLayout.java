// Stand-in for com.handmark.pulltorefresh.library.ILoadingLayout (Android-PullToRefresh): the setter that callers reach through getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /**
     * Sets the second line under the pull/release/refreshing label, e.g. the time of the last refresh.
     */
    void setLastUpdatedLabel(CharSequence label);
}
