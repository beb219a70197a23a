/*
 * Lists the mall's product packs fetched from the mall/packIndex endpoint, shows a header text
 * taken from top_des, and opens MallPackDetailActivity for a tapped pack by passing its product
 * id. initViews builds the adapter over the shared packs list before onCreate issues the first
 * request, because the response callback writes into that list and into the header view. Pull-down
 * clears the list and re-requests through refreshPackIndex.
 */
package com.evtavia.mobile.activity.mall.pack;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.MallPackAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallPack;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MallPackIndexActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public PullToRefreshScrollView scrollWrap;
    public ExpandableHeightListView packList;
    public TextView topDesc;

    /**
     * Backing list for packAdapter and the source for item-click lookups; it is changed in place
     * with clear and addAll and not reassigned.
     */
    public List<MallPack> packs = new ArrayList<>();
    public MallPackAdapter packAdapter;

    /**
     * Static entry used by the pull-down listener; it only forwards to the instance request.
     */
    public static void refreshPackIndex(MallPackIndexActivity activity) {
        activity.requestPackIndex();
    }

    private void requestPackIndex() {
        HashMap<String, String> param = new HashMap<>();
        ApiClient apiClient = new ApiClient(this);
        // The request sends an empty parameter map, so the whole pack index is requested each
        // time.
        apiClient.postUrl(param, "https://www.shop-service.example/API/index.php?r=mall/packIndex", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject root = new JSONObject(result);
                            if (root.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(root.getString("data"));
                                List<MallPack> packList = JsonUtils.parseList(data.getString("pack_list"), new MallPack());
                                // An empty pack_list leaves the current list untouched; after a
                                // pull-down the list was already cleared, so in that case the
                                // screen shows no packs.
                                if (packList.size() > 0) {
                                    packs.clear();
                                    packs.addAll(packList);
                                    packAdapter.notifyDataSetChanged();
                                }
                                // top_des is set even when pack_list is empty; if the key is
                                // missing, getString throws to the catch and the header keeps its
                                // previous text.
                                topDesc.setText(data.getString("top_des"));
                            } else {
                                ToastUtil.show(context, root.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                        }
                        // Stops the refresh indicator whether or not the response was parsed.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                // The failure path is also posted to the UI thread because it shows a toast and
                // stops the refresh view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;
        topDesc = (TextView) findViewById(R.id.tv_desc);
        packList = (ExpandableHeightListView) findViewById(R.id.lv_pack);
        packList.setExpanded(true);
        packAdapter = new MallPackAdapter(context, packs);
        packList.setAdapter(packAdapter);
        packList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes packs directly, so this relies on the adapter showing the same
                // list; only product_id is passed, so the detail screen looks the pack up by id
                // rather than by pack_mark.
                startActivity(new Intent(context, MallPackDetailActivity.class).putExtra("product_id", packs.get(position).getProduct_id()));
            }
        });
        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // With PULL_FROM_START only the pull-down gesture is enabled, so onPullDownToRefresh is
        // the handler that fires.
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The list is cleared before the request and the adapter is notified at once.
                packs.clear();
                packAdapter.notifyDataSetChanged();
                refreshPackIndex(MallPackIndexActivity.this);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_pack_index);
        initViews();
        requestPackIndex();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
