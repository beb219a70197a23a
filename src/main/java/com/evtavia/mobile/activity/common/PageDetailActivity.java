/*
 * Shows a single content page as a list of NodeDetail entries loaded from the server. initViews
 * reads page_id, page_mark and page_name, sets the title and binds the details list to a
 * NodeDetailAdapter. loadPage runs on create, on pull-down refresh and on any item tap, the last
 * two through reload. A positive page_id selects the page by id; otherwise page_mark is sent. With
 * return_code 1000, detail_list replaces the shown entries only when it is non-empty, and the
 * refresh indicator is cleared after every response.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.activity.MainActivity2;
import app.adapter.NodeDetailAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 单页详情
 */
public class PageDetailActivity extends MainActivity2 {
	public TextView titleText;
	public NodeDetailAdapter detailAdapter;
	public ExpandableHeightListView detailListView;
	public PullToRefreshScrollView refreshLayout;
	public int pageId;
	public String pageMark, pageName;
	public List<NodeDetail> details = new ArrayList<>();
	public Context context;
	
	private void initViews() {
		context = this;
		pageId = getIntent().getIntExtra("page_id", 0);
		pageMark = getIntent().getStringExtra("page_mark");
		pageName = getIntent().getStringExtra("page_name");
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Only pull-from-start is enabled, so a refresh can only be started by pulling down.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reload(PageDetailActivity.this);
			}
		});
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(pageName);
		detailListView = (ExpandableHeightListView) findViewById(R.id.lv_know);
		detailListView.setExpanded(true);
		// The adapter receives the activity as well as the details list; since the list is shared,
		// loadPage changes it in place.
		detailAdapter = new NodeDetailAdapter(context, details,
				PageDetailActivity.this);
		detailListView.setAdapter(detailAdapter);
		detailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping any entry reloads the whole page instead of opening that entry.
				reload(PageDetailActivity.this);
			}
		});
	}
	public static void reload(PageDetailActivity cls) {
		cls.loadPage();
	}
	// 页面数据
	private void loadPage() {
		HashMap<String, String> params = new HashMap<String, String>();
		// 有id时按id加载，否则按标识加载
		if (pageId > 0) {
			params.put("page_id", "" + pageId);
		} else {
			params.put("page_mark", pageMark);
		}
		ApiService api = new ApiClient(context);
		api.postUrl(params,
				"https://www.petcare.example/API/index.php?r=pageInfo/index",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(context, message);
								refreshLayout.onRefreshComplete();
							}
						});
					}

					@Override
					public void onSuccess(final String result) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									// Other return codes show no message, and only the refresh
									// state is cleared.
									if (json.getInt("return_code") == 1000) {
										JSONObject data = new JSONObject(
												json.getString("data"));
										// 详情列表
										String str = data
												.getString("detail_list");
										List<NodeDetail> nodes = JsonUtils
												.parseList(str,
														new NodeDetail());
										// An empty detail_list keeps the entries already shown.
										if (nodes.size() > 0) {
											details.clear();
											details.addAll(nodes);
										}
										detailAdapter.notifyDataSetChanged();
									}
								} catch (Exception e) {
									ToastUtil.show(context, "数据解析失败");
								}
								refreshLayout.onRefreshComplete();
							}
						});
					}
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_page_detail);
		initViews();
		// 后台数据
		loadPage();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
