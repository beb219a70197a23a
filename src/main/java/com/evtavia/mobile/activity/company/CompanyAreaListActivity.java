/*
 * Lists a company's addresses in a scroll view with pull-down refresh. The adapter is built over
 * the shared areas list: each response appends to that list and notifies the adapter, and a
 * refresh clears the list before reloading. An empty first result swaps the list for an
 * empty-state view. The request has no paging cursor, so every load asks for the full list.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.CompanyAreaAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyArea;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyAreaListActivity extends MainActivity2 implements View.OnClickListener {
	public CompanyAreaAdapter adapter;
	public List<CpCompanyArea> areas = new ArrayList<>();
	public int companyId;
	public Context context;
	public PageEmptyView emptyView;
	public ExpandableHeightListView listView;
	public PullToRefreshScrollView scrollWrap;

	private void loadAreas() {
		HashMap<String, String> params = new HashMap<>();
		// Only company_id is sent, so every load returns the whole address list, not one page.
		params.put("company_id", this.companyId + "");
		new ApiClient(this.context).postUrl(params, "https://www.app.example/API/index.php?r=company/area", new ResultCallback<String>() {
			public void onSuccess(final String body) {
				CompanyAreaListActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject json = new JSONObject(body);
							int code = json.getInt("return_code");
							if (code == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								List<CpCompanyArea> areaList = JsonUtils.parseList(data.getString("area_list"), new CpCompanyArea());
								// Three outcomes: new rows are appended; an empty result with no
								// rows yet shows the empty state; an empty result with rows
								// already shown only toasts that there is no more data.
								if (areaList.size() > 0) {
									// Appending to the same list the adapter holds is what makes
									// the rows appear after notifyDataSetChanged.
									CompanyAreaListActivity.this.areas.addAll(areaList);
									CompanyAreaListActivity.this.adapter.notifyDataSetChanged();
									CompanyAreaListActivity.this.emptyView.setVisibility(View.GONE);
									CompanyAreaListActivity.this.listView.setVisibility(View.VISIBLE);
								} else if (CompanyAreaListActivity.this.areas.size() == 0) {
									CompanyAreaListActivity.this.emptyView.setVisibility(View.VISIBLE);
									CompanyAreaListActivity.this.listView.setVisibility(View.GONE);
									CompanyAreaListActivity.this.emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关地址");
								} else {
									ToastUtil.showToastRes(CompanyAreaListActivity.this.context, R.string.no_more_data);
								}
							} else {
								ToastUtil.showToast(CompanyAreaListActivity.this.context, json.getString("return_info"));
							}
						} catch (Exception e) {
							// Parse errors show a toast, then still fall through to stop the
							// refresh spinner.
							ToastUtil.showToast(CompanyAreaListActivity.this.context, "数据解析失败");
						}
						// Outside the try, so the pull indicator stops after every successful
						// response, including errors in the body.
						CompanyAreaListActivity.this.scrollWrap.onRefreshComplete();
					}
				});
			}

			public void onFailure(String message, final String errorMsg) {
				CompanyAreaListActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(CompanyAreaListActivity.this.context, errorMsg);
						// Also stops the spinner on network failure, so the view is never left
						// refreshing.
						CompanyAreaListActivity.this.scrollWrap.onRefreshComplete();
					}
				});
			}
		});
	}

	private void initViews() {
		this.context = this;
		// A missing extra leaves the id at 0.
		this.companyId = getIntent().getIntExtra("company_id", 0);
		AppSettings.init(this.context);
		this.emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		this.scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		this.listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		this.listView.setExpanded(true);
		// Refresh is only by pulling down; there is no pull-up load, because the list is not
		// paged.
		this.scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing and notifying before the reload removes old rows at once, so the
				// response is appended to an empty list, not to stale data.
				CompanyAreaListActivity.this.areas.clear();
				CompanyAreaListActivity.this.adapter.notifyDataSetChanged();
				CompanyAreaListActivity.this.loadAreas();
			}
		});
		// The adapter is created in initViews, before onCreate starts the first loadAreas, so the
		// callback always finds a non-null adapter.
		this.adapter = new CompanyAreaAdapter(this.context, this.areas);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Item taps do nothing.
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});
	}

	public void onClick(View view) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_area_list);
		initViews();
		loadAreas();
	}

	public void onResume() {
		super.onResume();
	}
}
