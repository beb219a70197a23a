/*
 * Shows a paged list of joining projects fetched from the server: pulling down reloads from the
 * first page and pulling up appends the next page. onCreate runs initViews, which sets up the
 * refresh control, adapter and item taps, and then calls fetchConsultList once. The adapter and
 * the response callback share joiningList. lastId is the paging cursor: it is sent as last_id and
 * replaced by the update_time of the last item in each non-empty page. Responses are handled on
 * the UI thread and then end the refresh animation, and tapping an item opens
 * JoiningDetailActivity with that item's jid.
 */
package com.evtavia.mobile.activity.joining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.JoiningAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJoining;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 加盟项目咨询
 */
public class JoiningConsultActivity extends MainActivity2 implements View.OnClickListener
{
	public Context context;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandableHeightListView listView;
	public List<CpJoining> joiningList = new ArrayList<CpJoining>();
	public JoiningAdapter adapter;
	/**
	 * Paging cursor: 0 asks for the first page, and after each non-empty page it holds the
	 * update_time of that page's last item.
	 */
	public int lastId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joining_consult);
		// initViews must run before the first fetch because it sets context, refreshView and
		// adapter, which the fetch and its callback use.
		initViews();
		fetchConsultList();
	}

	@Override
	public void onClick(View arg0)
	{
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initViews()
	{
		context = this;
		AppSettings.init(context);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		listView.setExpanded(true);
		// Mode BOTH enables pull-down and pull-up, which reach the two callbacks of the
		// OnRefreshListener2 below.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				fetchConsultList();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Pull-down restarts paging by emptying the list and resetting the cursor before
				// fetching, so the reply counts as the first page and an empty reply shows the
				// empty view.
				joiningList.clear();
				lastId = 0;
				adapter.notifyDataSetChanged();
				fetchConsultList();
			}
		});
		// The adapter is given joiningList, which the fetch callback appends to before calling
		// notifyDataSetChanged.
		adapter = new JoiningAdapter(context, joiningList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The tapped position is used directly as an index into joiningList.
				startActivity(new Intent(context, JoiningDetailActivity.class).putExtra("jid", joiningList.get(position).getJid()));
			}
		});
	}
	
	private void fetchConsultList()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// lastId goes out as a string, "0" on the first request or after a pull-down.
		params.put("last_id", "" + lastId);
		//submit
		ApiClient api = new ApiClient(context);
		String url = "https://www.app-service.example/API/index.php?r=joining/consultList";
		api.postUrl(params, url, new ResultCallback<String>()
		{
			@Override
			public void onFailure(String errCode, final String errInfo)
			{
				// Posted to the UI thread because it touches views, and ending the refresh here
				// also stops the spinner when the request fails.
				runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							ToastUtil.showToast(context, errInfo);
							refreshView.onRefreshComplete();
					  }
				});
			}
			@Override
			public void onSuccess(final String body)
			{
				runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						// Any exception while parsing is caught, so control still reaches
						// onRefreshComplete after this block.
						try
						{
							JSONObject json = new JSONObject(body);
							// Only return_code 1000 is treated as success, and any other code
							// shows the server's return_info instead.
							if(json.getInt("return_code") == 1000)
							{
								//data
								json = new JSONObject(json.getString("data"));
								List<CpJoining> list = JsonUtils.parseList(
										json.getString("joining_list"), new CpJoining());
								//has data
								if(list.size() > 0)
								{
									joiningList.addAll(list);
									// For example, a page whose items have update_time 500, 420
									// and 380 sets lastId to 380, which is then sent as last_id on
									// the next pull-up.
									lastId = list.get(list.size()-1).getUpdate_time();
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								//no data
								else if(joiningList.size() == 0){
									emptyView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptyView.showEmpty(R.drawable.icon_empty_list, "您没有咨询的生意项目");
								}
								else{
									ToastUtil.showToast(context, R.string.no_more_data);
								}
							}
							else
							{
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {}
						//stop refresh
						refreshView.onRefreshComplete();
				  }
				});
        	}
		});
	}
}
