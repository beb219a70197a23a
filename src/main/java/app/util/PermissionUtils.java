/*
 * Tells whether runtime permissions and notification posting are allowed. On M and above, each
 * has...Permission method checks one manifest permission through PermissionChecker. Below M they
 * report true, since permissions there are granted at install. isNotificationEnabled reaches a
 * hidden AppOpsManager method by reflection. isGranted reads the first entry of a permission
 * result array. The REQUEST_* constants are request codes for callers to pass and match, and
 * nothing in this class reads them.
 */
package app.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 权限相关的工具类
 */
public class PermissionUtils {

    /**
     * Codes 1001 to 1006 are distinct so a result callback can tell requests apart.
     * REQUEST_RECORD_AUDIO and REQUEST_MICROPHONE differ even though both checks below test
     * RECORD_AUDIO.
     */
    public static final int REQUEST_RECORD_AUDIO = 1001;
    public static final int REQUEST_CAMERA = 1002;
    public static final int REQUEST_LOCATION = 1003;
    public static final int REQUEST_MICROPHONE = 1004;
    public static final int REQUEST_PHONE_STATE = 1005;
    public static final int REQUEST_STORAGE = 1006;

    /**
     * 是否有录音权限
     */
    public static boolean hasAudioPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasCameraPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only ACCESS_COARSE_LOCATION is checked.
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasMicrophonePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Tests the same permission as hasAudioPermission, so both methods always agree.
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the write permission is checked; read storage is not tested separately.
            int hasPermission = android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return hasPermission == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Reflection names: the hidden method checkOpNoThrow(int, int, String) and the static int
     * field OP_POST_NOTIFICATION, both on AppOpsManager.
     */
    public static final String CHECK_OP_NO_THROW_NAME = "checkOpNoThrow";
    public static final String OP_POST_NOTIFICATION_NAME = "OP_POST_NOTIFICATION";

    /**
     * 判断Notification是否打开
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7.0 及以上直接返回 true
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The op code is read from the static field, where the argument to get is ignored.
            // checkOpNoThrow is then invoked with that op, this app's uid and package name. Only
            // MODE_ALLOWED counts as enabled.
            AppOpsManager mAppOps = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW_NAME,
                        Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION_NAME);

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException | RuntimeException e) {
                // Any reflection or invocation failure reports notifications as enabled, as does
                // every release below KITKAT.
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 判断申请权限是否被接受
     */
    public static boolean isGranted(int[] grantResult) {
        // Only the first result is read, so for a multi-permission request true means just the
        // first permission was granted. An empty array, as when the request is interrupted, gives
        // false.
        return grantResult.length != 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED;
    }

}
