/*
 * Lists complaint posts in pages and shows their total count, with entries to search, to publish
 * and to open an assistant dialog. loadPosts sends a cursor made of the last post's updated_time
 * and the number of posts already loaded, appends the reply to posts and refreshes the shared
 * adapter. loadCount fetches the total separately. Pulling up asks for the next page, while
 * pulling down empties the list, resets the cursor to 0 and runs both requests again. Like toggles
 * reported by the adapter are written back into posts by position.
 */
package com.evtavia.mobile.activity.complain;

import android.app.Activity;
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
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.state.AppState;
import app.ui.dialog.AssistantDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

//职场曝光主页
public class ComplainIndexActivity extends MainActivity2 implements View.OnClickListener{
	public ExpandableHeightListView listView;
	public PullToRefreshScrollView refreshLayout;
	public TextView countView;
	
	public RelativeLayout weixinLayout;
	
	public ForumPostAdapter adapter;
	
	public Context context;
	
	/**
	 * Shared by the adapter, the like callback and item clicks; positions given by the adapter
	 * index straight into this list.
	 */
	public List<ForumPost> posts = new ArrayList<>();
	/**
	 * Paging cursor sent with each request; 0 means start from the top, and pull-down sets it back
	 * to 0.
	 */
	public int lastUpdatedTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_index);
		initViews();
		// Both requests finish independently and each calls refreshLayout.onRefreshComplete(), so it runs twice
		// per full reload.
		loadPosts();
		loadCount();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		context = this;
		AppSettings.init(context);
		findViewById(R.id.rl_search).setOnClickListener(this);
		findViewById(R.id.rl_publish).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
		findViewById(R.id.ll_weixin).setOnClickListener(this);
		
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		weixinLayout = (RelativeLayout) findViewById(R.id.ll_weixin);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		countView = (TextView) findViewById(R.id.tv_count);
		
		listView.setExpanded(true);
		
		// BOTH enables pull-down for a full reload and pull-up for the next page.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadPosts();
			}	
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				posts.clear();
				// The adapter is notified of the cleared list before the new requests go out, so
				// the old rows disappear while the reload is pending.
				adapter.notifyDataSetChanged();
				lastUpdatedTime = 0;
				loadPosts();
				loadCount();
			}
		});
		
		adapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {
			@Override
			public void onValues(int position, int isLiked, int likeNum) {
				// The adapter reports a row's new like state and count; storing them on the post
				// lets notifyDataSetChanged redraw the row with those values.
				posts.get(position).setIs_like(isLiked);
				posts.get(position).setLike_num(likeNum);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigator.openForumPost(context, posts.get(position).getPid());
			}
		});
		
		//展示微信入口
		if(AppState.orderStatus == 1)
			weixinLayout.setVisibility(View.VISIBLE);
	}
	
	//加载更多曝光
	private void loadPosts() {
		HashMap<String, String> params = new HashMap<>();
		params.put("last_updated_time", lastUpdatedTime+"");
		// load_count is the number of posts already shown; for example, after two pages of 10 it
		// sends 20 alongside the cursor.
		params.put("load_count", posts.size()+"");
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/index", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jo = new JSONObject(response);
							int status = jo.getInt("return_code");
							switch (status) {
							case 1000:
								JSONObject dataJo = new JSONObject(jo.getString("data"));
								List<ForumPost> list = JsonUtils.parseList(dataJo.getString("post_list"), new ForumPost());
								// The cursor moves to the last post's updated_time; a page ending
								// with a post updated at 1500 makes the next request send
								// last_updated_time=1500. An empty page leaves the cursor
								// unchanged and shows the no-more-data toast.
								if(list.size() > 0) {
									posts.addAll(list);
									lastUpdatedTime = list.get(list.size() - 1).getUpdated_time();
								}else{
									ToastUtil.showToastRes(context, R.string.no_more_data);
								}
								adapter.notifyDataSetChanged();
								break;
							default:
								ToastUtil.showToast(context, jo.getString("return_info"));
								break;
							}
						}catch (Exception e) {}
						// Parse errors are ignored without a message, and the refresh indicator is
						// closed on both the success and the error path.
						refreshLayout.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(final String errorCode, final String msg) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
				
			}
		});
	}
	
	//获取曝光总数
	private void loadCount() {
		HashMap<String, String> params = new HashMap<>();
		ApiClient client = new ApiClient(context);
		client.postUrl(params, "https://api.service.example/API/index.php?r=complain/home", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String response) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jo = new JSONObject(response);
							switch (jo.getInt("return_code")) {
							case 1000:
								JSONObject dataJo = new JSONObject(jo.getString("data"));
								// The count arrives as an int and is shown as text; this view is
								// the only thing loadCount updates.
								countView.setText(dataJo.getInt("count") + "");
								break;
							default:
								ToastUtil.showToast(context, jo.getString("return_info"));
								break;
							}
						} catch (Exception e) {}
						refreshLayout.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
		// The search icon and the search row both open the same search screen.
		case R.id.rl_search:
			startActivity(new Intent(context, ComplainSearchActivity.class));
			break;
		case R.id.rl_publish:
			// The publish screen opens only when requireRegInfo returns false for these arguments;
			// when it returns true, this handler does nothing more.
			if(!Navigator.requireRegInfo(context, 3, ""))
				Navigator.openForumPublish(context);
			break;
		case R.id.ll_weixin:
			AssistantDialog assistantDialog = new AssistantDialog(context, "您的专属职场经纪人有着丰富的行业经验，添加微信在线一对一帮你鉴定是否遇到套路");
			assistantDialog.show();
			break;
		default:
			break;
		}
	}
}
