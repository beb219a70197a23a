/*
 * Shows a paged list of agent scores fetched from the server in pages. The position in the list is
 * tracked by lastId, which is sent as last_id on each request. Pulling up appends the next page.
 * Pulling down resets lastId to 0, clears the list and fetches the first page again. The scores
 * list is shared with the adapter, so every change to it is followed by notifyDataSetChanged. Both
 * network callbacks move to the UI thread before touching views, and each one stops the refresh
 * indicator.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import app.adapter.AgentScoreAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.activity.MainActivity2;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentScore;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AgentScoreActivity extends MainActivity2 {

    public Context context;
    /**
     * Handed to the adapter in initViews and only changed in place (addAll, clear), never
     * reassigned, so the adapter always reads this same list.
     */
    public List<AgentScore> scores = new ArrayList<AgentScore>();
    public PullToRefreshScrollView pullRefresh;
    public ExpandableHeightListView listView;
    public AgentScoreAdapter adapter;
    /**
     * Paging position: the sid of the last loaded score. It starts at the int default 0 and is set
     * back to 0 on pull-down.
     */
    public int lastId;

    private void loadScores() {
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastId+"");
        ApiClient client = new ApiClient(this);
        client.postUrl(params, "https://www.app.example/API/index.php?r=agent/score", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                // Parsing is done inside runOnUiThread because it updates the adapter and the pull
                // view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int returnCode = jsonObject.getInt("return_code");
                            // Only return_code 1000 leads to parsing the list; any other code
                            // shows the server's return_info as a toast.
                            if (returnCode == 1000) {
                                JSONObject resultObject = new JSONObject(jsonObject.getString("data"));
                                String scoreArr = resultObject.getString("score_list");
                                List<AgentScore> list = JsonUtils.parseList(scoreArr, new AgentScore());
                                // An empty page leaves both the list and lastId unchanged, so a
                                // later pull-up sends the same last_id again.
                                if(list.size()>0){
                                    scores.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // The position moves to the sid of the last item in the whole
                                    // list; for example, after appending items with sids 9, 8 and
                                    // 7, lastId becomes 7.
                                    lastId = scores.get(scores.size()-1).getSid();
                                }else{
                                    ToastUtil.showToastRes(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showToast(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception ex) {
                        }
                        // Runs after either branch and also after a caught parse exception, so the
                        // pull indicator always stops.
                        pullRefresh.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String statusCode, final String res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, res);
                        pullRefresh.onRefreshComplete();
                    }
                });
            }
        });

    }

    private void initViews(){
        context = this;
        listView = findViewById(R.id.listview);
        listView.setExpanded(true);
        adapter = new AgentScoreAdapter(this, scores);
        listView.setAdapter(adapter);

        pullRefresh = findViewById(R.id.scroll_wrap);
        // BOTH turns on both gestures: pull-up loads more and pull-down reloads.
        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //加载更多
                refresh(AgentScoreActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //重新加载
                lastId = 0;
                // The list is cleared and lastId reset before the request, so the first page
                // replaces the old rows instead of being appended after them.
                scores.clear();
                adapter.notifyDataSetChanged();
                refresh(AgentScoreActivity.this);
            }
        });
        // The first load runs with lastId still 0.
        loadScores();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_score);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static entry point that runs the private loader on the given activity instance.
     */
    public static void refresh(AgentScoreActivity act){
        act.loadScores();
    }

    @Override
    public void back(View view) {
        finish();
    }
}
