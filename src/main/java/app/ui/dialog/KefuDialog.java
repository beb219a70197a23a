/*
 * Shows a support contact QR code loaded from the server, with buttons to open an external chat
 * app or to download the image. The constructor binds the views and requests the QR image URL.
 * loadQrImage stores that URL in qrImageUrl and renders it through Glide as a small thumbnail. The
 * download button saves the full-size image into the app cache with FileDownloader while a
 * progress dialog is shown. On completion it launches the app's scan screen, opens the saved file
 * and closes the progress dialog. Network callbacks cast context to Activity, so the dialog needs
 * an Activity context.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

// 客服微信二维码对话框
public class KefuDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局

    public TextView jumpButton;
    public TextView downloadButton;
    public ImageView qrImage;
    public TextView hintView;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so at most one
     * progress dialog is held at a time.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Stays null until loadQrImage succeeds; downloadQrImage refuses to run while it is null.
     */
    public String qrImageUrl; // 二维码远程地址

    /**
     * 构造方法
     */
    public KefuDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_kefu, null);

        // 初始化界面并加载数据
        initViews();
        loadQrImage();
    }

    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        qrImage = (ImageView)rootView.findViewById(R.id.iv_img);
        jumpButton = (TextView)rootView.findViewById(R.id.btn_jump);
        downloadButton = (TextView)rootView.findViewById(R.id.btn_download);
        hintView = (TextView)rootView.findViewById(R.id.tv_hint);


        // 点击跳转微信
        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onJumpClick(KefuDialog.this);
            }
        });

        // 点击下载二维码
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(KefuDialog.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    public static void onJumpClick(KefuDialog dialog) {
        dialog.jumpToWechat();
    }
    public static void onDownloadClick(KefuDialog dialog) {
        dialog.downloadQrImage();
    }
    // 跳转到微信扫一扫
    public static void onScanClick(KefuDialog dialog) {
        // Called by the download completion handler after the file has been saved.
        dialog.jumpToWechatScan();
    }


    // 跳转到微信
    private void jumpToWechat() {
        try
        {
            // Names the external app's launcher activity explicitly by package and class name; the
            // NEW_TASK flag makes it start in its own task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);

        } catch (ActivityNotFoundException ex){
            ToastUtil.show(context, "未安装微信");
        }
        // Runs whether or not the target app exists. ActivityNotFoundException is reported with
        // a toast.
        this.dismiss();
    }

    // 跳转到微信的扫一扫
    private void jumpToWechatScan() {
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            // This is the same launch as jumpToWechat plus one extra. The extra's key is read by
            // the target app, not by this code.
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
            // The toast appears only if startActivity did not throw. A missing app is ignored by
            // the empty catch, and the dialog is dismissed either way.
            ToastUtil.show(context, "已跳转至微信扫一扫");

        } catch (ActivityNotFoundException ex){ }
        this.dismiss();
    }

    // 加载微信二维码信息
    private void loadQrImage() {
        HashMap<String, String> param = new HashMap<>();
        ApiService apiService = new ApiClient(context);

        apiService.postUrl(param, "https://api.example/API/index.php?r=setting/weixinKefu", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errMsg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errMsg);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Other codes and any JSON error leave qrImageUrl null and the image
                            // empty, with no message.
                            if (jobj.getInt("return_code")==1000) {
                                JSONObject data = new JSONObject(jobj.getString("data"));
                                // Kept in the field for downloadQrImage, which builds the
                                // full-size URL from it; the dialog only displays the small
                                // thumbnail version.
                                qrImageUrl = data.getString("weixin_img");
                                com.bumptech.glide.Glide.with(context)
                                        .load(ImageUrls.smallThumbUrl(qrImageUrl))
                                        .into(qrImage);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * 设置提示内容
     */
    public void setHintText(String text) {
        hintView.setText(text);
    }


    /**
     * 显示【加载数据】进度
     */
    public void showLoading() {
        // Reads the loading string resource and passes it to showProgress.
        showProgress(context.getResources().getString(R.string.loading));
    }

    /**
     * 显示进度
     *
     * @param msg
     *            需要显示的消息
     */
    public void showProgress(String msg) {
        // A null or empty message shows nothing. If a progress dialog already exists, its message
        // is not changed and the same dialog is shown again.
        if (!TextUtils.isEmpty(msg)) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage(msg);
            }
            try {
                // show can throw when the window is no longer valid; the failure is ignored so the
                // caller continues.
                progressDialog.show();
            } catch (Exception e) {

            }

        }
    }

    // 下载二维码
    private void downloadQrImage() {
        if (qrImageUrl == null) {
            ToastUtil.show(context, "二维码尚未加载");
            return;
        }
        showProgress("下载中......");
        // The extension is the piece after the last dot of the last path segment, e.g. ".../qr.png"
        // gives "png".
        String name = qrImageUrl.substring(qrImageUrl.lastIndexOf('/') + 1);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        // The file name is the current time in milliseconds plus the extension, e.g.
        // "<cachePath>/<millis>.png". If the last segment has no dot, lastIndexOf gives -1 and ext
        // is the whole segment, so ".../qrcode" yields "<millis>.qrcode".
        final String path = AppConfig.cachePath + "/" + System.currentTimeMillis() + "."+ext;
        // Downloads from originUrl, not from the thumbnail URL used for display.
        com.liulishuo.filedownloader.FileDownloader.getImpl().create( ImageUrls.originUrl(qrImageUrl))
                .setPath(path)
                .setListener(new com.liulishuo.filedownloader.FileDownloadListener() {

                    // 下载失败
                    @Override
                    public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        // A failure only toasts and closes the progress dialog; this dialog stays
                        // open for another try.
                        ToastUtil.show( context,"下载失败~");
                        dismissProgress();
                    }

                    // 下载完成
                    @Override
                    public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // Order matters here: the scan launch runs first and dismisses this
                        // dialog, then the saved file is opened, then the progress dialog is
                        // closed.
                        KefuDialog.onScanClick(KefuDialog.this );

                        FileOpener.open(context,path);
                        dismissProgress();
                    }

                    @Override
                    public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                    }

                    @Override
                    public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {

                    }

                    @Override
                    public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

                    }
                })
                .start();
    }

    /**
     * 关闭进度对话框
     */
    public void dismissProgress() {
        // The field is cleared even if dismiss throws, so the next showProgress creates a new
        // dialog with the new message.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {

            } finally {
                progressDialog = null;
            }
        }
    }
}
