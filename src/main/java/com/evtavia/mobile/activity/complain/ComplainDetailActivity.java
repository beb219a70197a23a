/*
 * Shows one complaint, fetched by the id passed in the "complain_id" extra, and lets the user
 * report it. onCreate binds the views and then calls loadDetail. loadDetail posts the id and
 * parses the reply on the UI thread into the complain field and the pictures list, then hands them
 * to showDetail and a picture adapter. Pulling up from the end repeats the same load. The more
 * icon opens a one-item menu whose item opens a text dialog, and confirming that dialog passes the
 * text to sendReport, which posts it with the same id and toasts the server's reply.
 */
package com.evtavia.mobile.activity.complain;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PicListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpComplain;
import com.evtavia.mobile.bean.NodeFile;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//曝光详情
public class ComplainDetailActivity extends MainActivity2 implements View.OnClickListener{
	public TextView titleView;
	public TextView contentView;
	public TextView companyView;
	public TextView numberView;
	public TextView weixinView;
	public LinearLayout companyLayout;
	public LinearLayout numberLayout;
	public LinearLayout weixinLayout;
	public ExpandableHeightListView pictureListView;
	
	public PullToRefreshScrollView refreshScrollView;
	
	public Context context;
	
	public PicListAdapter pictureAdapter;
	
	/**
	 * Backing list for the picture adapter; it is cleared and refilled only when a load returns at
	 * least one picture, so an empty picture list on reload leaves the earlier pictures in place.
	 */
	public List<NodeFile> pictures = new ArrayList<>();
	
	/**
	 * Read once in initViews; when the extra is absent it is 0, and that 0 is still sent in both
	 * the detail and the report request.
	 */
	public int complainId;
	
	/**
	 * Set by each successful load and read by showDetail; it stays null until the first load
	 * succeeds.
	 */
	public CpComplain complain;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_detail);
		// initViews must run before loadDetail, since the request uses context and complainId and
		// its callbacks call refreshScrollView.onRefreshComplete.
		initViews();
		loadDetail();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		context = this;
		complainId = getIntent().getIntExtra("complain_id", 0);
		AppSettings.init(context);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		
		companyView = (TextView) findViewById(R.id.tv_company);
		numberView = (TextView) findViewById(R.id.tv_number);
		weixinView = (TextView) findViewById(R.id.tv_weixin);
		
		companyLayout = (LinearLayout) findViewById(R.id.rl_company);
		numberLayout = (LinearLayout) findViewById(R.id.rl_number);
		weixinLayout = (LinearLayout) findViewById(R.id.rl_weixin);
		
		findViewById(R.id.iv_more).setOnClickListener(this);
		
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Only the pull from the end is enabled, and it reloads the whole detail rather than
		// fetching a further page.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadDetail();
			}
		});
		
		pictureListView = (ExpandableHeightListView) findViewById(R.id.lv_picture);
		pictureListView.setExpanded(true);
	}
	
	//展示投诉内容
	private void showDetail() {
		titleView.setText(complain.getTitle());
		contentView.setText(complain.getContent());
		
		// Each contact row is made visible only when its value is non-empty; nothing here sets a
		// row back to hidden on a later reload.
		if(!TextUtils.isEmpty(complain.getTo_company())) {
			companyLayout.setVisibility(View.VISIBLE);
			companyView.setText(complain.getTo_company());
		}
		if(!TextUtils.isEmpty(complain.getTo_number())) {
			numberLayout.setVisibility(View.VISIBLE);
			numberView.setText(complain.getTo_number());
		}
		if(!TextUtils.isEmpty(complain.getTo_weixin())) {
			weixinLayout.setVisibility(View.VISIBLE);
			weixinView.setText(complain.getTo_weixin());
		}
	}
	
	//弹出举报对话框
	private void createReportDialog() {
		EditTextDialog etDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
			@Override
			public void onConfirm(String content) {
				sendReport(content);
			}

			@Override
			public void onCancel() {
			}
		});
		etDialog.setTitleText("投诉此条信息", View.VISIBLE);
		etDialog.setLineCount(5);
		etDialog.show();
	}
	
	//获取曝光详情
	private void loadDetail() {
		HashMap<String, String> params = new HashMap<>();
		params.put("complain_id", complainId+"");
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/detail", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jo = new JSONObject(response);
							// 1000 is the only code treated as success; any other code toasts the
							// server's return_info and leaves the shown content unchanged.
							switch (jo.getInt("return_code")) {
							case 1000:
								JSONObject dataJo = new JSONObject(jo.getString("data"));
								complain = JsonUtils.parseObject(dataJo.getString("complain_info"), new CpComplain());
								List<NodeFile> list = JsonUtils.parseList(dataJo.getString("pic_list"), new NodeFile());
								// A null or empty picture list skips this block and keeps the
								// earlier pictures; a non-empty one replaces them, and a new
								// adapter is attached on each such load.
								if(list != null && list.size() > 0) {
									pictures.clear();
									pictures.addAll(list);
									pictureAdapter = new PicListAdapter(pictures, context);
									pictureListView.setAdapter(pictureAdapter);
								}
								showDetail();
								break;
							default:
								ToastUtil.showToast(context, jo.getString("return_info"));
								break;
							}
						} catch (Exception e) {
							// Any exception while parsing or showing, such as a missing key, ends
							// here with a generic message; the refresh indicator below is closed
							// on both paths.
							ToastUtil.showToast(context, "数据解析失败");
						}
						refreshScrollView.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshScrollView.onRefreshComplete();
					}
				});
			}
		});
	}
	
	//投诉本条信息
	private void sendReport(String reportContent) {
		// Empty report text is rejected locally with a toast, and no request is made.
		if(StringUtils.isEmpty(reportContent)) {
			ToastUtil.showToast(context, "您没有填写内容");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("complain_id", complainId+"");
		params.put("content", reportContent+"");
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/report", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jo = new JSONObject(response);
							// The server's return_info is shown whatever return_code came with it,
							// so this code gives the same treatment to acceptance and refusal.
							ToastUtil.showToast(context, jo.getString("return_info"));
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_more: {
			// The data passed back by the menu is not checked; any selection opens the report
			// dialog, and its confirm sends the entered text to sendReport.
			OptionDialog.showOneItemMoreDialog(context, "投诉此条信息", new DataCallback() {
				@Override
				public void onData(Object data) {
					createReportDialog();
				}
			}).show();
			break;
		}
		default:
			break;
		}
	}
}
