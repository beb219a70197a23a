/*
 * Shows a pull-to-refresh list of task categories fetched from the server, plus a button that
 * opens TaskMyActivity. onCreate builds the views and adapter in initViews, then starts the first
 * request. Pull-down clears the shared categories list and requests it again. Each response is
 * parsed on the UI thread and appended to that list, which the adapter reads directly, so a redraw
 * only needs notifyDataSetChanged.
 */
package com.evtavia.mobile.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.TaskTypeAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTaskType;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskIndexActivity extends MainActivity2 implements OnClickListener{

	public Context context;
	public TaskTypeAdapter adapter;
	public PullToRefreshScrollView refreshLayout ;
	public ExpandableHeightListView listView;
	
	/**
	 * Held by the adapter by reference. Loads only append to it, so anything that reloads must
	 * clear it first or rows repeat.
	 */
	public List<CpTaskType> categories = new ArrayList<CpTaskType>();

	/**
	 * Static entry point that lets the anonymous refresh listener trigger the private loader.
	 */
	public static void reloadTaskIndex(TaskIndexActivity activity){
		activity.loadTaskIndex();
	}
	
	private void loadTaskIndex(){
		Map <String,String> params = new HashMap<String,String>();
		
		// Sends no parameters. Both callbacks post their work with runOnUiThread before touching
		// views or the shared list.
		new ApiClient(context).postUrl(params, "https://www.taskapp.example/API/index.php?r=task/index" , new ResultCallback <String> (){

			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						try{
							JSONObject resObj = new JSONObject(response) ;
							// Only a return_code of 1000 takes the parsing path. Any other code
							// shows the server's return_info text.
							if(resObj.getInt("return_code") == 1000){
								// getString on an object value yields its JSON text, so "data" is
								// parsed again as a JSONObject, and once more on the next line.
								Object dataobj = new JSONObject(resObj.getString("data"));
								List<CpTaskType> categoryList = 
										JsonUtils.parseList(new JSONObject(dataobj.toString()).getString("category_list"), new CpTaskType());
								// An empty result hides the list only when nothing is shown yet.
								// If rows are already present, it shows the no-more-data toast
								// instead.
								if(categoryList.size() > 0){
									categories.addAll(categoryList);
									adapter.notifyDataSetChanged();
									listView.setVisibility( View.VISIBLE);
								}else{
									if(categories.size()==0){
										listView.setVisibility( View.GONE);
									}else{
										ToastUtil.showToast(context, R.string.no_more_data);
									}
								}
							}else{
								ToastUtil.showToast(context, resObj.getString("return_info"));
							}
						}catch(Exception e){
							ToastUtil.showToast(context, "数据解析失败");
						}
						
						// Runs after every success path, including parse errors, so the refresh
						// indicator never stays spinning.
						refreshLayout.onRefreshComplete();
					}
				});
			}});
	}
	
	private void initViews(){
		// context must be set here because AppSettings.init and every loader callback use it.
		context = this;
		AppSettings.init(context);
		refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		
		listView = (ExpandableHeightListView)findViewById(R.id.list_view);
		listView.setExpanded(true); //解决与ScrollView冲突
		
		/* set page refresh */
		refreshLayout .setMode(Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new OnRefreshListener2 <ScrollView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Clearing and notifying before the request removes stale rows right away. The new
				// data is then appended to an empty list.
				categories.clear();
				adapter.notifyDataSetChanged();
				reloadTaskIndex(TaskIndexActivity.this);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				categories.clear();
				reloadTaskIndex(TaskIndexActivity.this);
			}
			
		});
		
		//adapter
		adapter = new TaskTypeAdapter(context, categories);
		// The adapter was given the same categories instance, so loaders mutate the list and only
		// call notifyDataSetChanged.
		listView.setAdapter(adapter);
		
		ToastUtil.setStatusBar(this, "#FFFFFF" , true);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_withdraw:
			startActivity(new Intent(context, TaskMyActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_index);
		initViews();
		// initViews must come first, since loadTaskIndex and its callbacks use context,
		// refreshLayout, adapter and listView.
		loadTaskIndex();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
}
