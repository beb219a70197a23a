// Stand-in for com.youth.banner.listener.OnBannerClickListener (youth Banner 1.4, the older click callback): positions start at 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {

    /** {@code position} is 1 for the first image. */
    void OnBannerClick(int position);
}
