/*
 * Shows a paged grid of circles of one of two kinds, chosen by the "circle_type" intent extra,
 * with a horizontal category strip above it and, for kind 2 only, a type/brand toggle. The filter
 * fields cateId and brandType and the paging cursor lastId are shared between the click handlers
 * and loadCircles. Every filter change resets paging by calling loadCircles(true), while a pull-up
 * appends the next page. Both loaders post to a URL picked by circleType, switch to the UI thread,
 * parse the JSON reply and end the pull-to-refresh spinner.
 */
package com.evtavia.mobile.activity.donghang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.BusinessColumnAdapter;
import app.adapter.HdCateAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.DensityUtil;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpDevelop;
import com.evtavia.mobile.bean.DonghangCate;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类圈子列表页
 */
public class DonghangListActivity extends MainActivity2 implements View.OnClickListener {

	/**
	 * context is set in initViews and used by both loaders, so initViews must run before any
	 * request.
	 */
	public Context context;
	public RecyclerView cateView; // 分类列表控件
	public LinearLayout brandLayout; // 品牌筛选
	public HdCateAdapter cateAdapter; // 分类列表适配器
	public List<DonghangCate> cateList = new ArrayList<>(); // 分类列表

	public PullToRefreshScrollView refreshLayout;
	public TextView titleView, typeButton, brandButton;
	public ExpandGridView circleGrid; // 圈子列表
	public BusinessColumnAdapter circleAdapter;
	public List<CpDevelop> circles = new ArrayList<>();
    public int circleType = 1; // 1 职业 2 生意
	/**
	 * lastId is the paging cursor sent as last_id. It is reset to 0 on refresh and then set to the
	 * weight of the last item in each non-empty page. cateId and brandType start at 0 and are sent
	 * with every list request.
	 */
	public int lastId, cateId = 0, brandType = 0;

	/**
	 * 初始化
	 */
	private void initViews() {
		context = this;
		AppSettings.init(context);

		// 分类选项
		cateView = (RecyclerView) findViewById(R.id.rv_cate);
		brandLayout = (LinearLayout) findViewById(R.id.ll_brand);
		cateView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		cateAdapter = new HdCateAdapter(this, cateList, new HdCateAdapter.OnCategoryClickListener() {
			@Override
			public void onCategoryClick(int position) {
				// The clicked position is used both as the highlighted index and as the cate_id
				// sent to the server.
				cateAdapter.setSelectedCid(position);
				cateAdapter.notifyDataSetChanged();
				cateId = position;
				// Choosing a category puts the toggle back on the type tab before reloading from
				// the first page, so brand mode never carries over to a new category.
				if(brandType == 1){
					brandType = 0;
					updateTabStyles();
				}
				loadCircles(true);
			}
		});
		cateView.setAdapter(cateAdapter);

		// Defaults to 1 when the extra is missing; the value is also forwarded to the search page.
		circleType = getIntent().getIntExtra("circle_type", 1);
		titleView = (TextView) findViewById(R.id.tv_title);
		typeButton = (TextView) findViewById(R.id.btn_type);
		brandButton = (TextView) findViewById(R.id.btn_brand);
		if(circleType == 1){
			titleView.setText("搜索想入行的职业名称");
		}else{
			titleView.setText("搜索生意或加盟品牌名称");
		}
		circleGrid = (ExpandGridView) findViewById(R.id.eg_view);
		circleAdapter = new BusinessColumnAdapter(context, circles);
		circleGrid.setAdapter(circleAdapter);
		circleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Navigator.openDevelopDetail(context, circles.get(position));
			}
		});

		// 下拉刷新或加载更多
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Pulling down reloads from the start, and pulling up appends the next page.
		refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {
				// Passes false, so the current list and lastId are kept and the request continues
				// after the last loaded item.
				loadCircles(false);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> scrollViewPullToRefreshBase) {
				// A full reload also refetches categories. Both requests call onRefreshComplete() when they
				// finish.
				loadCircles(true);
				loadCategories();
			}
		});

		findViewById(R.id.rl_search).setOnClickListener(this);

		// The brand toggle is shown only for kind 2; the padding values are given in dp and
		// converted to pixels for this screen.
		if(circleType == 2){
			brandLayout.setVisibility(View.VISIBLE);
			circleGrid.setPadding(DensityUtil.dpToPx(this, 10.0F), DensityUtil.dpToPx(this, 10.0F), DensityUtil.dpToPx(this, 10.0F), DensityUtil.dpToPx(this, 100.0F));
		}
		typeButton.setOnClickListener(this);
		brandButton.setOnClickListener(this);
	}

	/**
	 * 切换按钮样式
	 */
	private void updateTabStyles() {
		// brandType 0 highlights typeButton and 1 highlights brandButton; the two branches are
		// mirror images.
		if(brandType == 0){
			typeButton.setTextColor(context.getResources().getColor(R.color.white));
			typeButton.setBackgroundResource(R.drawable.bg_donghang_brand_cate_s);
			brandButton.setTextColor(context.getResources().getColor(R.color.font));
			brandButton.setBackgroundResource(R.drawable.bg_transparent);
		}else{
			typeButton.setTextColor(context.getResources().getColor(R.color.font));
			typeButton.setBackgroundResource(R.drawable.bg_transparent);
			brandButton.setTextColor(context.getResources().getColor(R.color.white));
			brandButton.setBackgroundResource(R.drawable.bg_donghang_brand_cate_s);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_search:
				startActivity(new Intent(this, DonghangSearchActivity.class).putExtra("circle_type", circleType));
				break;

			case R.id.btn_type:
				// Tapping the tab that is already active does nothing, so it never triggers a
				// second reload.
				if(brandType == 1){
					brandType = 0;
					updateTabStyles();
					loadCircles(true);
				}
				break;
			case R.id.btn_brand:
				if(brandType == 0){
					brandType = 1;
					updateTabStyles();
					loadCircles(true);
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donghang_index);
		initViews();
		// Runs after initViews, which sets circleType, context and refreshLayout used here.
		loadCircles(true);
		loadCategories();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * 加载分类列表
	 */
	private void loadCategories() {
		HashMap<String, String> params = new HashMap<>();
		// The request has no parameters; only the URL differs between the two kinds.
		new ApiClient(context).postUrl(params, circleType == 1 ?
				"https://api.example/donghang/API/index.php?r=outer/jobCategory" : "https://api.example/donghang/API/index.php?r=outer/businessCategory", new ResultCallback<String>() {
			@Override
			public void onFailure(final String code, final String message) {
				// Callbacks switch to the UI thread because the toast and the refresh view must be
				// touched there.
				DonghangListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showText(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				DonghangListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(response);
							int returnCode = obj.getInt("return_code");
							// Only a return_code of 1000 counts as success; any other code shows
							// the server's return_info as a toast.
							if (returnCode == 1000) {
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								List<DonghangCate> categories =
										JsonUtils.parseList(dataObj.getString("category_list"), new DonghangCate());
								// The category list is replaced, not appended, so a repeated
								// pull-down does not duplicate categories.
								cateList.clear();
								cateList.addAll(categories);
								cateAdapter.notifyDataSetChanged();
							} else {
								ToastUtil.showText(context, obj.getString("return_info"));
							}
						} catch (Exception e) {
							// A parse failure is only logged, and the spinner is still stopped
							// below.
							Log.e("DonghangListActivity", "e -=" + e.getMessage());

						}
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	/**
	 * 加载圈子列表
	 *
	 * @param refresh 是否清空原有数据
	 */
	private void loadCircles(final boolean refresh) {

		// On refresh the grid is emptied at once and the cursor rewound, so the request asks for
		// the first page.
		if (refresh) {
			circles.clear();
			circleAdapter.notifyDataSetChanged();
			lastId = 0;
		}

		HashMap<String, String> params = new HashMap<>();
		// For example, after a page whose last item has weight 57, the next pull-up sends
		// last_id=57.
		params.put("last_id", "" + lastId);
		params.put("cate_id", "" + cateId);
		params.put("brand_type", "" + brandType);
		new ApiClient(context).postUrl(params, circleType == 1 ? "https://api.example/donghang/API/index.php?r=outer/jobList"
				: "https://api.example/donghang/API/index.php?r=outer/businessList", new ResultCallback<String>() {
			@Override
			public void onFailure(final String code, final String message) {
				DonghangListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showText(context, message);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				DonghangListActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						try {
							JSONObject obj = new JSONObject(response);
							int returnCode = obj.getInt("return_code");
							if (returnCode == 1000) {
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								List<CpDevelop> beans =
										JsonUtils.parseList(dataObj.getString("circle_list"), new CpDevelop());
								// An empty page leaves both the list and lastId unchanged and
								// shows the no-more-data toast, so later pull-ups resend the same
								// cursor.
								if (beans.size() > 0) {
									circles.addAll(beans);
									lastId = beans.get(beans.size() - 1).getWeight();
								} else {
									ToastUtil.showTextRes(context, R.string.no_more_data);
								}
								circleAdapter.notifyDataSetChanged();

								// The view scrolls to the top only after a refresh, so an append
								// keeps the user's position.
								if (refresh) {
									refreshLayout.getRefreshableView().scrollTo(0, 0);
								}
							} else {
								ToastUtil.showText(context, obj.getString("return_info"));
							}
						} catch (Exception ex) {

						}

						// Runs after success, a server error code and a parse exception alike, so
						// every reply stops the spinner.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

}
