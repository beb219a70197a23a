/*
 * Shows a dialog with a QR image from the server and lets the user open an external app or
 * download the image. The constructor binds the views and starts loadAgentInfo at once. On
 * return_code 1000, loadAgentInfo stores qrUrl and loads a thumbnail into imageView. A download
 * needs that qrUrl. When it completes, it opens the external app's scanner entry, opens the saved
 * file, closes the progress dialog and reports the click. progressDialog is created lazily by
 * showProgress and cleared by dismissProgress.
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
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.view.AgentCardView;

import java.util.HashMap;

import org.json.JSONObject;

public class AssistantDialog extends Dialog {

    public Context context;
    public View contentView;
    public TextView titleText, descriptionText, jumpButton, downloadButton;
    public ImageView imageView;
    public AgentCardView agentCard;
    /**
     * The constructor overwrites this default. A null argument makes initViews throw when it calls
     * equals.
     */
    public String description = "";
    /**
     * Stays null until loadAgentInfo succeeds, and downloadQrImage returns at once while it is
     * null.
     */
    public String qrUrl;
    public ProgressDialog progressDialog = null;

    public AssistantDialog(Context context, String description) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.description = description;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_assistant, null);
        initViews();
        // Runs after initViews because its callback writes into imageView.
        loadAgentInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    /**
     * Starts the external app's launcher activity by explicit component in a new task. If no
     * activity matches, ActivityNotFoundException is caught and the dialog still closes.
     */
    private void jumpToWechat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

        dismiss();
    }

    private void jumpToWechatScan() {
        try {
            // 通过包名和Launcher入口，直接跳转到二维码扫描界面
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(comp);
            context.startActivity(intent);
            // Reached only if startActivity did not throw; the dismiss below runs in both cases.
            ToastUtil.show(context, "已跳转至微信扫一扫");
        } catch (ActivityNotFoundException e) {
        }

        dismiss();
    }

    /**
     * Posts with no parameters. Both callbacks cast context to Activity to reach the UI thread, so
     * the dialog must be built with an Activity context.
     */
    private void loadAgentInfo() {
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.service.example/API/index.php?r=job/agent";
        ApiClient client = new ApiClient(context);
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("return_code");
                            // Any other return_code leaves qrUrl null and the image empty, and so
                            // does data without weixin_url. Parse errors are swallowed.
                            if (code == 1000) {
                                JSONObject object = new JSONObject(jsonObject.getString("data"));

                                qrUrl = object.getString("weixin_url");
                                // The thumbnail URL comes from qrUrl for display only;
                                // downloadQrImage uses ImageUrls.originUrl on the same value.
                                com.bumptech.glide.Glide.with(context)
                                        .load(ImageUrls.smallThumbUrl(qrUrl))
                                        .into(imageView);
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String msg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                    }
                });
            }
        });
    }

    private void initViews() {
        imageView = (ImageView) contentView.findViewById(R.id.iv_img);
        descriptionText = (TextView) contentView.findViewById(R.id.tv_description);
        jumpButton = (TextView) contentView.findViewById(R.id.btn_jump);
        downloadButton = (TextView) contentView.findViewById(R.id.btn_download);
        titleText = (TextView) contentView.findViewById(R.id.tv_title);
        agentCard = (AgentCardView) contentView.findViewById(R.id.ll_agent);
        // Any data reported by the agent card closes this dialog, and the data itself is ignored.
        agentCard.setListener(new DataCallback() {
            @Override
            public void onData(Object data) {
                dismiss();
            }
        });

        jumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToWechat();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloadQrImage();
            }
        });

        // Only a non-empty description makes the text view visible. An empty one leaves the
        // layout's visibility as it is.
        if (!description.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
        }
    }

    /**
     * This method and setMessage both write titleText. initViews must have run first, and the
     * constructor guarantees that.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        titleText.setText(message);
    }

    private void downloadQrImage() {
        if (qrUrl == null) {
            return;
        }
        // The progress dialog opens before the download and is closed only from the error or
        // completed callbacks.
        showProgress("下载中......");
        // The extension is the last dot-separated piece of qrUrl. For example, "qr/abc.png"
        // gives "png", and fileName becomes cachePath + "/1700000000000.png".
        String suffix[] = qrUrl.split("\\.");
        final String fileName = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + suffix[suffix.length - 1];
        // Downloads the full-size image from ImageUrls.originUrl(qrUrl) to fileName, and start()
        // begins the task.
        com.liulishuo.filedownloader.FileDownloader
                .getImpl()
                .create(ImageUrls.originUrl(qrUrl))
                .setPath(fileName)
                .setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
                    @Override
                    public void blockComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean resumed, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void retry(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable error, int soFarBytes, int totalBytes) {

                    }

                    // Only error() and completed(task) below act; the other callbacks are empty.
                    // Here the failure toast is shown and the progress dialog is closed.
                    @Override
                    public void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable error) {
                        ToastUtil.show(context, "下载失败~");
                        dismissProgress();
                    }

                    @Override
                    public void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {

                    }

                    @Override
                    public void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // This order closes this dialog first, then opens the saved file, then
                        // closes the progress dialog. The click is reported last.
                        jumpToWechatScan();
                        FileOpener.open(context, fileName);
                        dismissProgress();
                        reportClick();
                    }
                })
                .start();
    }

    /**
     * Posts an empty parameter map. Both callbacks are empty, so the user never sees the outcome
     * of the report.
     */
    private void reportClick() {
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.service.example/API/index.php?r=job/agentClick";
        ApiClient client = new ApiClient(context);
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String errorCode, final String msg) {
            }
        });
    }

    /**
     * The field is cleared in finally even if dismiss throws, so the next showProgress builds a
     * fresh dialog.
     */
    public void dismissProgress() {
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                this.progressDialog = null;
            }
        }
    }

    /**
     * Shows the progress dialog with the loading string resource.
     */
    public void showLoading() {
        this.showProgress(context.getResources().getString(R.string.loading));
    }

    /**
     * A null or empty title shows nothing. The message is set only when a new dialog is created.
     * If one exists, for example after showLoading, it is shown again with its first message.
     * Exceptions from show are swallowed.
     */
    public void showProgress(String title) {
        if (!TextUtils.isEmpty(title)) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                this.progressDialog.setMessage(title);
            }

            try {
                this.progressDialog.show();
            } catch (final Exception e) {
                // Do nothing.
            }
        }
    }
}
