/*
 * Shows a company home screen for one city: a feed of forum posts fetched page by page and a grid
 * of company rankings fetched for the current city code. onCreate binds views, resolves the city
 * from AppSettings with fixed defaults as a fallback, then starts both requests. Each response is
 * parsed on the UI thread, appended to the list behind its adapter, and ends the pull-to-refresh
 * animation. Pulling down clears the feed and its paging cursor and reloads both parts, while
 * pulling up fetches the next page of posts. Picking a city in CityChooseActivity reloads
 * everything and saves the choice back to AppSettings.
 */
package com.evtavia.mobile.activity.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.adapter.RankAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.bean.CpRank;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyIndexActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;
	/**
	 * Request codes for the two CityChooseActivity launches; onActivityResult tells the returns
	 * apart by these values.
	 */
	public static final int CITY_CHOOSE_REQUEST = 1001;
	public static final int SEARCH_REQUEST = 1105;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandGridView rankGrid;
	public ExpandableHeightListView postListView;
	public ForumPostAdapter postAdapter;
	public RankAdapter rankAdapter;

	/**
	 * Backing lists handed to the adapters in initViews; they are cleared and refilled in place
	 * and never replaced, so the adapters keep seeing the same instances.
	 */
	public List<ForumPost> posts = new ArrayList<ForumPost>();
	public List<CpRank> ranks = new ArrayList<CpRank>();
	public TextView cityNameText, countText;
	public String cityCode = "", cityName = "";
	/**
	 * Paging cursor for posts: the updated_time of the last post received, sent with the next
	 * request; 0 means start from the first page.
	 */
	public int lastUpdatedTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_index);

		// Order matters: initViews sets context and cityNameText, which initCity and the load
		// callbacks use, and initCity must set cityCode before loadRanks sends it.
		initViews();
		initCity();
		loadPosts();
		loadRanks();
	}
	
	private void initCity() {
		AppSettings.init(this);
		cityCode = AppSettings.getInstance().getCityCode();
		// An empty stored value means no city was saved yet, so a built-in default code and name
		// are used; these defaults stay in the fields and are not written back to AppSettings.
		if (cityCode.equals("")) {
			cityCode = "0512";
		}
		cityName = AppSettings.getInstance().getCityName();
		if (cityName.equals("")) {
			cityName = "苏州";
		}
		cityNameText.setText(cityName);
	}
	
	private void loadPosts() {
		final HashMap<String, String> params = new HashMap<String, String>();
		// load_count sends how many posts are already shown, alongside the time cursor; both are 0
		// after a reset.
		params.put("last_updated_time", "" + lastUpdatedTime);
		params.put("load_count", "" + posts.size());
		ApiClient client = new ApiClient(context);
		String url = "https://www.service.example/API/index.php?r=company/postIndex";
		client.postUrl(params, url, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(final String obj) {
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The response is handled inside runOnUiThread so the list, the adapter
						// and the refresh view are only changed on the UI thread.
						try {
							JSONObject json = new JSONObject(obj);
							if (json.getInt("return_code") == 1000) {
								String dataJson = json.getString("data");
								JSONObject dataObj = new JSONObject(dataJson);
								String postJson = dataObj.getString("post_list");
								List<ForumPost> postList = JsonUtils.parseList(postJson, new ForumPost());
								// An empty page leaves the list and the cursor unchanged;
								// otherwise the cursor moves to the last post of this page, e.g. a
								// page whose last post has updated_time 1500 makes the next
								// request send last_updated_time=1500.
								if (postList.size() > 0) {
									posts.addAll(postList);
									lastUpdatedTime = postList.get(postList.size() - 1).getUpdated_time();
									postAdapter.notifyDataSetChanged();
								}
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
						// Reached after success, after a non-1000 code and after any parse
						// exception, which is swallowed, so the pull-to-refresh spinner is always
						// released.
						refreshView.onRefreshComplete();
					}
					
				});
			}
			
			@Override
			public void onFailure(String code, final String msg) {
				((Activity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshView.onRefreshComplete();
					}
					
				});
			}

		});
	}

	private void loadRanks() {
		// The rank grid is emptied before the request, so each call replaces the rankings instead
		// of appending to them; after a failure the grid stays empty.
		ranks.clear();
		rankAdapter.notifyDataSetChanged();
		
		final HashMap<String, String> params = new HashMap<String, String>();
		// Only this request carries the city code; the post feed request in loadPosts does not
		// send it.
		params.put("city_code", cityCode);
		ApiClient client = new ApiClient(context);
		String url = "https://www.service.example/API/index.php?r=company/home";
		client.postUrl(params, url, new ResultCallback<String>() {
			
			@Override
			public void onSuccess(final String obj) {
				CompanyIndexActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(obj);
							if (json.getInt("return_code") == 1000) {
								String dataJson = json.getString("data");
								JSONObject dataObj = new JSONObject(dataJson);
								String rankJson = dataObj.getString("rank_list");
								List<CpRank> ranksList = JsonUtils.parseList(rankJson, new CpRank());
								if (ranksList.size() > 0) {
									ranks.addAll(ranksList);
									rankAdapter.notifyDataSetChanged();
								}
								// count is read after the list, so a response without count throws
								// inside the try and leaves the text unchanged, while ranks
								// already added stay shown.
								countText.setText("" + dataObj.getInt("count"));
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {
						}
						refreshView.onRefreshComplete();
					}
					
				});
			}
			
			@Override
			public void onFailure(String code, final String msg) {
				CompanyIndexActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshView.onRefreshComplete();
					}
					
				});
			}

		});
	}
	
	private void initViews() {
		// context must be set first, since both load callbacks use it and loadPosts casts it to
		// Activity to reach runOnUiThread.
		context = this;
		AppSettings.init(context);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		postListView = (ExpandableHeightListView) findViewById(R.id.list_view);
		rankGrid = (ExpandGridView) findViewById(R.id.eg_rank);
		cityNameText = (TextView) findViewById(R.id.tv_city_name);
		countText = (TextView) findViewById(R.id.tv_count);
		findViewById(R.id.rl_search).setOnClickListener(this);
		cityNameText.setOnClickListener(this);
		// Expend List View
		postListView.setExpanded(true);
		// 拉动刷新
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		// With Mode BOTH, pulling up pages further from the current cursor and pulling down
		// restarts from scratch.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadPosts(CompanyIndexActivity.this);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing the list and zeroing the cursor before reloading makes the next
				// loadPosts fetch the first page; loadRanks clears its own list.
				posts.clear();
				postAdapter.notifyDataSetChanged();
				lastUpdatedTime = 0;
				reloadPosts(CompanyIndexActivity.this);
				reloadRanks(CompanyIndexActivity.this);
			}
			
		});
		// Post List
		postAdapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {

			@Override
			public void onValues(int arg0, int arg1, int arg2) {
				// The adapter reports a like change as three ints: the first is used as the index
				// into posts, the second is stored as the like flag and the third as the like
				// count, then the list is redrawn.
				posts.get(arg0).setIs_like(arg1);
				posts.get(arg0).setLike_num(arg2);
				postAdapter.notifyDataSetChanged();
			}
			 
		});
		postListView.setAdapter(postAdapter);
		postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// position indexes posts directly because the adapter is built on that same list.
				startActivity(new Intent(context, ForumPostInfoActivity.class)
					.putExtra("pid", posts.get(position).getPid()));
			}
		});
		// Rank List
		rankAdapter = new RankAdapter(context, ranks, true);
		rankGrid.setAdapter(rankAdapter);
		rankGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The rank id and name of the tapped entry are passed on to the detail screen.
				startActivity(new Intent(context, RankCompanyDetailActivity.class)
					.putExtra("rank_id", ranks.get(position).getRid())
					.putExtra("rank_name", ranks.get(position).getName())
				);
			}
			
		});
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled city choice, are ignored.
		if (resCode == RESULT_OK) {
			if (reqCode == CITY_CHOOSE_REQUEST) {
				// 选择城市返回
				String name = data.getStringExtra("city_name");
				String code = data.getStringExtra("city_code");
				changeCity(code, name);
			} else if (reqCode == SEARCH_REQUEST) {
				// 搜索返回
				String name = data.getStringExtra("city_name");
				String code = data.getStringExtra("city_code");
				// For a search, the picked city is only forwarded to CompanySearchActivity as
				// city_code; this screen's own city stays unchanged.
				startActivity(new Intent(context, CompanySearchActivity.class).putExtra("city_code", code));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_search:
				// The search bar and the city label open the same picker; only the request code
				// decides what happens with the result.
				startActivityForResult(new Intent(context, CityChooseActivity.class), SEARCH_REQUEST);
				break;
			case R.id.tv_city_name:
				startActivityForResult(new Intent(context, CityChooseActivity.class), CITY_CHOOSE_REQUEST);
				break;
		}
	}
	
	/**
	 * Static forwarders that the refresh listener calls with the activity instance to start a
	 * load.
	 */
	public static void reloadPosts(CompanyIndexActivity activity) {
		activity.loadPosts();
	}
	
	public static void reloadRanks(CompanyIndexActivity activity) {
		activity.loadRanks();
	}
	
	/**
	 * Applies a new city: updates the label, resets the feed and cursor like a pull-down, reloads
	 * both parts, and finally saves code and name to AppSettings so initCity finds them next time.
	 */
	public void changeCity(String code, String name) {
		this.cityCode = code;
		this.cityName = name;
		cityNameText.setText(name);
		posts.clear();
		postAdapter.notifyDataSetChanged();
		lastUpdatedTime = 0;
		loadPosts();
		loadRanks();
		
		AppSettings.getInstance().setCityCode(code);
		AppSettings.getInstance().setCityName(name);
	}

}
