/*
 * Shows a paged list of match requests through MatchTinyAdapter, using lastId as a cursor. Each
 * request sends the current lastId, and when rows come back it appends them and moves lastId to
 * the request_id of the last row. Pulling up fetches the next page; pulling down clears the list,
 * resets lastId to 0 and loads again from the start. Tapping a row opens MatchDetailActivity with
 * that row's uid. An empty first page swaps the list for an empty-state view, while an empty later
 * page only shows a no-more-data toast.
 */
package app.match.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchRequestActivity2 extends MainActivity2 implements View.OnClickListener {

    /**
     * Paging cursor sent as last_id; it starts at 0, is reset to 0 on pull-down, and moves only
     * when a page returns rows.
     */
    public int lastId;
    public List<CpMatchInfo> matches = new ArrayList<>();
    public Context context;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;
    public MatchTinyAdapter matchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_request_old);
        // initViews must run first because it sets context, refreshLayout, emptyView and
        // matchAdapter, which loadMatches and its callbacks use.
        initViews();
        loadMatches();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }

    private void initViews() {
        context = this;
        AppSettings.init(context);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMatches();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the reload means the empty-page check in
                // loadMatches sees zero rows and shows the empty view if the first page has none.
                matches.clear();
                matchAdapter.notifyDataSetChanged();
                // The reset has to come before loadMatches, because the request reads lastId when
                // it builds its parameters.
                lastId = 0;
                loadMatches();
            }
        });
        // The adapter is given the same matches list, so addAll or clear followed by
        // notifyDataSetChanged is enough to update the rows.
        matchAdapter = new MatchTinyAdapter(context, matches, true);
        listView.setAdapter(matchAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into matches.
                startActivity(new Intent(context, MatchDetailActivity.class)
                        .putExtra("to_uid", matches.get(position).getUid()));
            }
        });
    }

    private void loadMatches() {
        HashMap<String, String> params = new HashMap<>();
        // Sent as text; for example, lastId 57 becomes "57".
        params.put("last_id", "" + lastId);
        String url = "https://www.service.example/API/index.php?r=match/requestList";
        new ApiClient(context).postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errorMessage);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rst = new JSONObject(response);
                            int returnCode = rst.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(rst.getString("data"));
                                List<CpMatchInfo> tmpList = JsonUtils.parseList(data.getString("match_list"),
                                        new CpMatchInfo());
                                // For example, a page of 10 rows whose last has request_id 57 is
                                // appended, lastId becomes 57, and the next pull-up sends last_id
                                // 57.
                                if (tmpList.size() > 0) {
                                    matches.addAll(tmpList);
                                    lastId = tmpList.get(tmpList.size() - 1).getRequest_id();
                                    matchAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty reply decides between two cases: no rows at all
                                    // shows the empty view, while an empty later page keeps the
                                    // list and only shows a toast.
                                    if (matches.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list,
                                                "");
                                    } else {
                                        ToastUtil.showResource(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                // A code other than 1000 shows the server's return_info; parse
                                // exceptions are ignored without any message.
                                String returnInfo = rst.getString("return_info");
                                ToastUtil.show(context, returnInfo);
                            }
                        } catch (Exception e) {
                            // 解析失败时忽略
                        }
                        // Placed after the try/catch, so every successful response ends the
                        // refresh indicator, whether or not it parsed.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }
}
