/*
 * Shows the agent's moments as a list inside a pull-to-refresh scroll view, filtered by an integer
 * moment type passed in the launching intent. initViews runs from onCreate: it binds the views,
 * reads the type and attaches an adapter over momentList. loadMoments then posts that type to the
 * server on every onResume and on each pull-down. A response with return code 1000 replaces the
 * list contents; any other code, a parse error or a network failure shows a toast, and every path
 * ends the refresh indicator. Tapping a row opens the single-moment screen with that moment's mid.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.MomentAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMoment;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 经纪人故事列表
 */
public class AgentMomentListActivity extends MainActivity2 {

	public static final String TAG = "AgentMomentListActivity";
	public Context context;
	public PullToRefreshScrollView refreshLayout;
	public TextView titleView;
	public ExpandableHeightListView listView;
	public MomentAdapter adapter;
	/**
	 * The adapter is built over this same list instance, so loadMoments refills it in place
	 * instead of assigning a new list.
	 */
	public List<CpMoment> momentList = new ArrayList<>();
	/**
	 * Defaults to 0 when the intent has no moment_type extra; it is sent as a decimal string, so
	 * type 3 goes out as "3".
	 */
	public int momentType;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_list);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate, so context, the adapter and momentType are already set; coming back
		// from a moment screen therefore fetches the list again.
		loadMoments();
	}


	private void loadMoments() {
		HashMap<String, String> params = new HashMap<>();
		params.put("moment_type", momentType + "");
		ApiClient apiService = new ApiClient(context);
		apiService.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/momentList", new ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject object = new JSONObject(response);
							if (object.getInt("return_code") == 1000) {
								JSONObject dataObject = new JSONObject(object.getString("data"));
								List<CpMoment> moments = JsonUtils.parseList(dataObject.getString("moment_list"), new CpMoment());
								// The list is cleared before the size check, so a successful
								// response with an empty moment_list empties the screen instead of
								// keeping the old rows.
								momentList.clear();
								if (moments.size() > 0) {
									momentList.addAll(moments);
								}
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(context, object.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						// Reached after success, after a non-1000 code and after a parse exception
						// alike, so the pull-down spinner stops in each of those cases.
						refreshLayout.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}


	private void initViews() {
		context = this;
		refreshLayout = findViewById(R.id.scroll_view);
		titleView = findViewById(R.id.tv_title);
		momentType = getIntent().getIntExtra("moment_type", 0);
		listView = (ExpandableHeightListView) findViewById(R.id.lv_circle);
		listView.setExpanded(true);
		adapter = new MomentAdapter(context, momentList);
		listView.setAdapter(adapter);
		// Only pulling from the start is enabled, which is why onPullUpToRefresh has an empty
		// body.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadMoments();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes momentList directly, in the same order the adapter was given.
				startActivity(new Intent(context, AgentMomentActivity.class).putExtra("mid", momentList.get(position).getMid()));
			}
		});
	}
}
