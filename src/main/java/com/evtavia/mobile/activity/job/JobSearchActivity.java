/*
 * Runs a keyword job search against the job/search endpoint, lists the matches and opens a detail
 * screen for a tapped one. A search starts from the search button, the keyboard's search action or
 * a pull from the bottom of the scroll wrapper, and all three go through searchJobs(). A blank
 * keyword ends any running refresh and sends nothing. Results replace jobs, the list the adapter
 * renders, and a search with no matches hides the list behind an empty-state view.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.JobListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobSearchActivity extends MainActivity2 implements View.OnClickListener {

	public EditText keywordInput;
	public TextView searchButton;
	public List<CpJobInfo> jobs = new ArrayList<CpJobInfo>();
	public JobListAdapter jobAdapter;
	public ExpandableHeightListView resultList;
	public PageEmptyView emptyView;

	public PullToRefreshScrollView scrollRefresher;

	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_search);
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		context = this;
		AppSettings.init(context);

		keywordInput = (EditText) findViewById(R.id.et_search);
		searchButton = (TextView) findViewById(R.id.tv_search);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		scrollRefresher = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		resultList = (ExpandableHeightListView) findViewById(R.id.list_view);
		resultList.setExpanded(true);

		searchButton.setOnClickListener(this);

		// PULL_FROM_END together with the single-callback OnRefreshListener means only a pull from
		// the bottom triggers onRefresh().
		scrollRefresher.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		scrollRefresher.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull clears the shown results before searching again, so if the keyword is
				// blank the search returns early and the list stays empty.
				jobs.clear();
				jobAdapter.notifyDataSetChanged();
				searchJobs();
			}
		});

		jobAdapter = new JobListAdapter(context, jobs);
		resultList.setAdapter(jobAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps straight into jobs because the adapter was built on this list; the
				// jid goes to the detail screen as "job_id".
				startActivity(new Intent(context, JobDetailActivity.class).putExtra("job_id",
						jobs.get(position).getJid()));
			}
		});

		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action, while other actions return false so
				// the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchJobs();
					return true;
				}
				return false;
			}
		});

		keywordInput.requestFocus();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.tv_search) {
			searchJobs();
		}
	}

	private void searchJobs() {
		String keyword = keywordInput.getText().toString();
		// Only the exact empty string counts as blank, so a keyword made of spaces is still sent.
		if (keyword.equals("")) {
			// onRefreshComplete() is posted to the view's queue, so it runs after the current
			// callback has returned rather than inside it.
			scrollRefresher.post(new Runnable() {
				@Override
				public void run() {
					scrollRefresher.onRefreshComplete();
				}
			});
			return;
		}

		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("keyword", keywordInput.getText().toString());
		new ApiClient(context).postUrl(dataMap, "https://www.service.example/API/index.php?r=job/search",
				new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, msg);
						scrollRefresher.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A parse error is swallowed by the empty catch and leaves the list and
						// empty view as they were, but the refresh indicator is still ended below.
						try {
							JSONObject result = new JSONObject(response);
							// Only code 1000 counts as success; any other code shows return_info
							// and leaves the list and empty view untouched.
							if (1000 == result.getInt("return_code")) {
								JSONObject data = new JSONObject(result.getString("data"));
								List<CpJobInfo> list = JsonUtils.parseList(data.getString("job_list"), new CpJobInfo());
								if (list.size() > 0) {
									// A new search replaces what an earlier one listed.
									jobs.clear();
									jobs.addAll(list);
									jobAdapter.notifyDataSetChanged();

									emptyView.setVisibility(View.GONE);
									resultList.setVisibility(View.VISIBLE);
								} else {
									// When there are no matches, jobs keeps its old entries but
									// the list is hidden, so earlier results don't show beside the
									// empty message.
									emptyView.setVisibility(View.VISIBLE);
									resultList.setVisibility(View.GONE);
									emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关公司工作");
								}
								onSearchEmpty();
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

	private void onSearchEmpty() {
	}
}
