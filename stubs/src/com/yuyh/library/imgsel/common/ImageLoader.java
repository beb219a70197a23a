// Stand-in for com.yuyh.library.imgsel.common.ImageLoader: how a selector screen would draw an image path into an ImageView.
package com.yuyh.library.imgsel.common;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
