// Stand-in for com.youth.banner.listener.OnBannerListener (youth Banner 1.4): click callback whose positions start at 0.
package com.youth.banner.listener;

public interface OnBannerListener {

    /** {@code position} is 0 for the first image. */
    void OnBannerClick(int position);
}
