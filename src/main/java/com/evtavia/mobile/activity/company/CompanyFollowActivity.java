/*
 * Shows a paged list of companies followed by a user, either one passed in as "p_uid" or the
 * signed-in user. Paging uses lastId as a cursor: each non-empty page appends to the companies
 * list shared with the adapter and moves the cursor to that page's last follow_id. Pulling up
 * loads the next page, while pulling down clears the list and resets the cursor. Tapping a row
 * opens CompanyDetailActivity for that company.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.CompanyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpCompany;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyFollowActivity extends MainActivity2 implements View.OnClickListener {
	public CompanyAdapter adapter;
	public List<CpCompany> companies = new ArrayList<>();
	public Context context;
	public PageEmptyView emptyView;
	public ExpandableHeightListView listView;
	public PullToRefreshScrollView scrollWrap;
	/**
	 * The paging cursor: 0 asks for the first page, and after each non-empty page it holds the
	 * follow_id of that page's last item.
	 */
	public int lastId;
	/**
	 * The user whose follows are listed; initViews resolves 0 to the signed-in user's uid.
	 */
	public int pUid;

	private void loadFollows() {
		HashMap<String, String> params = new HashMap<>();
		// Both values are sent as decimal strings; example: a page ending with follow_id 57 makes
		// the next pull-up send last_id "57".
		params.put("last_id", this.lastId + "");
		params.put("p_uid", this.pUid + "");
		new ApiClient(this.context).postUrl(params, "https://www.app.example/API/index.php?r=company/followList", new ResultCallback<String>() {
			public void onSuccess(final String body) {
				CompanyFollowActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject json = new JSONObject(body);
							int code = json.getInt("return_code");
							if (code == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								List<CpCompany> companyList = JsonUtils.parseList(data.getString("company_list"), new CpCompany());
								if (companyList.size() > 0) {
									CompanyFollowActivity.this.companies.addAll(companyList);
									// The cursor comes from the last element, so paging depends on
									// the server's order within each page.
									CompanyFollowActivity.this.lastId = companyList.get(companyList.size() - 1).getFollow_id();
									CompanyFollowActivity.this.adapter.notifyDataSetChanged();
									CompanyFollowActivity.this.emptyView.setVisibility(View.GONE);
									CompanyFollowActivity.this.listView.setVisibility(View.VISIBLE);
								} else if (CompanyFollowActivity.this.companies.size() == 0) {
									CompanyFollowActivity.this.emptyView.setVisibility(View.VISIBLE);
									CompanyFollowActivity.this.listView.setVisibility(View.GONE);
									CompanyFollowActivity.this.emptyView.showEmpty(R.drawable.icon_empty_list, "您没有关注企业");
								} else {
									ToastUtil.showToastRes(CompanyFollowActivity.this.context, R.string.no_more_data);
								}
							} else {
								ToastUtil.showToast(CompanyFollowActivity.this.context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
						CompanyFollowActivity.this.scrollWrap.onRefreshComplete();
					}
				});
			}

			public void onFailure(String message, final String errorMsg) {
				CompanyFollowActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(CompanyFollowActivity.this.context, errorMsg);
						CompanyFollowActivity.this.scrollWrap.onRefreshComplete();
					}
				});
			}
		});
	}

	private void initViews() {
		this.context = this;
		AppSettings.init(this.context);
		this.pUid = getIntent().getIntExtra("p_uid", 0);
		// 0 (a missing extra) means the signed-in user's own follows. This path needs a logged-in
		// user, because getUserInfo() is dereferenced.
		if (this.pUid == 0) {
			this.pUid = YMApplication.getInstance().getUserInfo().getUid();
		}
		this.emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		this.scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		this.listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		this.listView.setExpanded(true);
		// Both directions are on: pulling down reloads from the start, and pulling up asks for the
		// next page.
		this.scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
		this.scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			// Uses the current cursor and appends the next page to the rows already shown.
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				CompanyFollowActivity.this.loadFollows();
			}

			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Resetting the list and the cursor together makes the reload start again from the
				// first page on an empty list.
				CompanyFollowActivity.this.companies.clear();
				CompanyFollowActivity.this.adapter.notifyDataSetChanged();
				CompanyFollowActivity.this.lastId = 0;
				CompanyFollowActivity.this.loadFollows();
			}
		});
		this.adapter = new CompanyAdapter(this.context, this.companies);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The tap position indexes companies directly, since the adapter holds that same
				// list; the company's cid goes out as the "company_id" extra.
				CompanyFollowActivity.this.startActivity(new Intent(CompanyFollowActivity.this.context, CompanyDetailActivity.class).putExtra("company_id", CompanyFollowActivity.this.companies.get(position).getCid()));
			}
		});
	}

	public void onClick(View view) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_follow);
		initViews();
		// The first load runs with lastId still at its default of 0, which is the first page.
		loadFollows();
	}

	public void onResume() {
		super.onResume();
	}
}
