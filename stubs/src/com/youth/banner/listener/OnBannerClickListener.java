// Stand-in for com.youth.banner.listener.OnBannerClickListener: told which banner image was clicked.
package com.youth.banner.listener;

public interface OnBannerClickListener {

    /** {@code position} is 1 for the first image. */
    void OnBannerClick(int position);
}
