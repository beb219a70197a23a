/*
 * Lets the user choose a city and returns its code and name to the caller as city_code and
 * city_name. loadCities fetches provinces, hot cities and the current location city, filling three
 * lists that back the adapters created in initViews. It runs on create and on each pull-down
 * refresh, and adds all_city=1 when is_show_country is set. Tapping a hot or location city returns
 * at once. Tapping a province opens ChooseDistrictActivity for that province, and its result comes
 * back through onActivityResult. Every callback ends the pull-to-refresh state on the UI thread.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import app.activity.MainActivity2;
import app.adapter.CityChooseAdapter;
import app.adapter.DistrictSelectAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.ChooseDistrictActivity;
import com.evtavia.mobile.bean.DistrictItem;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 选择城市
 */
public class CityChooseActivity extends MainActivity2 {
	public PullToRefreshScrollView refreshLayout;
	public ExpandGridView hotGridView;
	public ExpandableHeightListView provinceListView;
	public ExpandGridView locGridView;
	public Context context;
	/**
	 * Each list is shared with its adapter, so loadCities changes it in place (clear, then add)
	 * and notifies the adapter; assigning a new list object would leave the adapter showing the
	 * old one.
	 */
	public List<DistrictItem> provinceList = new ArrayList<>();
	public DistrictSelectAdapter provinceAdapter;
	public List<DistrictItem> hotList = new ArrayList<>();
	public CityChooseAdapter hotAdapter;
	public List<DistrictItem> locList = new ArrayList<>();
	public CityChooseAdapter locAdapter;
	/**
	 * Request code used to pick out the district picker's result in onActivityResult.
	 */
	public static final int REQUEST_DISTRICT = 998;
	public boolean showCountry = false;

	private void initViews() {
		context = this;
		AppSettings.init(this);
		showCountry = getIntent().getBooleanExtra("is_show_country", false);
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		provinceListView = (ExpandableHeightListView) findViewById(R.id.lv_province);
		hotGridView = (ExpandGridView) findViewById(R.id.lv_hot);
		locGridView = (ExpandGridView) findViewById(R.id.lv_loc);
		provinceListView.setExpanded(true);
		// Only onPullDownToRefresh reloads the cities; onPullUpToRefresh is left empty.
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refreshData(CityChooseActivity.this);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes provinceList directly, so the list must match what the
				// adapter shows; the province id is passed as parent_id with is_city set to true.
				startActivityForResult(
						new Intent(context, ChooseDistrictActivity.class)
								.putExtra("parent_id",
										provinceList.get(position).getId())
								.putExtra("is_city", true), REQUEST_DISTRICT);
			}
		});
		hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finishWithCity(CityChooseActivity.this, hotList.get(position)
						.getCity_code(), hotList.get(position).getName());
			}
		});
		locGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finishWithCity(CityChooseActivity.this, locList.get(position)
						.getCity_code(), locList.get(position).getName());
			}
		});
		locAdapter = new CityChooseAdapter(context, locList);
		locGridView.setAdapter(locAdapter);
		hotAdapter = new CityChooseAdapter(context, hotList);
		hotGridView.setAdapter(hotAdapter);
		provinceAdapter = new DistrictSelectAdapter(context, provinceList);
		provinceListView.setAdapter(provinceAdapter);
	}

	/**
	 * These static helpers let the anonymous listeners reach the private loadCities and returnCity
	 * on a given instance.
	 */
	public static void refreshData(CityChooseActivity cls) {
		cls.loadCities();
	}

	public static void finishWithCity(CityChooseActivity cls,
			String cityCode, String cityName) {
		cls.returnCity(cityCode, cityName);
	}

	// 返回、结束页面
	private void returnCity(String cityCode, String cityName) {
		// The caller receives the code and name as string extras, and this activity closes right
		// after setting the result.
		Intent data = new Intent();
		data.putExtra("city_code", cityCode);
		data.putExtra("city_name", cityName);
		setResult(RESULT_OK, data);
		finish();
	}

	private void loadCities() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiService api = new ApiClient(context);
		if (showCountry) {
			params.put("all_city", "1");
		}
		api.postUrl(params,
				"https://www.petcare.example/API/index.php?r=location/city",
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
									if (json.getInt("return_code") == 1000) {
										JSONObject data = new JSONObject(
												json.getString("data"));
										// 省列表
										String str = data
												.getString("province_list");
										List<DistrictItem> pl = JsonUtils
												.parseList(str,
														new DistrictItem());
										// A null parse result keeps the old list, so one bad
										// section does not clear what is shown; hot_list is
										// handled the same way.
										if (pl != null) {
											provinceList.clear();
											provinceList.addAll(pl);
										}
										// 热点城市
										str = data.getString("hot_list");
										List<DistrictItem> hot = JsonUtils
												.parseList(str,
														new DistrictItem());
										if (hot != null) {
											hotList.clear();
											hotList.addAll(hot);
										}
										// 当前城市
										DistrictItem loc = JsonUtils
												.parseObject(data
														.getString("loc_city"),
														new DistrictItem());
										// The location city replaces locList only when it parsed
										// and has a non-empty name; otherwise any previous entry
										// remains.
										if (loc != null
												&& !StringUtils.isEmpty(loc
														.getName())) {
											locList.clear();
											locList.add(loc);
										}
										provinceAdapter.notifyDataSetChanged();
										hotAdapter.notifyDataSetChanged();
										locAdapter.notifyDataSetChanged();
									} else {
										ToastUtil.show(context,
												json.getString("return_info"));
									}
								} catch (Exception e) {
									// Lists filled before the failure are still shown, because the
									// adapters are notified here as well.
									provinceAdapter.notifyDataSetChanged();
									hotAdapter.notifyDataSetChanged();
									locAdapter.notifyDataSetChanged();
									ToastUtil.show(context, "数据解析失败");
								}
								// Reached after the success branch, the error-code branch and a
								// parse failure alike.
								refreshLayout.onRefreshComplete();
							}
						});
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_DISTRICT) {
			String cityName = data.getStringExtra("district_name");
			// Every 市 character is removed from the district name before it is passed back, while
			// city_code is forwarded unchanged.
			cityName = cityName.replace("市", "");
			returnCity(data.getStringExtra("city_code"), cityName);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		initViews();
		// 加载数据
		loadCities();
	}
}
