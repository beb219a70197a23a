package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavia.mobile.R;

import java.io.ByteArrayOutputStream;

/**
 * Toasts, the shared progress dialog, status bar colours and small view helpers.
 */
public class ToastUtil {

    // Dims a view while it is pressed. It returns false, so clicks still reach the view.
    public static final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1.0f);
                    break;
            }
            return false;
        }
    };
    public static final View.OnTouchListener TOUCH_LISTENER = touchListener;
    public static final View.OnTouchListener pressListener = touchListener;
    public static final View.OnTouchListener pressEffectListener = touchListener;
    public static final View.OnTouchListener pressTouchListener = touchListener;

    public static ProgressDialog progressDialog;

    // ---- toasts ----

    /**
     * Shows a short toast. Calls from a background thread are moved to the main thread.
     */
    public static void show(final Context context, final String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(context, message);
                }
            });
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        show(context, message);
    }

    public static void showText(Context context, String message) {
        show(context, message);
    }

    public static void showMessage(Context context, String message) {
        show(context, message);
    }

    public static void showRes(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showToast(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showResMessage(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showResource(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showStringRes(Context context, int resId) {
        showRes(context, resId);
    }

    public static void showTextRes(Context context, int resId) {
        showRes(context, resId);
    }

    // ---- progress dialog ----

    /**
     * Shows the shared progress dialog. The message is set when the dialog is built; an empty
     * message shows nothing.
     */
    public static void showProgress(Context context, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (progressDialog != null && progressDialog.getContext() instanceof ContextWrapper
                && ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
            dismissProgress();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(message);
        }
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    public static void showLoading(Context context) {
        showProgress(context, context.getString(R.string.loading));
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }
        }
    }

    // ---- status bar ----

    /**
     * Colours the status bar, e.g. "#FFFFFF". darkIcons draws dark icons and text for a light
     * bar. An empty colour makes the bar black.
     */
    public static void setStatusBarColor(Activity activity, String color, boolean darkIcons) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(TextUtils.isEmpty(color) ? Color.BLACK : Color.parseColor(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static void setStatusBar(Activity activity, String color, boolean darkIcons) {
        setStatusBarColor(activity, color, darkIcons);
    }

    public static void setStatusBar(Fragment fragment, String color, boolean darkIcons) {
        setStatusBarColor(fragment.getActivity(), color, darkIcons);
    }

    /**
     * The status bar setting of the video screens: a black bar with light icons.
     */
    public static void showNotice(Activity activity, String color, boolean darkIcons) {
        setStatusBarColor(activity, color, darkIcons);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    // ---- window ----

    /**
     * Dims (below 1) or restores (1) the window behind a popup. The context must be an Activity.
     */
    public static void setBackgroundAlpha(float alpha, Context context) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = alpha;
        window.setAttributes(lp);
    }

    public static void setWindowAlpha(float alpha, Context context) {
        setBackgroundAlpha(alpha, context);
    }

    // ---- view sizes ----

    /**
     * Makes the view 1/columns of the screen width wide and ratio times its width high, e.g.
     * (2, 0.75) gives half the screen wide and three quarters of that high.
     */
    public static void setRatio(Context context, View view, int columns, double ratio) {
        int width = context.getResources().getDisplayMetrics().widthPixels / columns;
        int height = (int) (width * ratio);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setAspectRatio(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void setImageSize(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void setViewSize(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void setViewRatio(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void setBannerRatio(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void loadRatioImage(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    public static void resizeView(Context context, View view, int columns, double ratio) {
        setRatio(context, view, columns, ratio);
    }

    // ---- text ----

    /**
     * Underlines the text of a link-like TextView.
     */
    public static void underline(TextView textView) {
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        textView.invalidate();
    }

    public static void setUnderline(TextView textView) {
        underline(textView);
    }

    public static void underlineText(TextView textView) {
        underline(textView);
    }

    public static void applyStyle(TextView textView) {
        underline(textView);
    }

    public static void applyTextStyle(TextView textView) {
        underline(textView);
    }

    public static void applyButtonStyle(TextView textView) {
        underline(textView);
    }

    public static void applyTypeface(TextView textView) {
        underline(textView);
    }

    public static void applyTopicStyle(TextView textView) {
        underline(textView);
    }

    public static void styleButton(TextView textView) {
        underline(textView);
    }

    public static void setupTextView(TextView textView) {
        underline(textView);
    }

    public static void highlight(TextView textView) {
        underline(textView);
    }

    public static void hide(TextView textView) {
        underline(textView);
    }

    // ---- bitmaps ----

    /**
     * PNG bytes of the bitmap, for share thumbnails. recycle frees the bitmap afterwards.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
        }
        return result;
    }
}
