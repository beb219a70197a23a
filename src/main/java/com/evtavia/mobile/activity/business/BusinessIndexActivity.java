/*
 * Lists business types. onCreate binds the list view to an adapter over businessTypes and loads
 * the index endpoint once. Each successful response appends its entries to that shared list and
 * notifies the adapter. An empty view appears only when nothing has ever been loaded. A pull from
 * the top clears the list before reloading so entries are not duplicated, and the manage button
 * opens BusinessMyActivity.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.BusinessTypeAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpBusinessType;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BusinessIndexActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;

	public PullToRefreshScrollView refreshLayout;
	public PageEmptyView emptyView;
	public ExpandableHeightListView listView;

	/**
	 * Shared with the adapter and changed only in place, by addAll here and clear on pull-down.
	 */
	public List<CpBusinessType> businessTypes = new ArrayList<CpBusinessType>();
	public BusinessTypeAdapter adapter;

	// 加载生意列表
	private void loadList() {
		// No parameters are sent, so each call asks for the same list.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "https://www.app.example/API/index.php?r=business/index";
		ApiClient client = new ApiClient(context);
		client.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject obj = new JSONObject(response);
							int returnCode = obj.getInt("return_code");
							if (returnCode == 1000) {
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								List<CpBusinessType> types = JsonUtils.parseList(dataObj.getString("business_list"),new CpBusinessType());
								
								// Results are appended, not swapped in; the pull-down handler
								// clears the list first. An empty result shows the empty view if
								// the list holds nothing, and otherwise a no-more-data toast.
								if (types.size() > 0) {
									businessTypes.addAll(types);
									adapter.notifyDataSetChanged();

									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									if (businessTypes.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list,"暂无");
									} else {
										ToastUtil.showToast(context,R.string.no_more_data);
									}
								}
							} else {
								ToastUtil.showToast(context,obj.getString("return_info"));
							}
						} catch (Exception e) {
							// Any parse error or missing key lands here, and the list keeps
							// whatever it held before.
							ToastUtil.showToast(context, "数据解析失败");
						}
						// Runs after every success-path outcome, so the refresh indicator always
						// stops.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	private void initViews(){
		context = this;
		AppSettings.init(context);
		
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView)findViewById(R.id.list_view);
		
		findViewById(R.id.btn_manage).setOnClickListener(this);
		listView.setExpanded(true);
		
		// With PULL_FROM_START only pulling down from the top triggers a refresh, which goes to
		// onPullDownToRefresh.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override 
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	loadList();
            }
            
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		// Clearing and notifying before the request means the reload appends to an empty
        		// list, giving a fresh set rather than a doubled one.
        		businessTypes.clear();
        		adapter.notifyDataSetChanged();
        		loadList();
        	}
        });
        
        // Created before onCreate calls loadList, so the callbacks always find a non-null adapter.
        adapter = new BusinessTypeAdapter(context,businessTypes);
        listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_manage:
			Intent manageIntent = new Intent(context,BusinessMyActivity.class);
			startActivity(manageIntent);
			break;
		default:
			break;
		}
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_business_index);
	 	
	 	this.initViews();
	 	this.loadList();
	 }

	 @Override
	 public void onResume() {
		super.onResume();
	 }
}
