// Stand-in for com.yuyh.library.imgsel.ISNav (smuyyh ImageSelector): there is no selector screen here, so it starts the system image picker or camera for the caller's request code.
package com.yuyh.library.imgsel;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.yuyh.library.imgsel.common.ImageLoader;
import com.yuyh.library.imgsel.config.ISCameraConfig;
import com.yuyh.library.imgsel.config.ISListConfig;

/**
 * The result arrives in the source's onActivityResult as the system apps return it: the picked
 * image as {@code data.getData()} (several as {@code getClipData()}), a camera thumbnail as the
 * "data" extra. Crop, the maximum count and the selector's colours and texts are not applied.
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
     * Starts the system picker for images ({@code Intent.ACTION_GET_CONTENT}, type image/*), allowing
     * several when {@code multiSelect}; with {@code needCamera} the camera is offered beside it.
     * {@code source} is the Activity or support Fragment that receives the result.
     */
    public void toListActivity(Object source, ISListConfig config, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if (config != null && config.multiSelect) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = pick;
        if (config != null && config.needCamera) {
            intent = Intent.createChooser(pick, config.title);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startForResult(source, intent, requestCode);
    }

    /** Starts the system camera ({@code MediaStore.ACTION_IMAGE_CAPTURE}). */
    public void toCameraActivity(Object source, ISCameraConfig config, int requestCode) {
        startForResult(source, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    private static void startForResult(Object source, Intent intent, int requestCode) {
        if (source instanceof Activity) {
            ((Activity) source).startActivityForResult(intent, requestCode);
        } else if (source instanceof Fragment) {
            ((Fragment) source).startActivityForResult(intent, requestCode);
        } else {
            throw new IllegalArgumentException("source must be an Activity or a support Fragment: " + source);
        }
    }
}
