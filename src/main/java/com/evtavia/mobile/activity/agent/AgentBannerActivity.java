/*
 * Lists promotional banners, loaded from one of two endpoints. initViews reads the from extra and
 * attaches an adapter over the banners list. loadBanners then fetches the endpoint that from
 * selects. On success the list contents are replaced in place, the adapter is notified, and either
 * the list or the empty view is made visible depending on whether any banners came back.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.activity.MainActivity2;
import app.adapter.AgentBannerAdapter;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpAgentBanner;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 经纪人推广海报：一列可下载的海报卡片
 */
public class AgentBannerActivity extends MainActivity2 {

    public Context context;
    public ListView listView;
    public PageEmptyView emptyView;
    public AgentBannerAdapter adapter;
    /**
     * Given to the adapter when it is created and refilled in place on each load, rather than
     * reassigned.
     */
    public List<CpAgentBanner> banners = new ArrayList<>();

    /**
     * The "from" extra of Navigator.openAgentBanner: as in AgentImageActivity, 1 selects the
     * spreader list and anything else (0 when missing) the agent list.
     */
    public int from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_banner);
        initViews();
        loadBanners();
    }

    /**
     * from is read here, before loadBanners uses it to choose the endpoint. The adapter is
     * attached while the list is still empty.
     */
    private void initViews() {
        context = this;
        from = getIntent().getIntExtra("from", 0);
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        adapter = new AgentBannerAdapter(context, banners);
        listView.setAdapter(adapter);
    }

    /**
     * Sends no parameters. A failure only shows a toast and leaves the list as it was.
     */
    private void loadBanners() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, from == 1 ? ApiEndpoints.SPREADER_BANNER_LIST : ApiEndpoints.AGENT_BANNER_LIST, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<CpAgentBanner> list = JsonUtils.parseList(data.getString("banner_list"), new CpAgentBanner());
                                // clear followed by addAll keeps the same list object that the
                                // adapter was built with, and notifyDataSetChanged then redraws
                                // from it.
                                banners.clear();
                                banners.addAll(list);
                                adapter.notifyDataSetChanged();
                                // Zero banners hides the list and shows the empty view with its
                                // icon and hint text. One or more banners does the reverse.
                                if (banners.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂无推广海报");
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }
}
