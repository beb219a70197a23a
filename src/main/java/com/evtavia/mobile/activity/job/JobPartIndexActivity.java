/*
 * Shows a grid of part-time job entries fetched from the jobPart/index endpoint and opens a detail
 * screen for a tapped entry. onCreate builds the views and then requests the list once, and a pull
 * gesture on the scroll wrapper clears the list and requests it again. Each response callback
 * moves to the UI thread, appends parsed entries to jobParts, which is the same list the adapter
 * renders, and ends the refresh indicator. The request body sent is an empty map.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.JobPartAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobPart;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobPartIndexActivity extends MainActivity2 implements View.OnClickListener {

	public List<CpJobPart> jobParts = new ArrayList<CpJobPart>();
	public JobPartAdapter jobAdapter;
	public ExpandGridView gridView;
	public PullToRefreshScrollView scrollRefresher;
	public Context context;
	/**
	 * Holds the jid of the last item appended. It goes back to 0 when onPullDownToRefresh() reloads.
	 */
	public int lastJobId;

	/**
	 * initViews() has to run before loadJobParts(), because the response callbacks use context,
	 * jobAdapter and scrollRefresher, and initViews() is what assigns them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_part_index);
		initViews();
		loadJobParts();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		context = this;
		AppSettings.init(context);
		scrollRefresher = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		gridView = (ExpandGridView) findViewById(R.id.list_view);

		// With PULL_FROM_START set, only the pull-down gesture starts a refresh, so
		// onPullDownToRefresh() is the callback users actually reach.
		scrollRefresher.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollRefresher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadJobParts();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// reload from the start
				lastJobId = 0;
				// Clearing and notifying before the request means the grid shows no stale rows
				// while the reload runs.
				jobParts.clear();
				jobAdapter.notifyDataSetChanged();
				loadJobParts();
			}
		});

		jobAdapter = new JobPartAdapter(context, jobParts);
		gridView.setAdapter(jobAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int position, long id) {
				// position indexes jobParts directly, which works because the adapter was built
				// over this same list; the detail screen gets the entry's jid under "job_id".
				startActivity(new Intent(context, JobPartDetailActivity.class).putExtra("job_id",
						jobParts.get(position).getJid()));
			}
		});
	}

	@Override
	public void onClick(View view) {
	}

	private void loadJobParts() {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		new ApiClient(context).postUrl(dataMap, "https://www.service.example/API/index.php?r=jobPart/index",
				new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, msg);
						// onRefreshComplete() runs on the failure path and on the success path alike, including
						// after a parse error.
						scrollRefresher.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Any parse error, such as a missing key or a body that isn't JSON, is
						// swallowed by the empty catch and leaves the list unchanged.
						try {
							JSONObject result = new JSONObject(response);
							// Only return_code 1000 counts as success; any other code shows the
							// server's return_info text and leaves the grid as it was.
							if (1000 == result.getInt("return_code")) {
								JSONObject data = new JSONObject(result.getString("data"));
								List<CpJobPart> list = JsonUtils.parseList(data.getString("job_list"), new CpJobPart());
								// An empty page changes nothing: entries, lastJobId and the grid's
								// visibility all stay as they were.
								if (list.size() > 0) {
									jobParts.addAll(list);
									// For example, pages that end in jids 57 and then 30 leave
									// lastJobId at 30, the last one appended, not the largest.
									lastJobId = list.get(list.size() - 1).getJid();

									jobAdapter.notifyDataSetChanged();

									gridView.setVisibility(View.VISIBLE);
								}

							} else {
								ToastUtil.show(context, result.getString("return_info"));
							}
						} catch (Exception e) {
						}
						scrollRefresher.onRefreshComplete();
					}
				});
			}
		});
	}
}
