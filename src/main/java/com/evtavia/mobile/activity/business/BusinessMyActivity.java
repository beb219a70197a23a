/*
 * Shows the user's joined business list and income summary, loading both from two server endpoints
 * when the screen opens and again on pull-down refresh. onCreate binds views and wires listeners
 * in initViews, then starts loadJoinedList and loadIncome, which run independently of each other.
 * Each callback switches to the UI thread and ends by calling onRefreshComplete on the shared
 * scroll view. The joined list lives in the businesses field, which the adapter reads, so any
 * change to it is followed by notifyDataSetChanged. Four underlined text buttons open the
 * withdrawal screen or token-authenticated web pages.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.BusinessAdapter2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpBusiness;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的开通项目及收入界面
 */
public class BusinessMyActivity extends MainActivity2 implements View.OnClickListener {

	public PageEmptyView emptyView;
	public PullToRefreshScrollView scrollView;
	public ExpandableHeightListView listView;
	public TextView incomeTotalText,withdrawHintText,balanceWithdrawButton,
		withdrawLogButton,balanceLogButton,billLogButton;

	public BusinessAdapter2 adapter;
	/**
	 * Backing list for BusinessAdapter2. The adapter is built over this same instance in
	 * initViews, and the code here only changes it in place, never by reassigning it.
	 */
	public List<CpBusiness> businesses = new ArrayList<CpBusiness>();

	public Context context;

	/**
	 * Forwards to loadJoinedList. The pull-to-refresh listener triggers its reloads through this
	 * method and refreshIncome.
	 */
	public static void refreshJoinedList(BusinessMyActivity activity) {
		activity.loadJoinedList();
	}

	public static void refreshIncome(BusinessMyActivity activity) {
		activity.loadIncome();
	}

	/**
	 * Posts an empty parameter map to the income endpoint. On return_code 1000 it fills the total
	 * and the withdrawable amount from the nested data object; any other code shows the server's
	 * return_info text.
	 */
	private void loadIncome() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient api = new ApiClient(context);
		api.postUrl(params,
				"https://www.shop.example/API/index.php?r=business/income",
				new ResultCallback<String>() {

					@Override
					public void onFailure(String code, String msg) {
						// Callbacks are posted to the UI thread before they show a toast or call
						// onRefreshComplete() on the scroll view.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(context, msg);
								scrollView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onSuccess(final String strResult) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A parse error or a missing key skips the remaining updates but
								// still falls through to onRefreshComplete(), so it runs on every path.
								try {
									JSONObject json = new JSONObject(strResult);
									int return_code = json
											.getInt("return_code");
									// 1000 is the success code checked by every request on these
									// screens.
									if (return_code == 1000) {
										JSONObject innerJson = new JSONObject(
												json.getString("data"));
										incomeTotalText
												.setText(""
														+ innerJson
																.getString("income_total"));
										// Example: an income_withdraw of "12.50" is shown as 【其中
										// 12.50 元可提现】.
										withdrawHintText.setText("【其中 "
												+ innerJson
														.getString("income_withdraw") + " 元可提现】");
									} else {
										ToastUtil.showToast(context,
												json.getString("return_info"));
									}
								} catch (Exception e) {
									ToastUtil.showToast(context, "数据解析失败");
								}
								scrollView.onRefreshComplete();
							}
						});
					}
				});
	}

	/**
	 * Sends an empty parameter map and appends the returned items to businesses instead of
	 * replacing them. Callers that want a fresh list must clear it first, as onPullDownToRefresh
	 * does.
	 */
	private void loadJoinedList() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient api = new ApiClient(context);
		api.postUrl(params,
				"https://www.shop.example/API/index.php?r=business/JoinMy",
				new ResultCallback<String>() {

					@Override
					public void onFailure(String code, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(context, msg);
								scrollView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onSuccess(final String strResult) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(strResult);
									int return_code = json
											.getInt("return_code");
									if (return_code == 1000) {
										JSONObject innerJson = new JSONObject(
												json.getString("data"));
										List<CpBusiness> newBusinesses = JsonUtils.parseList(
												innerJson
														.getString("business_list"),
												new CpBusiness());
										// A non-empty response is appended and the list is shown.
										// An empty response shows the placeholder only when
										// nothing was loaded before; otherwise it shows a "no more
										// data" toast. Example: a first load with 0 items shows
										// the placeholder, while 0 items with 3 already held
										// leaves the list as it is and shows the toast.
										if (newBusinesses.size() > 0) {// 非空判断
											businesses.addAll(newBusinesses);
											adapter.notifyDataSetChanged();
											emptyView.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
										} else {
											if (businesses.size() == 0) {
												emptyView
														.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
												emptyView
														.showEmpty(R.drawable.icon_empty_list,
																"暂没有开通项目");
											} else {
												ToastUtil
														.showToast(
																context,
																R.string.no_more_data);
											}
										}
									} else {
										ToastUtil.showToast(context,
												json.getString("return_info"));
									}
								} catch (Exception e) {
									ToastUtil.showToast(context, "数据解析失败");
								}
								scrollView.onRefreshComplete();
							}
						});
					}
				});
	}

	private void initViews() {
		// context must be set first, because the API clients, toasts and adapter all take it.
		context = BusinessMyActivity.this;
		AppSettings.init(context);

		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		listView.setExpanded(true);
		incomeTotalText = (TextView) findViewById(R.id.tv_balance);
		withdrawHintText = (TextView) findViewById(R.id.tv_withdraw);
		balanceWithdrawButton = (TextView) findViewById(R.id.btn_balance_ti);
		withdrawLogButton = (TextView) findViewById(R.id.btn_log_withdraw);
		balanceLogButton = (TextView) findViewById(R.id.btn_log_balance);
		billLogButton = (TextView) findViewById(R.id.btn_log_bill);
		ToastUtil.underline(balanceWithdrawButton);
		ToastUtil.underline(withdrawLogButton);
		ToastUtil.underline(balanceLogButton);
		ToastUtil.underline(billLogButton);

		// PULL_FROM_START enables only the pull-down gesture on the scroll view.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					// 继续加载
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshJoinedList(BusinessMyActivity.this);
					}

					// 清空后重新加载列表和收入
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// The clear is needed because loadJoinedList appends. Without it, the
						// reloaded items would be added after the old ones.
						businesses.clear();
						adapter.notifyDataSetChanged();
						// The two loads run concurrently, and each calls onRefreshComplete when
						// its response arrives.
						refreshJoinedList(BusinessMyActivity.this);
						refreshIncome(BusinessMyActivity.this);
					}
				});
		// The adapter wraps the same businesses list that the load callbacks append to.
		adapter = new BusinessAdapter2(context, businesses);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// 提现
		balanceWithdrawButton.setOnClickListener(this);
		// 提现列表
		withdrawLogButton.setOnClickListener(this);
		// 未提现收入列表
		balanceLogButton.setOnClickListener(this);
		// 我的收入列表
		billLogButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the ids of the four buttons registered in initViews. Any other id does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_balance_ti:
			startActivity(new Intent(context,BusinessWithdrawActivity.class));
			break;
		case R.id.btn_log_withdraw:
			// The two bill pages differ only in the type path segment: 1 for the
			// unwithdrawn-income log and 0 for the full income log, as their titles show.
			Navigator.openTokenWebPage(context, "提现列表", 
					"http://www.shop.example/u.php/Index/business/withdraw");
			break;
		case R.id.btn_log_balance:
			Navigator.openTokenWebPage(context, "未提现收入记录", 
					"http://www.shop.example/u.php/Index/business/bill/type/1");
			break;
		case R.id.btn_log_bill:
			Navigator.openTokenWebPage(context, "收入记录", 
					"http://www.shop.example/u.php/Index/business/bill/type/0");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_my);
		// Views and the adapter must exist before the loads start, because the callbacks touch
		// scrollView, adapter and the text views.
		initViews();
		loadJoinedList();
		loadIncome();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
