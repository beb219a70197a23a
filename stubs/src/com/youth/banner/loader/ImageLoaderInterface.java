// Stand-in for com.youth.banner.loader.ImageLoaderInterface (youth Banner 1.4): makes and fills the view of one banner page.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    /** Shows {@code path} (one element of the list given to Banner.setImages) in {@code imageView}. */
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
