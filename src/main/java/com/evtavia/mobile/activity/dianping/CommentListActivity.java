/*
 * Lists company score entries, loaded one page at a time by id, in a pull-to-refresh list, and
 * opens the detail screen for a tapped entry. refreshList() posts last_id, appends the returned
 * comment_list to the comments list the adapter renders, and moves lastId to the last entry's cid.
 * A pull-down clears the list and resets lastId to 0 to reload from the start, while a pull-up
 * calls refreshList() with the current lastId to get the next page. onCreate runs init() first, so
 * the adapter and views exist before the first request's callback uses them.
 */
package com.evtavia.mobile.activity.dianping;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.ScoreAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyScore;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentListActivity extends MainActivity2 implements View.OnClickListener {
	
	public Context context;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandableHeightListView listView;
	
	/**
	 * Shared with the adapter and changed in place: it is cleared on pull-down and extended after
	 * each non-empty page.
	 */
	public List<CpCompanyScore> comments = new ArrayList<CpCompanyScore>();
	public ScoreAdapter adapter;

	/**
	 * Paging cursor sent as last_id. It starts at 0 by default and then holds the cid of the last
	 * entry received.
	 */
	public int lastId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_list);
		init();
		refreshList();
	}

	private void init() {
		context = this;
		AppSettings.init(context);

		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);

		listView.setExpanded(true);
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				comments.clear();
				// Notifying right after clearing empties the visible list while the reload is
				// still running.
				adapter.notifyDataSetChanged();
				lastId = 0;
				refreshList();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshList();
			}
		});
		adapter = new ScoreAdapter(context, comments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the tapped entry's cid as comment_id, which the detail screen reads as an
				// int.
				startActivity(new Intent(context, CommentDetailActivity.class).putExtra("comment_id", comments.get(position).getCid()));
			}
		});
	}

	private void refreshList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("last_id", "" + lastId);
		ApiClient request = new ApiClient(context);
		request.postUrl(params, "https://api.example/API/index.php?r=comment/index", new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
							// Entries are read only when return_code is 1000; any other code shows
							// return_info as a toast.
							if (json.getInt("return_code") == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								List<CpCompanyScore> list = JsonUtils.parseList(data.getString("comment_list"), new CpCompanyScore());
								if (list.size() > 0) {
									comments.addAll(list);
									// For example, a page ending with cid 57 makes the next
									// pull-up send last_id "57".
									lastId = list.get(list.size() - 1).getCid();
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									// An empty page shows the placeholder when nothing is loaded
									// yet, or only a no-more-data toast when earlier pages exist.
									if (comments.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关评价");
									} else {
										ToastUtil.showMessageRes(context, R.string.no_more_data);
									}
								}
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
				// A failure keeps both the list and lastId, so the next pull-up asks for the same
				// page again.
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

	@Override
	public void onClick(View v) {
	}
	
}
