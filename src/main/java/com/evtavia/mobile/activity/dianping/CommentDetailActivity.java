/*
 * Shows one company score entry, identified by the comment_id intent extra. onCreate runs init()
 * before loadComment() because the request callback uses contentView and refreshView. loadComment
 * posts the id and parses comment_info into the comment field, and showComment formats its four
 * scores. A pull from the bottom runs the same request again.
 */
package com.evtavia.mobile.activity.dianping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyScore;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 评价详情
 */
public class CommentDetailActivity extends MainActivity2 implements View.OnClickListener {

	public Context context;
	public PullToRefreshScrollView refreshView;
	public TextView contentView;

	/**
	 * Read from the comment_id extra. It is 0 when the extra is absent, and that 0 is still sent.
	 */
	public int commentId;
	public CpCompanyScore comment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		init();
		loadComment();
	}

	private void init() {
		context = this;
		commentId = getIntent().getIntExtra("comment_id", 0);
		AppSettings.init(context);
		
		contentView = (TextView) findViewById(R.id.tv_content);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Only a pull-up reloads; there is no paging here, and each pull fetches the same entry
		// again.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadComment();
			}
		});
	}

	private void loadComment() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("comment_id", "" + commentId);
		ApiClient request = new ApiClient(context);
		request.postUrl(params, "https://api.example/API/index.php?r=company/scoreCreate", new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
							// Only return_code 1000 replaces comment and redraws it; any other
							// code shows return_info and keeps the previous text.
							if (json.getInt("return_code") == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								comment = JsonUtils.parseObject(data.getString("comment_info"), new CpCompanyScore());
								showComment();
							} else {
								ToastUtil.showMessage(context, json.getString("return_info"));
							}
						} catch (Exception ignored) {}
						// Also reached after a caught parse error, so the pull indicator stops.
						refreshView.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showMessage(context, msg);
						refreshView.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Called only after comment is set by a successful response. It builds four lines, each a
	 * label, a score and a unit; for example, a salary score of 4 gives a first line reading 薪资福利
	 * 4分.
	 */
	private void showComment() {
		contentView.setText("薪资福利 " + comment.getSc_salary() + "分\n工作环境 " + comment.getSc_work() + "分\n个人发展 "
				+ comment.getSc_develop() + "分\n生活条件 " + comment.getSc_live() + "分");
	}

	@Override
	public void onClick(View v) {
	}

}
