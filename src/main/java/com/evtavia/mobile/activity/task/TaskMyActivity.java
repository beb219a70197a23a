/*
 * Shows the user's earnings and a paged list of the tasks they took part in, using two independent
 * server requests. loadIncome fills the balance texts. loadTaskList fetches a page after the
 * lastId cursor and appends it to the tasks list that the adapter shares. Pull-down resets the
 * list and cursor and then fires both requests; pull-up fetches only the next task page. Buttons
 * open the withdraw screen or web pages through Navigator, and tapping a row opens
 * TaskDetailActivity for that row.
 */
package com.evtavia.mobile.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.TaskListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTask;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskMyActivity extends MainActivity2 implements OnClickListener {

	public TaskListAdapter adapter;
	/**
	 * Paging cursor: the result_id of the last row received, sent as last_id. It is 0 at start and
	 * after pull-down, meaning the first page. For example, if a page ends with result_id 57, the
	 * next pull-up sends last_id=57.
	 */
	public int lastId;
	public Context context;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshLayout ;
	public ExpandableHeightListView listView;
	
	public TextView balanceText;
	public TextView withdrawText;
	public TextView withdrawButton;
	public TextView withdrawLogButton;
	public TextView balanceLogButton;
	public TextView billLogButton;
	
	/**
	 * Shared by reference with the adapter and read by the row click handler by position. Loads
	 * only append; pull-down is the only place it is cleared.
	 */
	public List<CpTask> tasks = new ArrayList<CpTask>();

	/**
	 * Static wrappers that let the anonymous refresh listener call the private loaders.
	 */
	public static void loadMoreTasks(TaskMyActivity activity){
		activity.loadTaskList();
	}
	
	public static void reloadIncome(TaskMyActivity activity){
		activity.loadIncome();
	}
	
	/**
	 * Fills the two balance texts. It also ends the refresh animation, so on pull-down it may finish
	 * before the list request does.
	 */
	private void loadIncome(){
		Map <String,String> params = new HashMap<String,String>();
		
		// Takes no parameters and does not touch the task list or lastId.
		new ApiClient(context).postUrl(params, "https://www.taskapp.example/API/index.php?r=task/income" , new ResultCallback <String> (){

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
							if(resObj.getInt("return_code") == 1000){
								Object dataobj = new JSONObject(resObj.getString("data"));
								JSONObject jsonObject = new JSONObject(dataobj.toString());
								// The empty-string prefix turns the value into a String for
								// setText.
								balanceText.setText(""+jsonObject.getString("income_total"));
								withdrawText.setText("【其中 "+jsonObject.getString("income_withdraw")+" 元可提现】");
							}else{
								ToastUtil.showToast(context, resObj.getString("return_info"));
							}
						}catch(Exception e){
							ToastUtil.showToast(context, "数据解析失败");
						}
						
						refreshLayout.onRefreshComplete();
					}
				});
			}});
	}
	
	private void loadTaskList(){
		Map <String,String> params = new HashMap<String,String>();
		// The int cursor is turned into a String here at call time. Any reset of lastId must
		// therefore happen before this method runs.
		params.put("last_id", "" +lastId);
		
		new ApiClient(context).postUrl(params, "https://www.taskapp.example/API/index.php?r=task/resultMy" , new ResultCallback <String> (){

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
							if(resObj.getInt("return_code") == 1000){
								Object dataobj = new JSONObject(resObj.getString("data"));
								List<CpTask> taskList = 
										JsonUtils.parseList(new JSONObject(dataobj.toString()).getString("task_list"), new CpTask());
								if(taskList.size() > 0){
									
									tasks.addAll(taskList);
									// The cursor advances to the last element of this page, not of
									// the whole list, so paging depends on the order the server
									// returns.
									lastId = taskList.get(taskList.size()-1).getResult_id();
									
									
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility( View.VISIBLE);
								}else{
									// If the page is empty and nothing is loaded, the list is
									// swapped for the empty view with an icon and message. If rows
									// exist, the empty page only means the end has been reached.
									if(tasks.size()==0){
										listView.setVisibility( View.GONE);
										emptyView.setVisibility(View.VISIBLE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "暂无参与记录");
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
						
						// Runs after every success path. With two requests in flight after
						// pull-down, whichever finishes first ends the animation.
						refreshLayout.onRefreshComplete();
					}
				});
			}});
	}
	
	private void initViews(){
		context = this;
		AppSettings.init(context);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView)findViewById(R.id.list_view);
		listView.setExpanded(true); //解决与ScrollView冲突
		
		balanceText = (TextView)findViewById(R.id.tv_balance);
		withdrawText = (TextView)findViewById(R.id.tv_withdraw);
		
		withdrawButton = (TextView)findViewById(R.id.btn_balance_ti);
		withdrawLogButton = (TextView)findViewById(R.id.btn_log_withdraw);
		balanceLogButton = (TextView)findViewById(R.id.btn_log_balance);
		billLogButton = (TextView)findViewById(R.id.btn_log_bill);
		
		ToastUtil.applyTypeface(withdrawButton);
		ToastUtil.applyTypeface(withdrawLogButton);
		ToastUtil.applyTypeface(balanceLogButton);
		ToastUtil.applyTypeface(billLogButton);
		
		
		/* set page refresh */
		refreshLayout .setMode(Mode.BOTH);
		// The refresh mode is BOTH, so pull-up loads the next page and pull-down does a full
		// reload.
		refreshLayout.setOnRefreshListener(new OnRefreshListener2 <ScrollView>(){
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				loadMoreTasks(TaskMyActivity.this);
			}
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Order matters here. The list is cleared and redrawn, then lastId is reset before
				// loadTaskList reads it. The income request follows, and both run at the same
				// time.
				tasks.clear();
				adapter.notifyDataSetChanged();
				lastId = 0;
				loadMoreTasks(TaskMyActivity.this);
				reloadIncome (TaskMyActivity.this);
			}
			
		});
		
		//adapter
		adapter = new TaskListAdapter(context, tasks);
		adapter.enableResultMode();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tid and result_id of the tapped row are passed as extras, looked up by the
				// click position in tasks.
				startActivity(new Intent(context ,TaskDetailActivity.class)
				.putExtra("tid", tasks.get(position).getTid())
				.putExtra("result_id", tasks.get(position).getResult_id()));
			}});
		
		withdrawButton.setOnClickListener(this);
		withdrawLogButton.setOnClickListener(this);
		balanceLogButton.setOnClickListener(this);
		billLogButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The withdraw button opens TaskWithdrawActivity. The three log buttons open titled pages
		// through Navigator.openTokenWebPage; the two bill pages differ only in their type path
		// segment, 1 or 0.
		switch(v.getId()){
		case R.id.btn_balance_ti:
			startActivity(new Intent(context , TaskWithdrawActivity.class));
			break;
		case R.id.btn_log_withdraw:
			Navigator.openTokenWebPage(
					context ,"提现列表","https://www.taskapp.example/u.php/Index/task/withdraw"); 
			break;
		case R.id.btn_log_balance:
			Navigator.openTokenWebPage(
					context ,"未提现收入记录","https://www.taskapp.example/u.php/Index/task/bill/type/1"); 
			
			break;
		case R.id.btn_log_bill:
			Navigator.openTokenWebPage(
					context ,"收入记录","https://www.taskapp.example/u.php/Index/task/bill/type/0"); 
			break;
			default:break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_my);
		initViews();
		// Both first loads start together. lastId is still 0 here, so the first page is requested.
		loadTaskList();//init list 
		loadIncome();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
}
