/*
 * Shows a pull-to-refresh list of shares fetched from the server. onCreate sets the layout and
 * calls initView, which connects shareList to the adapter, sets up the refresh view and starts the
 * first loadShareList. Each load posts an empty parameter map, and its reply is handled on the
 * main thread. There, a non-empty share_list replaces the contents of shareList and refreshes the
 * adapter. Every outcome, a failed request included, ends the refresh spinner with
 * onRefreshComplete.
 */
package com.evtavia.mobile.activity.spreader;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.SpreaderShareAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SpreaderShareActivity extends MainActivity2 {

    public Context context;

    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public SpreaderShareAdapter shareAdapter;
    /**
     * This code only clears and refills this list and never reassigns it, so the adapter built in
     * initView and the later notifyDataSetChanged calls work on this same object.
     */
    public List<ShareBean> shareList = new ArrayList<>();

    private void initView() {
        context = this;

        // 分享列表
        listView = (ExpandableHeightListView) findViewById(R.id.listview);
        listView.setExpanded(true);
        shareAdapter = new SpreaderShareAdapter(this, shareList);
        listView.setAdapter(shareAdapter);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // PULL_FROM_START enables only the pull-down gesture, so in practice onPullDownToRefresh
        // is the callback that fires.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Both callbacks end in loadShareList, which replaces shareList when the reply arrives, so
        // every refresh shows one fresh copy of the list.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadShareList();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadShareList();
            }
        });

        // First load when the screen opens; after this, loads come only from the refresh gesture.
        loadShareList();
    }

    private void loadShareList() {
        // The list is replaced when a non-empty reply arrives, not when the request is sent, so it
        // keeps its shares after a failure or an empty reply.
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(this);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=spreader/shareList", new ResultCallback<String>() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                // Both callbacks post their work with runOnUiThread, so the toast and
                // onRefreshComplete touch views on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, errorMsg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int return_code = jsonObject.getInt("return_code");
                            // Only return_code 1000 leads to reading data; any other code shows
                            // the server's return_info text instead. If data, share_list or
                            // return_info is missing, getString throws and the catch shows the
                            // parse-failure toast.
                            if (return_code == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                String share_list = dataObj.getString("share_list");
                                List<ShareBean> newList = JsonUtils.parseList(share_list, new ShareBean());
                                // An empty share_list shows the no-more-data toast and leaves the
                                // list as it was.
                                if (newList.size() > 0) {
                                    shareList.clear();
                                    shareList.addAll(newList);
                                    shareAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showStringRes(context, R.string.no_more_data);
                                }
                            } else {
                                String return_info = jsonObject.getString("return_info");
                                ToastUtil.showText(context, return_info);
                            }
                        } catch (Exception e) {
                            ToastUtil.showText(context, "数据解析失败");
                        }

                        // This sits after the try, so it runs even when the reply is not valid
                        // JSON or lacks a key, after the 数据解析失败 toast.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    @Override
    public void back(View v) {
        // Closes the screen without setting any result.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since initView looks up the list and the scroll
        // view by id.
        setContentView(R.layout.activity_spreader_share);
        initView();
    }

}
