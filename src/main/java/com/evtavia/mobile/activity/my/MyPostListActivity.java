/*
 * Shows a paged list of the user's forum posts, chosen by the "type" intent extra. Type 3 loads
 * collected posts from a separate endpoint; any other type is sent as-is to the forum endpoint.
 * Pull-down resets the list and reloads from the first page, and pull-up appends the next page;
 * both share the posts list that the adapter renders and the lastId cursor. Each response is
 * parsed on the UI thread, appended to posts and used to move the cursor, then the refresh
 * indicator is cleared. Tapping a row opens that post, and the adapter's like callback writes the
 * new like state back into the list.
 */
package com.evtavia.mobile.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的贴子列表
 */
public class MyPostListActivity extends MainActivity2 {
	public PullToRefreshScrollView refreshLayout;
	/**
	 * Paging cursor. A value of 0 asks for the first page. After each non-empty page it holds the
	 * last post's updated_time, or the last pid for collected posts.
	 */
	public int lastId;
	/**
	 * Comes from the "type" extra, default 0. A value of 3 routes to loadCollectedPosts; any other
	 * value is posted as the type parameter and also picks the title.
	 */
	public int postType;
	public PageEmptyView emptyView;
	public TextView titleView;
	public Context context;
	public ExpandableHeightListView listView;
	public ForumPostAdapter adapter;
	/**
	 * Backing list shared with the adapter; the click and like handlers index into it by row
	 * position.
	 */
	public List<ForumPost> posts = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		initViews();
		// Runs after initViews because the reset path notifies the adapter created there.
		loadPosts(true);
	}

	private void initViews() {
		context = this;
		postType = getIntent().getIntExtra("type", 0);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		titleView = (TextView) findViewById(R.id.tv_page_title);
		if (postType == 1) {
			titleView.setText("我的点评贴");
		} else if (postType == 3) {
			titleView.setText("我收藏的帖子");
		} else {
			titleView.setText("我的曝光贴");
		}
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// BOTH turns on pull-down and pull-up, which the listener below maps to reset and append.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			// Loads the next page
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadPosts(false);
			}

			// Reloads the list from the start
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadPosts(true);
			}
		});

		listView = (ExpandableHeightListView) findViewById(R.id.lv_post);
		listView.setExpanded(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigator.openForumPost(context, posts.get(position).getPid());
			}
		});
		// The callback gets the row index with the new like flag and count and copies them into
		// posts, so the row keeps them on the next redraw.
		adapter = new ForumPostAdapter(context, posts, true, new IntTripleCallback() {
			@Override
			public void onValues(int index, int isLike, int likeNum) {
				posts.get(index).setIs_like(isLike);
				posts.get(index).setLike_num(likeNum);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * With reset, the list is emptied and the cursor set back to 0, so the response becomes page
	 * one. Without reset, lastId carries over and the new page is appended.
	 */
	private void loadPosts(boolean reset) {
		if (reset) {
			posts.clear();
			adapter.notifyDataSetChanged();
			lastId = 0;
		}
		// Collected posts use their own endpoint and cursor, so they branch off after the shared
		// reset.
		if (postType == 3) {
			loadCollectedPosts();
			return;
		}
		HashMap<String, String> values = new HashMap<String, String>();

		ApiService client = new ApiClient(this);
		String url = "https://www.app.example/API/index.php?r=forum/my";
		values.put("type", "" + postType);
		// Sent as text. For example, if the last post of the previous page had updated_time 5230,
		// the next pull-up sends "5230".
		values.put("last_updated_time", lastId + "");

		client.postUrl(values, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String message) {
				ToastUtil.showToast(context, message);
				refreshLayout.onRefreshComplete();
			}

			@Override
			public void onSuccess(final String data) {
				// All handling, including onRefreshComplete, is wrapped in runOnUiThread so that
				// list and view changes happen on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(data);
							// Only return_code 1000 is handled as data; any other code shows
							// return_info as a toast.
							if (json.getInt("return_code") == 1000) {
								JSONObject resData = new JSONObject(json.getString("data"));
								List<ForumPost> forumPosts = JsonUtils.parseList(resData.getString("post_list"),
										new ForumPost());
								// An empty page keeps the current list. The empty state appears
								// only when nothing is loaded at all, for example a reset followed
								// by an empty first page.
								if (forumPosts.size() > 0) {
									posts.addAll(forumPosts);
									// The cursor is taken from the last item of this page, which
									// is also the last item of posts because the page was just
									// appended.
									lastId = forumPosts.get(forumPosts.size() - 1).getUpdated_time();
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									if (posts.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "没有相关帖子");
									}
								}
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception ex) {
							// A malformed body or a missing field lands here; the refresh
							// indicator is still cleared below.
							ToastUtil.showToast(context, "数据解析失败");
						}
						// Placed after the try so the indicator stops after success, an error code
						// or a parse failure.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	private void loadCollectedPosts() {
		HashMap<String, String> values = new HashMap<String, String>();
		ApiService client = new ApiClient(context);
		String url = "https://www.app.example/API/index.php?r=collect/index";
		// Paged by last_id, the pid of the last collected post; type is fixed at "0" for this
		// request.
		values.put("last_id", lastId + "");
		values.put("type", "0");
		client.postUrl(values, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String message) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String data) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(data);
							if (json.getInt("return_code") == 1000) {
								JSONObject resData = new JSONObject(json.getString("data"));
								List<ForumPost> forumPosts = JsonUtils.parseList(resData.getString("node_list"),new ForumPost());
								if (forumPosts.size() > 0) {
									posts.addAll(forumPosts);
									// On this path the cursor is the last pid in the whole list,
									// not an updated time.
									lastId = posts.get(posts.size() - 1).getPid();
								}
								// The adapter is notified even for an empty page, and this path
								// never toggles the empty-state view.
								adapter.notifyDataSetChanged();
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception ex) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
}
