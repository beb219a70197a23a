/*
 * Loads the day's bargain products from the server when the screen is created and on every pull in
 * either direction. loadBargainList posts an empty parameter map and switches both callbacks onto
 * the UI thread. A reply with return_code 1000 refills the shared item list in place and sets the
 * title from the server's date. Any other code, a failure, or a parse error leaves the list as it
 * was. The pull indicator is ended on every path.
 */
package com.evtavia.mobile.activity.mall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ProductBargainAdapter2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ProductBargainItem;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MallBargainListActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;// 上下文对象
	public PullToRefreshScrollView scrollWrap;
	public ExpandableHeightListView productListView;// 商品列表
	public TextView titleView;
	public ProductBargainAdapter2 bargainAdapter;
	/**
	 * Same list instance the adapter was given, so it is refilled with clear and addAll and never
	 * reassigned; a new list would not reach the adapter.
	 */
	public List<ProductBargainItem> bargainItems = new ArrayList<>();

	/**
	 * Static wrapper that both refresh listeners call.
	 */
	public static void reloadBargainList(MallBargainListActivity activity) {
		activity.loadBargainList();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_barlist);
		initViews();
		loadBargainList();
    }
	private void initViews(){
		context = this;
		scrollWrap = findViewById(R.id.scroll_wrap);
		// Both pull directions are enabled, and both reload.
		scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
		scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadBargainList(MallBargainListActivity.this);
			}

			// Pulling up reloads the list as well.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadBargainList(MallBargainListActivity.this);
			}
		});
		titleView = findViewById(R.id.tv_title);
		productListView = findViewById(R.id.pro_listview);
		productListView.setExpanded(true);
		bargainAdapter = new ProductBargainAdapter2(context, bargainItems);
		productListView.setAdapter(bargainAdapter);
	}
	/**
	 * No request parameters are sent; the endpoint alone selects the bargain list.
	 */
	private void loadBargainList(){
		HashMap<String, String> params = new HashMap<>();
		ApiClient api = new ApiClient(context);
		api.postUrl(params, "https://www.shop.example/API/index.php?r=mall/bargainList", new ResultCallback<String>() {
			@Override
			public void onFailure(String errorCode, final String errorInfo) {
				// Callback code may run off the UI thread, so toasts and view calls are posted to
				// it.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showText(context, errorInfo);
						// onRefreshComplete() runs on the failure path as well as the success path.
						scrollWrap.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Parse errors are swallowed, so onRefreshComplete() below still runs.
						try {
							JSONObject returnObject = new JSONObject(data);
							int returnCode = returnObject.getInt("return_code");
							// Any other return code leaves the list and title unchanged and shows
							// no message.
							if (returnCode == 1000) {
								// The "data" field holds JSON as a string, so it is parsed a
								// second time; "bargain_list" inside it is parsed again into
								// items.
								JSONObject dataObject = new JSONObject(returnObject.getString("data"));
								List<ProductBargainItem> bargainList = JsonUtils.parseList(dataObject.getString("bargain_list"), new ProductBargainItem());
								// An empty result clears the items already shown.
								bargainItems.clear();
								if (bargainList.size() > 0) {
									bargainItems.addAll(bargainList);
								}
								bargainAdapter.notifyDataSetChanged();
								// The title is the server's today_date value followed by a fixed
								// suffix.
								titleView.setText(dataObject.getString("today_date") + "特价商品");
							}
						} catch (Exception ignore) {
						}
						scrollWrap.onRefreshComplete();
					}
				});
			}
		});
	}
	public void onClick(View v) {
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
