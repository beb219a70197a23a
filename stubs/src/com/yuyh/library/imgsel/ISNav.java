// Stand-in for com.yuyh.library.imgsel.ISNav (smuyyh ImageSelector): there is no selector screen here, so it starts ISListActivity, which runs the system image picker or camera, for the caller's request code.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * The result arrives in the source's onActivityResult as the selector returns it: the
 * {@code "result"} extra, an ArrayList of local file paths (see ISListActivity). Crop and the
 * selector's colours and texts are not applied.
 */
public class ISNav {
    private static ISNav instance;
    private ImageLoader imageLoader;

    public static ISNav getInstance() {
        if (instance == null) {
            synchronized (ISNav.class) {
                if (instance == null) {
                    instance = new ISNav();
                }
            }
        }
        return instance;
    }

    /** Keeps the loader a selector screen would draw thumbnails with; the system picker draws its own. */
    public void init(ImageLoader loader) {
        this.imageLoader = loader;
    }

    /**
     * Picks images with the system picker ({@code Intent.ACTION_GET_CONTENT}, type image/*), several
     * up to {@code maxNum} when {@code multiSelect}; with {@code needCamera} the camera is offered
     * beside it. {@code source} is the Activity or support Fragment that receives the result.
     */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Intent intent = new Intent(context(source), ISListActivity.class);
        if (config != null) {
            intent.putExtra(ISListActivity.EXTRA_MULTI_SELECT, config.multiSelect);
            intent.putExtra(ISListActivity.EXTRA_MAX_NUM, config.maxNum);
            intent.putExtra(ISListActivity.EXTRA_NEED_CAMERA, config.needCamera);
            intent.putExtra(ISListActivity.EXTRA_TITLE, config.title);
        }
        startForResult(source, intent, requestCode);
    }

    /** Takes one photo with the system camera ({@code MediaStore.ACTION_IMAGE_CAPTURE}). */
    public void toCameraActivity(Object source, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(context(source), ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_CAMERA, true);
        startForResult(source, intent, requestCode);
    }

    private static Context context(Object source) {
        if (source instanceof Activity) {
            return (Activity) source;
        } else if (source instanceof Fragment) {
            return ((Fragment) source).getActivity();
        }
        throw new IllegalArgumentException("source must be an Activity or a support Fragment: " + source);
    }

    private static void startForResult(Object source, Intent intent, int requestCode) {
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        }
    }
}
