/*
 * Lists the forum posts of one company, given by the company_id and company_name extras, in a
 * pull-to-refresh scroll view, and lets the user start a new post for that company. loadPosts is
 * the single loader: with clearList it resets the cursor and list first, otherwise it asks for the
 * page after the last updated_time seen. Each response is parsed on the UI thread, appended to the
 * list behind the adapter, and switches between the list and an empty placeholder. Returning from
 * the publish screen reloads from the first page.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyPostActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;
	/**
	 * A missing extra leaves this 0, which is still sent as company_id.
	 */
	public int companyId;
	public String companyName;
	public static final int CREATE_POST_REQUEST = 1001;
	public PullToRefreshScrollView refreshView;
	public PageEmptyView emptyView;
	/**
	 * Paging cursor: updated_time of the last post received, reset to 0 when the list is cleared.
	 */
	public int lastUpdatedTime;
	public RelativeLayout headerLayout;
	public ExpandableHeightListView infoListView, postListView;
	public ForumPostAdapter postAdapter;
	public List<ForumPost> posts = new ArrayList<ForumPost>();
	public TextView titleText;
	public UserInfo currentUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_post);
		
		initViews();
		// initViews must run first: it reads the company id and creates postAdapter, which
		// loadPosts uses at once when clearing.
		loadPosts(true);
	}
	
	private void initViews() {
		context = this;
		AppSettings.init(this);
		currentUser = YMApplication.getInstance().getUserInfo();
		companyId = getIntent().getIntExtra("company_id", 0);
		companyName = getIntent().getStringExtra("company_name");
		titleText = (TextView) findViewById(R.id.tv_page_title);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		infoListView = (ExpandableHeightListView) findViewById(R.id.listview_info);
		headerLayout = (RelativeLayout) findViewById(R.id.header_wrap);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Refresh
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pulling up keeps the list and cursor to load the next page; pulling down clears
				// them and starts over.
				reloadPosts(CompanyPostActivity.this, false);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadPosts(CompanyPostActivity.this, true);
			}

		});
		// Create
		TextView createButton = (TextView) findViewById(R.id.btn_create);
		createButton.setOnTouchListener(ToastUtil.touchListener);
		createButton.setOnClickListener(this);
		// List
		postListView = (ExpandableHeightListView) findViewById(R.id.listview);
		postListView.setExpanded(true);
		// Like changes come back as three ints: the first is used as the index into posts, the
		// second is stored as the like flag and the third as the like count.
		postAdapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {

			@Override
			public void onValues(int arg0, int arg1, int arg2) {
				posts.get(arg0).setIs_like(arg1);
				posts.get(arg0).setLike_num(arg2);
				postAdapter.notifyDataSetChanged();
			}
			 
		});
		postListView.setAdapter(postAdapter);
		postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position indexes posts directly because the adapter is built on that list.
				startActivity(new Intent(context, ForumPostInfoActivity.class)
					.putExtra("pid", posts.get(position).getPid()));
			}
		});
	}
	
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// Reloads on any return from the publish screen, whatever the result code, so a cancelled
		// publish also refetches the first page.
		if (reqCode == CREATE_POST_REQUEST) {
			reloadPosts(this, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_create:
				// When requireRegInfo returns true the publish screen is not opened; it gets a
				// fixed 4 and the id and name joined by an underscore, e.g. id 12 and name Foo
				// give 12_Foo.
				if (Navigator.requireRegInfo(context, 4, companyId + "_" + companyName)) {
					return;
				}
				
				Intent mIntent = new Intent(context,ForumPublishActivity.class);
				// Passes type 1 and the company id and name to ForumPublishActivity, started for
				// result so onActivityResult can refresh the list.
				mIntent.putExtra("type", 1);
				mIntent.putExtra("company_id", companyId);
				mIntent.putExtra("company_name", companyName);
				startActivityForResult(mIntent, CREATE_POST_REQUEST);
				break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void loadPosts(final boolean clearList) {
		// Clearing happens before the request, so the list empties at once and the request below
		// sends last_updated_time=0.
		if (clearList) {
			lastUpdatedTime = 0;
			posts.clear();
			postAdapter.notifyDataSetChanged();
		}

		final HashMap<String, String> params = new HashMap<String, String>();
		ApiService client = new ApiClient(this);
		params.put("last_updated_time", "" + lastUpdatedTime);
		params.put("company_id", "" + companyId);
		String url = "https://www.service.example/API/index.php?r=company/postList";
		client.postUrl(params, url, new ResultCallback<String>() {

			@Override
			public void onSuccess(final String obj) {
				CompanyPostActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(obj);
							if (json.getInt("return_code") == 1000) {
								String dataJson = json.getString("data");
								JSONObject dataObj = new JSONObject(dataJson);
								String postJson = dataObj.getString("post_list");
								List<ForumPost> postList = JsonUtils.parseList(postJson, new ForumPost());
								// An empty page leaves the cursor as it was; otherwise it moves to
								// the last post, e.g. a last updated_time of 1500 is sent on the
								// next pull-up.
								if (postList.size() > 0) {
									posts.addAll(postList);
									lastUpdatedTime = postList.get(postList.size() - 1).getUpdated_time();
									postAdapter.notifyDataSetChanged();
								}
								// Checked against the whole list, not this page, so an empty later
								// page keeps existing posts visible and only a fully empty result
								// shows the placeholder.
								if (posts.size() == 0) {
									emptyView.setVisibility(View.VISIBLE);
									postListView.setVisibility(View.GONE);
									emptyView.showEmpty(R.drawable.icon_empty_list, "还没有精选点评贴");
								} else {
									emptyView.setVisibility(View.GONE);
									postListView.setVisibility(View.VISIBLE);
								}
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
						// Reached after success, an error code or a swallowed parse exception, so
						// the refresh spinner is always released.
						refreshView.onRefreshComplete();
					}

				});
			}

			@Override
			public void onFailure(String code, final String msg) {
				CompanyPostActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshView.onRefreshComplete();
					}

				});
			}

		});
	}
	
	/**
	 * Static forwarder that the refresh listener and onActivityResult use to call loadPosts.
	 */
	public static void reloadPosts(CompanyPostActivity activity, boolean clearList) {
		activity.loadPosts(clearList);
	}
	
}
