/*
 * Shows the user's collected matches as a list that is paged by request id through the
 * match/collectList endpoint. Each request sends lastRequestId as last_id; a non-empty page is
 * appended to the shared collects list and lastRequestId moves to the request id of that page's
 * final item, so the next pull-up continues after it. Pull-down clears the list, resets
 * lastRequestId to 0 and reloads from the start. An empty page shows the empty view when nothing
 * is loaded yet, or a no-more-data toast otherwise.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.MatchTinyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchCollectActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;

    public PullToRefreshScrollView scrollWrap;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;

    public List<CpMatchInfo> collects = new ArrayList<>();
    public MatchTinyAdapter collectAdapter;
    /**
     * lastRequestId is the paging cursor: 0 before the first page, then the request id of the last
     * item loaded.
     */
    public int lastRequestId, pageSize;

    public static void refreshCollectList(MatchCollectActivity activity) {
        activity.requestCollectList();
    }

    private void requestCollectList() {
        HashMap<String, String> param = new HashMap<>();
        // Example: the first call sends last_id 0; if that page ends with an item whose request id
        // is 57, the next pull-up sends last_id 57.
        param.put("last_id", "" + lastRequestId);

        // Uses the context field, which initViews sets; onCreate therefore calls initViews before
        // the first request.
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(param, "https://www.shop-service.example/API/index.php?r=match/collectList", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject root = new JSONObject(result);
                            if (root.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(root.getString("data"));
                                List<CpMatchInfo> collectList = JsonUtils.parseList(data.getString("collect_list"), new CpMatchInfo());

                                if (collectList.size() > 0) {
                                    // Pages are appended here and never cleared in this callback;
                                    // clearing happens only on pull-down, before the reload.
                                    collects.addAll(collectList);
                                    // The cursor is taken from the last item in server order, not
                                    // from the largest id in the page.
                                    lastRequestId = collectList.get(collectList.size() - 1).getRequest_id();
                                    collectAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // Example: an empty first page (collects size 0) hides the
                                    // list and shows the empty view; an empty page after earlier
                                    // items keeps the list and only shows the no-more-data toast.
                                    if (collects.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "还没有收藏");
                                    } else {
                                        ToastUtil.showRes(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                ToastUtil.show(context, root.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                        }
                        // Stops both pull directions' indicator whether or not parsing succeeded.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String msg) {
                // Posted to the UI thread because it shows a toast and stops the refresh view.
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
        AppSettings.init(context);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        collectAdapter = new MatchTinyAdapter(context, collects, true);
        listView.setAdapter(collectAdapter);
        // BOTH enables pull-up for loading the next page and pull-down for reloading.
        scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            // Loads the next page after the last request id
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshCollectList(MatchCollectActivity.this);
            }

            // Reloads the list from the start
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                collects.clear();
                collectAdapter.notifyDataSetChanged();
                // Resetting the cursor together with the cleared list makes the request fetch the
                // first page again instead of continuing after the old last item.
                lastRequestId = 0;
                refreshCollectList(MatchCollectActivity.this);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_collect);
        initViews();
        requestCollectList();

    }

    @Override
    public void onClick(View v) {
    }

}
