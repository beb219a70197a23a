/*
 * Starts camera capture and image selection. Results come back to the caller's onActivityResult
 * under REQUEST_CAMERA (1), REQUEST_GALLERY (2) or REQUEST_PICK_IMAGE (3). takePhoto writes the
 * shot to the shared static tempPhotoPath. newTempPhotoPath can point that path at a new
 * timestamped name and deleteTempPhoto removes the file, so callers must read the photo before
 * changing or deleting the path. The list pickers go through pickImageFixedSize or
 * pickImageWithCrop, which register a Glide loader with the imgsel library and launch its list
 * screen with a themed configuration.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.Toast;

import app.state.AppConfig;
import app.state.AppState;

import com.evtavia.mobile.R;

import java.io.File;

public class PhotoPicker {

    /**
     * REQUEST_CAMERA and REQUEST_GALLERY are not final, so the value they hold when the intent is
     * started is the code that reaches onActivityResult.
     */
    public static int REQUEST_CAMERA = 1;
    public static int REQUEST_GALLERY = 2;
    public static final int REQUEST_PICK_IMAGE = 3;
    /**
     * Computed once at class load from AppState.appContext, which must already be set by then. If
     * getExternalCacheDir returns null, concatenation makes the path "null/pic".
     */
    public static String picDir = AppState.appContext.getExternalCacheDir() + "/pic";
    public static String tempPhotoPath = picDir + "/temp_photo.jpg";//拍照临时文件路径


    /**
     * 拍照，结果在调用方 Activity 的 onActivityResult 中以 REQUEST_CAMERA 返回。
     */
    public static void takePhoto(final Context context) {
        // Appending "" turns a null state into the text "null", so equals cannot throw. Only
        // MEDIA_MOUNTED goes on to the camera; anything else shows a toast.
        String status = Environment.getExternalStorageState() + "";
        final Intent intent;
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(picDir);
            if (!dir.exists()) {
                // Creates picDir and any missing parents so the camera app has somewhere to write
                // tempPhotoPath.
                dir.mkdirs();
            }
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = new File(tempPhotoPath);

            //兼容Android 7.0 使用共享文件的形式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The content Uri uses the same package-name-plus-".fileprovider" authority as
                // Navigator.installApk, so both depend on one provider declaration.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }

            ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Toast.makeText(context, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    public static void newTempPhotoPath() {
        // The millisecond timestamp is joined directly to the file name, e.g.
        // ".../pic/123temp_photo.jpg", so the next takePhoto writes a fresh file instead of
        // overwriting.
        tempPhotoPath = picDir + "/" + System.currentTimeMillis() + "temp_photo.jpg";

    }

    /**
     * 打开图片选择。
     */
    public static void openImagePicker(Context context) {
        // Opens the library's camera screen without cropping. Its result comes back under
        // REQUEST_PICK_IMAGE, the same code as the list pickers, so a caller cannot tell them
        // apart by code alone.
        com.yuyh.library.imgsel.config.ISCameraConfig config = new com.yuyh.library.imgsel.config.ISCameraConfig.Builder()
                .needCrop(false)
                .build()
                ;

        com.yuyh.library.imgsel.ISNav.getInstance().toCameraActivity(context, config, REQUEST_PICK_IMAGE);

    }

    /**
     * 删除掉临时拍摄的位图，删除路径为tempPhotoPath定义的值。
     *
     */
    public static void deleteTempPhoto() {
        // Deletes whatever tempPhotoPath holds now, so after newTempPhotoPath an earlier temp file
        // is left on disk.
        File file = new File(tempPhotoPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 从本地相册获取图片
     */
    public static void pickFromGallery(Activity activity) {

        try {
            Intent intent;
            //1.1 获取图片
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            //1.2设置图片的类型
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppConfig.downloadPath)));
            activity.startActivityForResult(intent, REQUEST_GALLERY);
        } catch (Exception e) {
            // Any failure to start, such as no app handling the intent, shows a toast instead of
            // throwing to the caller.
            Toast.makeText(activity, "系统相册打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从本地获取单一图片，调用{@link #pickImageFixedSize(boolean, boolean, boolean, Context, int)} 方法
     *
     * @param effect 是否进行裁剪flag
     */
    public static void pickSingleImage(boolean effect, Context context) {
        // Single pick: the camera entry is shown, multi-select is off and the maximum is 1. It
        // crops at 1:1, 300 by 300, only when effect is true.
        pickImageFixedSize(effect, true, false, context, 1);
    }

    /**
     * 从本地获取图片,上层的调用者需要自行处理这一情况。根据调用{@link #pickImageFixedSize(boolean, boolean, boolean, Context, int)}
     *
     * @param effect       是否需要编辑
     * @param isSingleTake 是否是单个图片选择
     */
    public static void pickImage(final boolean effect, final boolean isSingleTake, final Context context) {
        // Same as pickSingleImage, except the camera entry follows isSingleTake instead of always
        // being shown.
        pickImageFixedSize(effect, isSingleTake, false, context, 1);
    }

    /**
     * 选取图片并且进行特殊宽高比进行裁剪
     */
    public static void pickImageCropped(Context context, int aspectRatioX, int aspectRatioY, int outputX, int outputY) {
        // Always crops, shows the camera entry and allows one image. The caller's aspect ratio and
        // output size go to cropSize.
        pickImageWithCrop(true, true, false, context, 1, aspectRatioX, aspectRatioY, outputX, outputY);
    }


    /**
     * 图片选择 自定义宽高
     * effect:是否需要编辑
     * isSingleTake:是否是单选
     */
    public static void pickImageWithCrop(boolean effect, final boolean isSingleTake,
                                         boolean multiResults, final Context context,
                                         int maxSize, final int aspectRatioX, final int aspectRatioY,
                                         final int outputX, final int outputY) {
        // Registers a Glide-based loader on the ISNav instance on every call, before the list
        // screen is launched, so thumbnails can be drawn.
        com.yuyh.library.imgsel.ISNav.getInstance().init(new com.yuyh.library.imgsel.common.ImageLoader() {
            @Override
            public void displayImage(Context context, String url, ImageView imageView) {
                com.bumptech.glide.Glide.with(context).load(url).into(imageView);
            }
        });

        // needCamera follows isSingleTake and needCrop follows effect. cropSize takes the aspect
        // ratio first and the output pixels second, e.g. 4, 3, 800, 600 for a 4:3 crop output at
        // 800 by 600.
        com.yuyh.library.imgsel.config.ISListConfig config = new com.yuyh.library.imgsel.config.ISListConfig.Builder()
                .multiSelect(false)
                .btnBgColor(context.getResources().getColor(R.color.main))
                .btnTextColor(context.getResources().getColor(R.color.white))
                .statusBarColor(context.getResources().getColor(R.color.main))
                .backResId(R.drawable.icon_go_back_gallery)
                .title("选取图片")
                .multiSelect(multiResults)
                .maxNum(maxSize)
                .titleColor(Color.WHITE)
                .titleBgColor(context.getResources().getColor(R.color.main))
                .needCamera(isSingleTake)
                .needCrop(effect)
                .cropSize(aspectRatioX, aspectRatioY, outputX, outputY)
                .btnText("确定")
                .rememberSelected(false)
                .build()
                ;
        com.yuyh.library.imgsel.ISNav.getInstance().toListActivity(context, config, REQUEST_PICK_IMAGE);
    }

    /**
     * 图片选择，裁剪比例固定为 1:1，输出 300*300
     *
     * @param maxSize      1
     */
    public static void pickImageFixedSize(final boolean effect, final boolean isSingleTake,
                                          boolean multiResults, final Context context, final int maxSize) {
        //设置图片加载
        com.yuyh.library.imgsel.ISNav.getInstance().init(new com.yuyh.library.imgsel.common.ImageLoader() {
            @Override
            public void displayImage(Context context, String url, ImageView imageView) {
                com.bumptech.glide.Glide.with(context).load(url).into(imageView);
            }
        });

        // Built the same way as in pickImageWithCrop; the only difference is cropSize, which is
        // fixed at 1, 1, 300, 300.
        com.yuyh.library.imgsel.config.ISListConfig config = new com.yuyh.library.imgsel.config.ISListConfig.Builder()
                .multiSelect(false)
                .btnBgColor(context.getResources().getColor(R.color.main))
                .btnTextColor(context.getResources().getColor(R.color.white))
                .statusBarColor(context.getResources().getColor(R.color.main))
                .backResId(R.drawable.icon_go_back_gallery)
                .title("选取图片")
                .multiSelect(multiResults)
                .maxNum(maxSize)
                .titleColor(Color.WHITE)
                .titleBgColor(context.getResources().getColor(R.color.main))
                .needCamera(isSingleTake)
                .needCrop(effect)
                .cropSize(1, 1, 300, 300)
                .btnText("确定")
                .rememberSelected(false)
                .build()
                ;
        com.yuyh.library.imgsel.ISNav.getInstance().toListActivity(context, config, REQUEST_PICK_IMAGE);
    }


}
