/*
 * Shows a paged product list for one business, which is identified by the "bid" intent extra.
 * Pull-up loads the next page and pull-down reloads from the start. loadProducts sends the
 * business id and the lastId cursor; each non-empty page is appended to products, and lastId moves
 * to the pid of that page's last item. The adapter shares the products list and receives the
 * "url_product" extra.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.BusinessProductAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.BusinessProduct;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 项目产品列表
 */
public class BusinessProductActivity extends MainActivity2 implements View.OnClickListener {

	public PageEmptyView emptyView;
	public PullToRefreshScrollView scrollView;
	public ExpandableHeightListView listView;

	public BusinessProductAdapter adapter;
	public List<BusinessProduct> products = new ArrayList<BusinessProduct>();
	/**
	 * lastId is the paging cursor: 0 requests the first page, and after that it holds the pid of
	 * the last product received.
	 */
	public int businessId,lastId;
	public String productUrl = "";

	public Context context;

	public static void refreshProducts(BusinessProductActivity activity) {
		activity.loadProducts();
	}

	/**
	 * Example: the first call sends last_id=0. If that page ends with pid 57, the next pull-up
	 * sends last_id=57.
	 */
	private void loadProducts() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("last_id", lastId+"");
		params.put("bid", businessId+"");
		ApiClient api = new ApiClient(context);
		api.postUrl(params,
				"https://www.shop.example/API/index.php?r=business/product",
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
										List<BusinessProduct> newProducts = JsonUtils.parseList(
												innerJson
														.getString("product_list"),
												new BusinessProduct());
										if (newProducts.size() > 0) {// 非空判断
											products.addAll(newProducts);
											// The cursor moves only when a page is non-empty. An
											// empty page leaves lastId unchanged, so another
											// pull-up sends the same request again.
											lastId = newProducts.get(newProducts.size()-1).getPid();
											adapter.notifyDataSetChanged();
											emptyView.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
										} else {
											// The placeholder appears only when no products have
											// been loaded at all; otherwise an empty page just
											// shows a "no more data" toast.
											if (products.size() == 0) {
												emptyView
														.setVisibility(View.VISIBLE);
												listView.setVisibility(View.GONE);
												emptyView
														.showEmpty(R.drawable.icon_empty_list,
																"项目暂无产品信息");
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
		context = BusinessProductActivity.this;
		AppSettings.init(context);

		//获取传递的参数
        businessId = this.getIntent().getIntExtra("bid",0);
        productUrl = this.getIntent().getStringExtra("url_product");
		
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView) findViewById(R.id.list_view);
		listView.setExpanded(true);

		// BOTH enables pull-down and pull-up, mapping to a reset and a next-page load.
		scrollView.setMode(PullToRefreshBase.Mode.BOTH);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					// 从上次的最后一条继续加载
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						refreshProducts(BusinessProductActivity.this);
					}

					// 清空后从头加载
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// Both the list and the cursor are reset before the request. Otherwise the
						// first page would be appended after the old items, or the request would
						// start from a later pid.
						products.clear();
						adapter.notifyDataSetChanged();
						lastId = 0;
						refreshProducts(BusinessProductActivity.this);
					}
				});
		// Built before onCreate calls loadProducts, so the adapter exists before any response
		// arrives.
		adapter = new BusinessProductAdapter(context, products,productUrl);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_product);
		initViews();
		loadProducts();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
	}
}
