// Stand-in for com.yuyh.library.imgsel.ISNav: starts ISListActivity, which runs the system image picker or camera, for the caller's request code.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;
import com.yuyh.library.imgsel.ui.ISListActivity;

/**
 * The Activity {@code context} gets the result in onActivityResult: the {@code "result"} extra, an
 * ArrayList of local file paths (see ISListActivity). Crop, colours and texts are not applied.
 */
public class ISNav {
    private static final ISNav instance = new ISNav();

    public static ISNav getInstance() {
        return instance;
    }

    /** Not kept: the system picker draws its own thumbnails. */
    public void init(ImageLoader loader) {
    }

    /**
     * Picks images with the system picker, several up to {@code maxNum} when {@code multiSelect};
     * with {@code needCamera} the camera is offered beside it.
     */
    public void toListActivity(Context context, ISListConfig config, int requestCode) {
        Intent intent = new Intent(context, ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_MULTI_SELECT, config.multiSelect);
        intent.putExtra(ISListActivity.EXTRA_MAX_NUM, config.maxNum);
        intent.putExtra(ISListActivity.EXTRA_NEED_CAMERA, config.needCamera);
        intent.putExtra(ISListActivity.EXTRA_TITLE, config.title);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /** Takes one photo with the system camera. */
    public void toCameraActivity(Context context, ISCameraConfig config, int requestCode) {
        Intent intent = new Intent(context, ISListActivity.class);
        intent.putExtra(ISListActivity.EXTRA_CAMERA, true);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
