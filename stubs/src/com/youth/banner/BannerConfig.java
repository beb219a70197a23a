// Stand-in for com.youth.banner.BannerConfig (youth Banner 1.4): the indicator gravity value the callers pass to setIndicatorGravity.
package com.youth.banner;

public class BannerConfig {
    /** Indicator dots centred at the bottom (callers pass the literal 6). */
    public static final int CENTER = 6;
}
