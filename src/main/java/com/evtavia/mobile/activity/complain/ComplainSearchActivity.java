/*
 * Searches posts by keyword and a selectable search type, and shows the results in a
 * pull-to-refresh list that loads one page at a time. search() is the one entry point for the
 * search button, the keyboard search action and both pull directions. It posts the keyword, the
 * type and last_updated_time, then appends the returned posts to the shared posts list that the
 * adapter renders. lastKeyword and lastUpdatedTime carry the paging state between calls, and a
 * changed keyword, a pull-down or a type change resets them so the next request starts from the
 * first page. Network callbacks move to the UI thread before they touch views or the list.
 */
package com.evtavia.mobile.activity.complain;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.ui.dialog.OptionDialog;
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

public class ComplainSearchActivity extends MainActivity2 implements View.OnClickListener {

	public Context context;
	public EditText keywordInput;
	public TextView countView;
	public TextView typeView;
	public TextView searchButton;
	public PageEmptyView emptyView;
	public PullToRefreshScrollView refreshView;
	public ExpandableHeightListView listView;

	/**
	 * Shared with the adapter and changed in place: it is cleared on every reset and extended
	 * after each non-empty page.
	 */
	public List<ForumPost> posts = new ArrayList<ForumPost>();
	public ForumPostAdapter adapter;

	/**
	 * Paging cursor sent as last_updated_time. It is 0 after any reset; after each non-empty page
	 * it takes the last post's getUpdated_time(), and the next call sends that value.
	 */
	public int lastUpdatedTime = 0;
	/**
	 * Sent as the type parameter; it changes only when showTypePicker returns a value different
	 * from the current one.
	 */
	public String searchType = "company";
	/**
	 * Keyword of the previous request, compared with the current input to decide whether to drop
	 * the loaded results and the cursor.
	 */
	public String lastKeyword = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_search);
		init();
	}

	private void init() {
		context = this;
		AppSettings.init(context);

		keywordInput = (EditText) findViewById(R.id.et_search);
		countView = (TextView) findViewById(R.id.tv_count);
		typeView = (TextView) findViewById(R.id.tv_type);
		searchButton = (TextView) findViewById(R.id.tv_search);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);

		listView.setExpanded(true);
		searchButton.setOnClickListener(this);
		typeView.setOnClickListener(this);
		// BOTH enables pull-down, which restarts from the first page, and pull-up, which requests
		// the next page with the current cursor.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				search();
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing the list and zeroing the cursor here makes search() fetch from the
				// beginning even when the keyword has not changed.
				posts.clear();
				lastUpdatedTime = 0;
				search();
			}
		});
		// The adapter reports a row position and its new like state, and those values are written
		// back into posts so the data matches what the row shows.
		adapter = new ForumPostAdapter(this, posts, false, new IntTripleCallback() {
			@Override
			public void onValues(int position, int isLike, int likeNum) {
				posts.get(position).setIs_like(isLike);
				posts.get(position).setLike_num(likeNum);
				adapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Navigator.openForumPost(context, posts.get(position).getPid());
			}
		});
		keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME search action starts a search and consumes the event; other actions
				// return false so the default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		keywordInput.requestFocus();
	}

	/**
	 * Runs one page request. Empty input only redraws and ends any running pull. For example,
	 * searching "a" and then "ab" clears the "a" results and the cursor, while pulling up with
	 * "ab" unchanged keeps them and sends the stored cursor.
	 */
	private void search() {
		if (keywordInput.getText().toString().equals("")) {
			adapter.notifyDataSetChanged();
			refreshView.onRefreshComplete();
			return;
		}
		if (!lastKeyword.equals(keywordInput.getText().toString())) {
			lastUpdatedTime = 0;
			posts.clear();
		}
		lastKeyword = keywordInput.getText().toString();
		hideKeyboard();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keyword", keywordInput.getText().toString());
		params.put("type", searchType);
		// Concatenation turns the int cursor into decimal text, so the first page sends "0".
		params.put("last_updated_time", "" + lastUpdatedTime);
		ApiClient request = new ApiClient(context);
		request.postUrl(params, "https://api.example/API/index.php?r=complain/search", new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(result);
							// Data is read only when return_code is 1000; any other code shows the
							// server's return_info as a toast.
							if (json.getInt("return_code") == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								int count = data.getInt("count");
								// The count line is hidden for a count of zero, so a total from an
								// earlier search does not stay on screen.
								if (count > 0) {
									countView.setVisibility(View.VISIBLE);
									countView.setText("共有" + count + "条相关曝光");
								} else {
									countView.setVisibility(View.GONE);
								}
								List<ForumPost> list = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
								if (list.size() > 0) {
									posts.addAll(list);
									// Advances the cursor to the updated_time of the last post on
									// this page; the next pull-up sends this value.
									lastUpdatedTime = list.get(list.size() - 1).getUpdated_time();
									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									adapter.setKeyword(keywordInput.getText().toString());
									adapter.notifyDataSetChanged();
								} else {
									// An empty page shows the placeholder when nothing is loaded
									// yet; when earlier pages exist it shows only a no-more-data
									// toast.
									if (posts.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关曝光");
									} else {
										ToastUtil.showMessageRes(context, R.string.no_more_data);
									}
								}
							} else {
								ToastUtil.showMessage(context, json.getString("return_info"));
							}
						} catch (Exception ignored) {}
						// Also reached after a caught exception, so the pull indicator stops.
						refreshView.onRefreshComplete();
					}
				});
			}
			@Override
			public void onFailure(String errorCode, final String msg) {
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

	/**
	 * Choosing the current type does nothing. A new type clears the input, the results, the cursor
	 * and every result view, so the next search starts fresh under the new hint.
	 */
	private void showTypePicker() {
		android.app.Dialog dialog;
		dialog = OptionDialog.showComplainSearchTypeDialog(context, new app.callback.ResultCallback() {
			@Override
			public void onResult(final String value, final String text, final String hint) {
				if (!value.equals(searchType)) {
					searchType = value;
					typeView.setText(text);
					keywordInput.setText("");
					keywordInput.setHint(hint);
					posts.clear();
					lastUpdatedTime = 0;
					adapter.notifyDataSetChanged();
					countView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		// Handles only the two views that register this listener; any other id does nothing.
		switch (arg0.getId()) {
		case R.id.tv_search:
			search();
			break;
		case R.id.tv_type:
			showTypePicker();
			break;
		}
	}
}
