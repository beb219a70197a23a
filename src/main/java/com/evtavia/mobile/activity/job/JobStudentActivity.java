/*
 * Shows a QR code image and a vertical list of pictures loaded from the job/student endpoint, and
 * lets the user save the QR image and jump to WeChat's scanner. loadData() runs on create and on
 * each pull-to-refresh; its response sets weixinUrl, which the download button reads later, and
 * refills imageUrls for a new recycler adapter. downloadImage() saves the original-size image to
 * the cache folder through FileDownloader, then launches WeChat and opens the saved file. The
 * consult button shows an assistant dialog with a fixed message.
 */
package com.evtavia.mobile.activity.job;

import android.support.annotation.NonNull;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.activity.MainActivity2;
import app.adapter.PicListAdapter;
import app.adapter.PicRecyclerAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.FileOpener;
import app.state.AppConfig;
import app.ui.dialog.AssistantDialog;
import app.util.ImageUrls;
import app.util.PermissionUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobStudentActivity extends MainActivity2 implements View.OnClickListener {

	public ImageView qrCodeImage;
	public Context context;
	public ExpandableHeightListView tagList;
	public PicListAdapter imageAdapter;
	/**
	 * Set only by a successful loadData(); downloadImage() takes the file extension from it and
	 * fetches its original-size form.
	 */
	public String weixinUrl = "";
	/**
	 * Cleared and refilled on each successful load, and handed to a new PicRecyclerAdapter each
	 * time.
	 */
	public List<String> imageUrls = new ArrayList<String>();
	public NestedScrollView scrollWrap;
	public RefreshLayout refreshLayout;
	public RecyclerView imageList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_student);
		// initViews() has to run first, because loadData()'s callbacks use context, qrCodeImage,
		// imageList and refreshLayout.
		initViews();
		loadData();
	}

	private void initViews() {
		context = this;
		qrCodeImage = (ImageView) findViewById(R.id.iv_img);
		findViewById(R.id.btn_download).setOnClickListener(this);
		scrollWrap = (NestedScrollView) findViewById(R.id.scroll_wrap);
		scrollWrap.setNestedScrollingEnabled(true);

		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setEnableRefresh(true);
		// With load-more turned off, the refresh layout offers only pull-to-refresh.
		refreshLayout.setEnableLoadMore(false);
		findViewById(R.id.btn_consult).setOnClickListener(this);

		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
			}

			@Override
			public void onRefresh(@NonNull RefreshLayout refreshlayout) {
				// Only onRefresh() reloads; onLoadMore() is left empty.
				loadData();
			}
		});

		imageList = (RecyclerView) findViewById(R.id.recyclerView);

		// The recycler gets its layout manager here but has no adapter until the first successful
		// load sets one.
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		imageList.setLayoutManager(layoutManager);
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		if (vid == R.id.btn_download) {
			downloadImage();
		} else if (vid == R.id.btn_consult) {
			new AssistantDialog(this, "请在微信联系您的专属职场经纪人，咨询学生工岗位详情以及入职流程").show();
		}
	}

	private void downloadImage() {
		// The progress shown here is closed on the early return, on completion and on error; the
		// other listener callbacks leave it open.
		showProgress("下载中......");
		String[] strs = weixinUrl.split("\\.");
		// The extension is the text after the last dot, and the current millis keeps each file
		// new. For example, "qr.png" gives cachePath/<millis>.png. A URL without a dot shows a
		// toast and stops here.
		if (strs.length < 2) {
			ToastUtil.show(context, "下载失败~");
			dismissProgress();
			return;
		}
		final String filePath = AppConfig.cachePath + "/" + System.currentTimeMillis() + "." + strs[strs.length - 1];
		FileDownloader downloader = FileDownloader.getImpl();
		// The full-size URL from ImageUrls.originUrl() is what gets downloaded, while the screen
		// shows the small thumbnail.
		BaseDownloadTask task = downloader.create(ImageUrls.originUrl(weixinUrl)).setPath(filePath)
				.setListener(new FileDownloadListener() {
					@Override
					public void blockComplete(BaseDownloadTask task) {
					}

					@Override
					public void completed(BaseDownloadTask task) {
						// On completion WeChat is launched first, then the saved file is opened,
						// then the progress closes.
						openWeChat();
						FileOpener.open(context, filePath);
						dismissProgress();
					}

					@Override
					public void connected(BaseDownloadTask task, String savePath, boolean isRange, int preBytes,
							int totalBytes) {

					}

					@Override
					public void paused(BaseDownloadTask task, int preBytes, int totalBytes) {
					}

					@Override
					public void error(BaseDownloadTask task, Throwable e) {
						// A download error only toasts and closes the progress; neither WeChat nor
						// the file is opened.
						ToastUtil.show(context, "下载失败~");
						dismissProgress();
					}

					@Override
					public void pending(BaseDownloadTask task, int preBytes, int totalBytes) {

					}

					@Override
					public void retry(BaseDownloadTask task, Throwable e, int realCause, int retryingTimes) {
					}

					@Override
					public void warn(BaseDownloadTask task) {
					}

					@Override
					public void progress(BaseDownloadTask task, int preBytes, int totalBytes) {

					}
				});
		task.start();
	}

	private void openWeChat() {
		try {
			// 跳转微信扫一扫
			Intent intent = new Intent("android.intent.action.MAIN");
			// An explicit component targets WeChat's LauncherUI with the scanner-shortcut extra
			// set, and NEW_TASK starts it in its own task.
			ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
			intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cn);
			startActivity(intent);
			// The toast appears only once startActivity() returns; if WeChat isn't installed, the
			// ActivityNotFoundException is swallowed and no message is shown.
			ToastUtil.show(context, "已跳转至微信扫一扫");
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Only request code 1006 is handled: a grant retries downloadImage(), and a denial shows a
		// toast saying storage permission is needed.
		if (requestCode == 1006) {
			if (PermissionUtils.isGranted(grantResults)) {
				downloadImage();
			} else {
				ToastUtil.show(context, "下载图片需要手机存储权限");
			}
		}
	}

	private void loadData() {
		showLoading();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		new ApiClient(context).postUrl(dataMap, "https://www.service.example/API/index.php?r=job/student",
				new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, msg);
						dismissProgress();
						refreshLayout.finishRefresh();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject result = new JSONObject(response);
							// A code other than 1000 changes nothing and shows no message, so the
							// QR image and list keep their last content.
							if (1000 == result.getInt("return_code")) {
								JSONObject data = new JSONObject(result.getString("data"));
								weixinUrl = data.getString("weixin_url");
								Glide.with(context)
										.load(ImageUrls.smallThumbUrl(weixinUrl))
										.into(qrCodeImage);
								imageUrls.clear();
								// Each element is cast to String, and a non-string element throws,
								// which the catch turns into a failure toast.
								JSONArray urls = data.getJSONArray("img_list");
								for (int i = 0; i < urls.length(); i++) {
									imageUrls.add((String) urls.get(i));
								}
								// A fresh adapter is set on each load rather than notifying the
								// old one.
								imageList.setAdapter(new PicRecyclerAdapter(context, imageUrls));
							}
						} catch (Exception e) {
							ToastUtil.show(context, "加载失败~");
						}
						// These two calls run after success, a non-1000 code and a parse error
						// alike, just as onFailure() makes them.
						dismissProgress();
						refreshLayout.finishRefresh();
					}
				});
			}
		});
	}

}
