package app.util;

import android.content.res.Resources;

public class Dimens {

    // Screen width in pixels.
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
