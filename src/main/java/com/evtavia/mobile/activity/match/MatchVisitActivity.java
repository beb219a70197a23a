/*
 * Shows a list of match entries from the visit-list endpoint inside a pull-to-refresh scroll view,
 * and opens a detail screen for the tapped entry. onCreate sets the layout, wires the views in
 * initViews, then runs the first fetch. Pulling from the bottom clears matchList and fetches
 * again. fetchVisitList switches to the UI thread before touching any view, then appends the
 * parsed entries to matchList, the same list the adapter reads.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.MatchVisitAdapter;
import app.common.AppSettings;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.activity.MainActivity2;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchVisitActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    public MatchVisitAdapter adapter;
    public PageEmptyView emptyView;
    public PullToRefreshScrollView pullRefreshScrollView;
    public ExpandableHeightListView listView;
    /**
     * The adapter is built on this exact list instance, so rows change only by mutating it and
     * calling notifyDataSetChanged; assigning a new list would leave the adapter showing the old
     * one.
     */
    public List<CpMatchInfo> matchList = new ArrayList<>();

    /**
     * Sends an empty parameter map, so every call asks for the same list; results are appended,
     * which is why the refresh listener clears matchList before calling here.
     */
    private void fetchVisitList() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);

        apiClient.postUrl(params, "https://www.api-server.example/API/index.php?r=match/visitList", new ResultCallback<String>(){

            @Override
            public void onFailure(String errCode, final String msg) {
                // Views are touched only inside runOnUiThread, so the callback may arrive on any
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                        // Stops the pull indicator on failure too; otherwise it would keep
                        // spinning after an error.
                        pullRefreshScrollView.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Entries are parsed only when return_code equals 1000; any other code
                            // shows return_info as a toast and leaves the list untouched.
                            if (jsonObject.getInt("return_code") == 1000) {
                                // The data field is read as a string and parsed again as its own
                                // JSON object.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                List<CpMatchInfo> newList = JsonUtils.parseList(data.getString("match_list"), new CpMatchInfo());
                                if (newList.size() > 0) {
                                    matchList.addAll(newList);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // The empty view depends on the whole list, not just this
                                    // response: after a refresh cleared the list, an empty reply
                                    // shows it, but if the list already held 5 entries, an empty
                                    // reply keeps them visible.
                                    if(matchList.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "");
                                    }
                                }
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                        // Sits after the try/catch, so the indicator stops whether parsing
                        // succeeded, the code differed, or an exception was swallowed.
                        pullRefreshScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        // Must run before any fetch, because the request, toasts and listeners all use context.
        context = this;
        AppSettings.init(context);

        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        // Only a pull at the bottom of the scroll view triggers onRefresh.
        pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> pullToRefreshBase) {
                // Clearing and notifying before the fetch removes stale rows at once; since
                // fetchVisitList appends, skipping the clear would duplicate entries.
                matchList.clear();
                adapter.notifyDataSetChanged();
                fetchVisitList();
            }
        });

        // The refresh listener above reads adapter only when a pull happens, so creating the
        // adapter after registering the listener is fine.
        adapter = new MatchVisitAdapter(context, matchList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes matchList directly, and the entry's uid is sent as to_uid.
                startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", matchList.get(position).getUid()));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_match_visit);

        initViews();
        // Runs after initViews, since the callback needs the views and adapter.
        fetchVisitList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {

    }
}
