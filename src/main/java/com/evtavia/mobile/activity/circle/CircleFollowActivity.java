/*
 * Shows the circles the user follows in a pull-to-refresh list and opens a circle when a row is
 * tapped. onCreate sets the layout, initViews wires the views, adapter and listeners, then
 * loadFollowList posts to the follow-list endpoint. Both callbacks switch to the UI thread. On
 * success the JSON is parsed and the shared circles list that the adapter reads is refilled.
 * Pull-down reruns the same load through reload.
 */
package com.evtavia.mobile.activity.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.CircleSearchAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class CircleFollowActivity extends MainActivity2 implements View.OnClickListener {
	/**
	 * Static entry used by the pull-down listener; it just reruns loadFollowList on the given
	 * activity.
	 */
	public static void reload(CircleFollowActivity circleFollowActivity) {
		circleFollowActivity.loadFollowList();
	}
	public ExpandableHeightListView circleListView;

	public CircleSearchAdapter adapter;
	public Context context;
	public PullToRefreshScrollView refreshLayout;
	/**
	 * The adapter is built over this same list instance, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	public List<ZsCircle> circles = new ArrayList<ZsCircle>();
	/**
	 * 加载关注的圈子列表
	 */
	private void loadFollowList() {
		Map<String, String> params = new HashMap<String, String>();
		// Sent with an empty parameter map, so each call fetches the whole followed list.
		new ApiClient(context).postUrl(params, "https://www.app.example/API/index.php?r=circle/followList", new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.show(context, message);
						refreshLayout.onRefreshComplete();
					}
				});

			}
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject resultJson = new JSONObject(data);

							int returnCode = resultJson.getInt("return_code");
							// Only return_code 1000 counts as success; any other code shows
							// return_info as a toast and leaves the list as it was.
							if (returnCode == 1000) {
								// The data field holds JSON as a string, so it is parsed a second
								// time before circle_list is read.
								JSONObject dataJson = new JSONObject(resultJson.getString("data"));
								List<ZsCircle> circleList = JsonUtils.parseList(dataJson.getString("circle_list"), new ZsCircle());

								circles.clear();
								if (circleList.size() > 0) {
									circles.clear();
									circles.addAll(circleList);
									circleListView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								}else{
									circleListView.setVisibility(View.GONE);
									circleListView.setVisibility(View.GONE);
								}
							} else {
								ToastUtil.show(context, resultJson.getString("return_info"));

							}
						} catch (Exception e) {
							// A missing key or malformed JSON lands here, and the list is redrawn
							// from whatever circles holds now.
							adapter.notifyDataSetChanged();
							ToastUtil.show(context, "数据解析失败");
						}

						// Reached after success, server error and parse error alike, so the
						// refresh spinner stops once a response arrives.
						refreshLayout.onRefreshComplete();

					}
				});
			}
		});
	}
	private void initViews() {


		context = this;
		AppSettings.init(this);

		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
	    circleListView = (ExpandableHeightListView) findViewById(R.id.listview);
		// Lets the list take its full height inside the scroll view, which does the scrolling.
		circleListView.setExpanded(true);
		adapter = new CircleSearchAdapter(context,circles);
		circleListView.setAdapter(adapter);

		//关注的圈子列表点击事件
		circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position indexes straight into circles, matching the adapter rows since both
				// share one list.
				Navigator.openCircle(context, circles.get(position).getCid());
			}
		});

		// Only pull from the top is enabled.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reload(CircleFollowActivity.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_follow);
		initViews();
		// Runs after initViews so context, adapter and refreshLayout exist when the callbacks use
		// them.
		loadFollowList();
	}

	@Override
	public void onResume() {
		super.onResume();


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			default:
				break;
		}
	}

}
