/*
 * Lists the user's interview records in a pull-to-refresh scroll view. onCreate sets up the views
 * and adapter in initViews and then calls loadInterviews, which posts an empty request and appends
 * the returned interviews to the interviews list. Pulling down empties the list and notifies the
 * adapter before reloading, so each refresh rebuilds the list from the response. An empty first
 * response shows the empty view instead of the list.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.JobInterviewAdapter;
import app.common.AppSettings;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JobInterview;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobInterviewActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public ExpandableHeightListView listView;
    public PullToRefreshScrollView refreshLayout;
    /**
     * Passed to the adapter in initViews and only changed in place by addAll and clear.
     */
    public List<JobInterview> interviews = new ArrayList<>();
    public JobInterviewAdapter adapter;
    public PageEmptyView emptyView;

    /**
     * Both refresh callbacks reload through this wrapper.
     */
    public static void reload(JobInterviewActivity activity) {
        activity.loadInterviews();
    }

    private void loadInterviews() {
        // No parameters are sent, so the request is the same on every call.
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobsite.example/API/index.php?r=interview/myList", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                // The list, adapter and views are only touched in this Runnable, which runs on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(data);
                            if (result.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(result.getString("data"));
                                // This local list shadows the interviews field, which is reached
                                // below through JobInterviewActivity.this.interviews.
                                List<JobInterview> interviews = JsonUtils.parseList(dataObj.getString("interview_list"), new JobInterview());
                                if (interviews.size() > 0) {
                                    // Results are appended to the field, so only the onPullDownToRefresh callback's
                                    // clear gives a fresh list.
                                    JobInterviewActivity.this.interviews.addAll(interviews);
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // With nothing loaded, the empty view replaces the list. With
                                    // rows already shown, only the no-more-data toast appears.
                                    if (JobInterviewActivity.this.interviews.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "您还没有面试记录");
                                    } else {
                                        ToastUtil.showTextRes(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                // Any return_code other than 1000 shows the server's return_info
                                // text.
                                ToastUtil.showText(context, result.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // A JSON or parse failure shows a fixed toast and leaves the list
                            // unchanged.
                            ToastUtil.showText(context, "数据解析失败");
                        }
                        // Reached even when parsing throws, because the catch above does not rethrow.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(final String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);
        // PULL_FROM_START enables the pull-down gesture, which reaches onPullDownToRefresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reload(JobInterviewActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the reload empties the visible list, so the
                // response is not appended to old rows.
                interviews.clear();
                adapter.notifyDataSetChanged();
                reload(JobInterviewActivity.this);
            }
        });
        // The adapter is created before any load, since the loadInterviews callback calls
        // notifyDataSetChanged on it.
        adapter = new JobInterviewAdapter(context, interviews);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_interview);
        initViews();
        // Runs after initViews, whose fields the callbacks use.
        loadInterviews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
