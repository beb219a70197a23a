/*
 * Shows a paged list of received applications in a pull-to-refresh scroll view. applies is the one
 * list shared with the adapter. Each request sends lastId as a cursor, appends the returned items
 * and moves lastId to the aid of the last item, so a pull-up loads the next page. A pull-down
 * clears the list and resets lastId to 0 before requesting, so the request starts again from the
 * first page. Results reach the views through runOnUiThread, and both callbacks end the refresh
 * animation.
 */
package com.evtavia.mobile.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.WeixinApplyAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WeixinApply;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WeixinApplyListActivity extends MainActivity2 implements View.OnClickListener {
	public PullToRefreshScrollView refreshLayout;
	public ExpandableHeightListView listView;
	public WeixinApplyAdapter adapter;
	
	public List<WeixinApply> applies = new ArrayList<WeixinApply>();
	
	public Context context;
	/**
	 * Paging cursor, where 0 means start from the beginning. After a page arrives it holds the aid
	 * of the last stored apply; if the list ends with aid 5, the next request sends last_id=5.
	 */
	public int lastId = 0;
	
	/**
	 * Static entry point that the refresh listener uses to trigger a page load on the given
	 * activity.
	 */
	public static void refresh(WeixinApplyListActivity that) {
		that.loadApplies();
	}
	
	private void loadApplies(){
		HashMap<String, String> params = new HashMap<String, String>();
		ApiService apiService = new ApiClient(context);
		params.put("last_id", lastId+"");
		apiService.postUrl(params,
				"https://www.service-host.example/API/index.php?r=notification/weixinApplyList",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
								refreshLayout.onRefreshComplete();
							}
						});
					}
					
					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									JSONObject jsonObject = new JSONObject(response);
									int returnCode = jsonObject.getInt("return_code");
									if(returnCode==1000){
										JSONObject dataJsonObject = new JSONObject(jsonObject.getString("data"));
										List<WeixinApply> appliesTmp = JsonUtils.parseList(dataJsonObject.getString("apply_list"), new WeixinApply());
										// An empty page keeps the current items and lastId and
										// only toasts the no-more-data message. Further pull-ups
										// then resend the same cursor.
										if(appliesTmp.size()>0){
											applies.addAll(appliesTmp);
											lastId = applies.get(applies.size()-1).getAid();
										}else{
											ToastUtil.showToast(context, R.string.no_more_data);
										}
										adapter.notifyDataSetChanged();
									}else{
										ToastUtil.showToast(context, jsonObject.getString("return_info"));
									}
								}catch(Exception ex){
									// A response that fails to parse still falls through to
									// onRefreshComplete below, so the pull animation stops.
									ToastUtil.showToast(context, "数据解析失败");
								}
								refreshLayout.onRefreshComplete();
							}
						});
					}
				});
	}
	
	private void initViews() {
		context = this;
		
		refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
		// BOTH enables pull-down and pull-up; the listener below maps them to reload-from-start
		// and next-page.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing and notifying before the request stops the adapter from showing stale
				// items. Resetting lastId makes the request fetch the first page.
				applies.clear();
				adapter.notifyDataSetChanged();
				lastId = 0;
				refresh(WeixinApplyListActivity.this);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh(WeixinApplyListActivity.this);
			}
		});
		listView = (ExpandableHeightListView)findViewById(R.id.lv_post);  
		listView.setExpanded(true);
		
		adapter = new WeixinApplyAdapter(context, applies);
		listView.setAdapter(adapter);
		
		// Initial page load. It runs after the adapter is attached, so notifyDataSetChanged in the
		// callback has a list to update.
		loadApplies();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_reply_list);
		
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			default:
				break;
		}
	}
}
