/*
 * Shows a paged list of the joining projects a user follows: pulling down reloads from the first
 * page and pulling up appends the next page. onCreate runs initViews, which resolves the user id
 * and wires the refresh control, adapter and item taps, and then calls fetchFollowList once. The
 * adapter and the response callback share followList. lastFollowId is the paging cursor: it is
 * sent as last_id together with p_uid and replaced by the follow_id of the last item in each
 * non-empty page. Responses are handled on the UI thread, and tapping an item opens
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
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpJoining;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 加盟项目关注
 */
public class JoiningFollowActivity extends MainActivity2 implements View.OnClickListener
{
	public Context context;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandableHeightListView listView;
	public List<CpJoining> followList = new ArrayList<CpJoining>();
	public JoiningAdapter adapter;
	/**
	 * userId is the user whose follows are listed, and lastFollowId is 0 for the first page and
	 * otherwise the follow_id of the last item received.
	 */
	public int userId, lastFollowId;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joining_follow);
		initViews();
		fetchFollowList();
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
		// falls back to the logged-in user
		userId = getIntent().getIntExtra("p_uid", 0);
		// A missing or zero p_uid extra falls back to the uid of the user held by YMApplication.
		if(userId == 0)
		{
			userId = YMApplication.getInstance()
					.getUserInfo().getUid();
		}
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		listView.setExpanded(true);
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				fetchFollowList();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Pull-down empties the list and resets the cursor before fetching, so the reply
				// is treated as the first page.
				followList.clear();
				adapter.notifyDataSetChanged();
				lastFollowId = 0;
				fetchFollowList();
			}
		});
		adapter = new JoiningAdapter(context, followList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The tapped position is used directly as an index into followList.
				startActivity(new Intent(context, JoiningDetailActivity.class).putExtra("jid", followList.get(position).getJid()));
			}
		});
	}
	
	private void fetchFollowList()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("last_id", "" + lastFollowId);
		// p_uid goes with every page, so all pages come from the same user's follows.
		params.put("p_uid", "" + userId);
		//submit
		ApiClient api = new ApiClient(context);
		String url = "https://www.app-service.example/API/index.php?r=joining/followList";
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
							// toasts return_info.
							if(json.getInt("return_code") == 1000)
							{
								//data
								json = new JSONObject(json.getString("data"));
								List<CpJoining> list = JsonUtils.parseList(
										json.getString("follow_list"), new CpJoining());
								//has data
								if(list.size() > 0)
								{
									followList.addAll(list);
									// For example, items with follow_id 90, 75 and 60 set
									// lastFollowId to 60, which is sent as last_id on the next
									// pull-up.
									lastFollowId = list.get(list.size()-1).getFollow_id();
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								//no data
								else if(followList.size() == 0){
									emptyView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									emptyView.showEmpty(R.drawable.icon_empty_list, "您没有关注的项目");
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
