/*
 * Lets the user drill down a district hierarchy one level at a time and hands the choice back to
 * the caller as an activity result. initViews reads the starting parent id and mode from the
 * intent and wires the list; loadDistricts then posts parentId to the server. Each tap either sets
 * a new parentId and loads again, or ends through returnSelection. The fields districtName,
 * districtCode, cityCode and parentId are shared state that taps write and returnSelection reads.
 * A successful load that returns an empty level also ends the screen, which is how the non-city
 * mode finishes.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.DistrictSelectAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.DistrictItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ChooseDistrictActivity extends MainActivity2 {


    public Context context;

    // pull-to-refresh
    public PullToRefreshListView mPullRefreshListView;

    // 数据
    public List<DistrictItem> districts = new ArrayList<>();

    // 请求入参
    public int parentId = 0;

    // 界面显示
    public TextView titleView;


    /**
     * Built up across taps in non-city mode, where each tapped name plus a trailing space is
     * appended (picking A then B gives "A B "); in city mode it is replaced by the single tapped
     * name.
     */
    public String districtName = "";
    public String districtCode = "";
    public String cityCode = "";
    public DistrictSelectAdapter districtAdapter;
    /**
     * Set from the is_city extra. It switches the tap handler between two modes: city picking,
     * which finishes once an item carries a city code, and district drilling, which keeps loading
     * children until a level comes back empty.
     */
    public boolean isCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_district);

        initViews();
        loadDistricts();
    }

    private void initViews() {

        this.context = this;

        // parent_id defaults to 0, which the city branch treats as the top level; only at that
        // level does an item without a city code open its children.
        parentId = getIntent().getIntExtra("parent_id", 0);
        isCity = getIntent().getBooleanExtra("is_city", false);

        // 显示
        titleView = (TextView) findViewById(R.id.tv_page_title);
        titleView.setText("");


        // pull to refresh
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);

        // The adapter is given this same districts list instance, so loads change the list in
        // place and then notify the adapter, rather than replacing the list.
        districtAdapter = new DistrictSelectAdapter(context, districts);
        mPullRefreshListView.setAdapter(districtAdapter);

        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isCity) {

                    // Click positions are one ahead of districts (position 1 is districts[0]),
                    // hence i - 1 throughout. At the top level, an entry with no city code becomes
                    // the new parent and its children load. Otherwise, or once below the top
                    // level, the tap is the final choice.
                    if (StringUtils.isEmpty(districts.get(i - 1).getCity_code()) && parentId == 0) {
                        parentId = districts.get(i - 1).getId();
                        loadDistricts();
                    } else {
                        districtName = districts.get(i - 1).getName();
                        cityCode = districts.get(i - 1).getCity_code();
                        returnSelection();
                    }



                } else {
                    // A tap in this mode never finishes the screen. It records the item and loads
                    // its children, and only the empty-result branch of loadDistricts returns the
                    // selection, carrying the codes of the last item tapped.
                    districtName = districtName + districts.get(i - 1).getName() + " ";
                    districtCode = districts.get(i - 1).getDistrict_code();
                    cityCode = districts.get(i - 1).getCity_code();
                    parentId = districts.get(i - 1).getId();
                    loadDistricts();
                }

            }
        });
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form, then
                // reloads. parentId is unchanged, so the same level is fetched again.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                loadDistricts();
            }
        });

    }

    /**
     * Posts parentId as parent_id and handles the reply on the UI thread. Both callbacks dismiss
     * the progress shown here and complete the pull header, so a pull refresh does not stay
     * spinning after a reply.
     */
    private void loadDistricts() {
        showProgress(getString(R.string.loading));

        String url = "https://www.jobapp.example/API/index.php?r=location/districtList";

        // params
        HashMap<String, String> params = new HashMap<>();
        params.put("parent_id", String.valueOf(parentId));


        new ApiClient(context).postUrl(params, url,
                new ResultCallback<String>() {
                    @Override
                    public void onFailure(final String code, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                mPullRefreshListView.onRefreshComplete();
                                dismissProgress();
                            }
                        });

                    }

                    @Override
                    public void onSuccess(final String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // Only return_code 1000 counts as success; any other code
                                    // shows return_info as a toast. The data field is itself a
                                    // JSON string, so it is parsed a second time before
                                    // district_list is read.
                                    if (jsonObject.getInt("return_code") == 1000) {
                                        String dataStr = jsonObject.getString("data");
                                        JSONObject dataJson = new JSONObject(dataStr);
                                        String districtsListStr = dataJson.getString("district_list");

                                        List<DistrictItem> districtItemList = JsonUtils.parseList(districtsListStr, new DistrictItem());

                                        // A non-empty level replaces the items shown. An empty one
                                        // means the last tap had no children, so the current
                                        // selection is returned and the activity finishes.
                                        if (districtItemList.size() > 0) {
                                            districts.clear();

                                            mPullRefreshListView.onRefreshComplete();
                                            districts.addAll(districtItemList);
                                            districtAdapter.notifyDataSetChanged();
                                        } else {
                                            // 没有下级了，则返回所选内容
                                            returnSelection();
                                        }

                                    } else {
                                        ToastUtil.showToast(context, jsonObject.getString("return_info"));

                                    }
                                } catch (Exception e) {

                                }
                                // Runs after success, a server error code or a caught parse
                                // exception alike, so the spinner and pull header are cleared in
                                // each of these cases.
                                mPullRefreshListView.onRefreshComplete();
                                dismissProgress();

                            }
                        });
                    }
                });

    }

    /**
     * Returns the three accumulated fields under fixed keys with RESULT_OK and finishes; the
     * caller reads them from the result intent.
     */
    private void returnSelection() {
        Intent intent = new Intent();
        intent.putExtra("district_code", districtCode);
        intent.putExtra("city_code", cityCode);
        intent.putExtra("district_name", districtName);
        setResult(RESULT_OK, intent);

        finish();
    }


}
