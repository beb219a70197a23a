/*
 * Shows a dialog that fetches a QR image address from a settings endpoint, displays a thumbnail of
 * it, and offers two actions: open the com.tencent.mm launcher, or download the full image and
 * then open that app's scanner. The fetch starts in the constructor, and its callback stores the
 * address in weixinUrl; the download button does nothing until that field is set. When the
 * download completes, it opens the scanner, opens the saved file, clears the progress dialog and
 * posts a click report.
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

import com.evtavia.mobile.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.util.ImageUrls;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

public class CooperateDialog extends Dialog {

	public ImageView qrImage;
	public TextView descriptionView;
	public TextView jumpButton;
	public TextView downloadButton;
	public View contentView;
	public Context context;
	public String message = "";

	public String weixinUrl;

	/**
	 * The context must be an Activity because the network callbacks cast it to post to the UI
	 * thread, and message must not be null, since initViews calls equals on it.
	 */
	public CooperateDialog(Context context, String message) {

		super(context, R.style.CustomDialog);
		this.context = context;
		this.message = message;
		// The views are inflated and bound before the request starts, so qrImage already exists
		// when the response callback loads into it.
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_cooperate, null);
		initViews();

		loadCooperateInfo();
	}

	private void openWeChat() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// FLAG_ACTIVITY_NEW_TASK puts the other app in its own task rather than on this app's
			// back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
		// This runs whether or not the launch worked, because a missing app only throws
		// ActivityNotFoundException, which is caught.
		dismiss();
	}

	private void openWeChatScan() {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			// Launches WeChat straight into its scanner
			intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			context.startActivity(intent);
			ToastUtil.show(context, "已跳转至微信扫一扫");
		} catch (ActivityNotFoundException e) {
		}
		dismiss();
	}
	
	private void loadCooperateInfo() {

		Map<String, String> params = new HashMap<>();
	
		// The request has no parameters; only the response decides what is shown.
		String url = "https://www.app.example/API/index.php?r=setting/cooperate";
		ApiClient client = new ApiClient(context);
		client.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onSuccess(final String json) {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {

							JSONObject jo = new JSONObject(json);
							
							int returnCode = jo.getInt("return_code");
							
							// Only return code 1000 sets weixinUrl. Any other code, a missing key
							// or bad JSON is dropped by the catch and leaves the field null, so
							// the download button stays inert.
							if (returnCode == 1000) {
								
								// The "data" field is read as a string and parsed a second time as
								// its own JSON object.
								JSONObject data = new JSONObject(jo.getString("data"));
								weixinUrl = data.getString("weixin_url");
								
								// The preview loads the small-thumbnail form of the address, while
								// the download uses the origin form.
								Glide.with(context).load(ImageUrls.smallThumbUrl(weixinUrl)).into(qrImage);
							} 

						} catch (Exception e) {
						}
					}
				});

			}

			@Override
			public void onFailure(String code, final String error) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {

						ToastUtil.show(context, error);
					}
				});
			}
		});
	}

	private void initViews() {

		qrImage = (ImageView) contentView.findViewById(R.id.iv_img);
		descriptionView = (TextView) contentView.findViewById(R.id.tv_description);

		jumpButton = (TextView) contentView.findViewById(R.id.btn_jump);
		downloadButton = (TextView) contentView.findViewById(R.id.btn_download);

		jumpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openWeChat();
			}
		});

		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadQrImage();
			}
		});
		
		// An empty message leaves the description at its layout visibility.
		if (!message.equals("")) {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(message);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(contentView);
	}
	
	private void downloadQrImage() {
		
		// A tap before a successful fetch returns here, so no progress dialog is shown.
		if (weixinUrl == null) {
			return;
		}
		showProgress("下载中......");
		// File is saved as <timestamp>.<part of the url after its last dot, path separators replaced>
		String ss[] = weixinUrl.split("\\."); 
		// For example "img/qr.png" gives "png"; "a.b/c.png" gives "png"; a url with no dot gives none.
		String extension = ss.length < 2 ? "" : "." + ss[ss.length - 1].replace('/', '_').replace('\\', '_');
		final String savePath = AppConfig.DOWNLOAD_DIR + "/" + System.currentTimeMillis() + extension;
		
		// The listener overrides every callback, but only completed and error act.
		FileDownloader.getImpl().create(ImageUrls.originUrl(weixinUrl)).setPath(savePath).setListener(new FileDownloadListener() {
			@Override
			public void blockComplete(BaseDownloadTask downloadTask) {

			}

			@Override
			public void pending(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes) {

			}

			@Override
			public void paused(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes) {

			}

			@Override
			public void progress(BaseDownloadTask downloadTask, int soFarBytes, int totalBytes) {

			}

			@Override
			public void warn(BaseDownloadTask downloadTask) {

			}

			@Override
			public void completed(BaseDownloadTask downloadTask) {

				// openWeChatScan dismisses this dialog first. The progress dialog is a separate
				// window, so it stays up until hideProgress runs two steps later.
				openWeChatScan();
				
				FileOpener.open(context, savePath);
				
				hideProgress();
				
				// The report is sent only after a successful download, not when the jump button is
				// tapped.
				reportClick();
			}

			@Override
			public void connected(BaseDownloadTask downloadTask, String path, boolean isChunkedTransfer,
					int totalLength, int soFarBytes) {

			}

			@Override
			public void retry(BaseDownloadTask downloadTask, Throwable e, int soFarBytes, int totalBytes) {

			}

			@Override
			public void error(BaseDownloadTask downloadTask, Throwable e) {
				ToastUtil.show(context, "下载失败~");
				// A failed download shows a toast and clears the progress dialog, but it does not
				// dismiss this dialog or report a click.
				hideProgress();
			}
		}).start();
	}
	
	private void reportClick() {
		Map<String, String> params = new HashMap<>();

		String url = "https://www.app.example/API/index.php?r=job/agentClick";

		ApiClient client = new ApiClient(context);

		// The callback ignores both results, so the report is fire-and-forget.
		client.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(String code, String error) {
			}
		});
	}

	/**
	 * Non-null only while a progress dialog is live; hideProgress resets it to null.
	 */
	public ProgressDialog progressDialog = null;

	/**
	 * A null or empty msg shows nothing. The message is set only when the dialog is created, so a
	 * second call before hideProgress re-shows the first text. For example, showing "A" and then
	 * "B" still displays "A".
	 */
	public void showProgress(String msg) {
		if (!TextUtils.isEmpty(msg)) {

			if (progressDialog == null) {
				progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
				progressDialog.setMessage(msg);
			}

			try {
				// Exceptions from show are caught and ignored, so a failed show does not reach the
				// caller.
				progressDialog.show();
			} catch (Exception e) {
			}
		}
	}

	public void showLoading() {
		showProgress(context.getResources().getString(R.string.loading));
	}

	public void hideProgress() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			} finally {
				// Clearing the field in finally means the next showProgress builds a new dialog
				// with its own message, even if dismiss threw.
				progressDialog = null;
			}
		}
	}
}
