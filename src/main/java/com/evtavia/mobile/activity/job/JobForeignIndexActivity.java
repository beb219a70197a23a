/*
 * Shows a pull-to-refresh list of foreign jobs, loaded page by page from the server. onCreate sets
 * up the views and adapter in initViews, then calls loadJobs. loadJobs posts lastId, appends the
 * returned jobs to the jobs list and moves lastId to the jid of the last job received. Pulling
 * down resets lastId to 0 and empties the list before loading, while pulling up loads the page
 * after lastId. Tapping a row opens JobForeignDetailActivity with that job's jid.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.ForeignJobAdapter;
import app.common.AppSettings;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobForeign;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobForeignIndexActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public ExpandableHeightListView listView;
    public PullToRefreshScrollView refreshLayout;
    /**
     * Handed to the adapter in initViews. It is only changed in place with addAll and clear, never
     * reassigned, and the item click handler indexes it by list position.
     */
    public List<CpJobForeign> jobs = new ArrayList<>();
    public ForeignJobAdapter adapter;
    public PageEmptyView emptyView;
    // Paging offset: id of the last job loaded so far
    public int lastId;

    /**
     * Both refresh callbacks go through here, and it loads with whatever lastId holds at the time
     * of the call.
     */
    public static void reload(JobForeignIndexActivity activity) {
        activity.loadJobs();
    }

    private void loadJobs() {
        HashMap<String, String> params = new HashMap<>();
        // Sent as a decimal string, so it is "0" on the first load and after a pull-down.
        params.put("last_id", "" + lastId);
        new ApiClient(context).postUrl(params, "https://www.jobsite.example/API/index.php?r=jobForeign/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                // The list, adapter and views are changed only inside this Runnable, which
                // runOnUiThread runs on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(data);
                            if (result.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(result.getString("data"));
                                // This local list shadows the jobs field, which is reached through
                                // JobForeignIndexActivity.this.jobs below.
                                List<CpJobForeign> jobs = JsonUtils.parseList(dataObj.getString("job_list"), new CpJobForeign());
                                if (jobs.size() > 0) {
                                    JobForeignIndexActivity.this.jobs.addAll(jobs);
                                    // If a page holds jobs with jids 57, 52 and 48, lastId becomes
                                    // 48 and the next pull-up sends last_id=48.
                                    lastId = jobs.get(jobs.size() - 1).getJid();
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty page shows the empty view only while nothing has
                                    // been loaded. Once rows exist, it only shows the no-more-data
                                    // toast.
                                    if (JobForeignIndexActivity.this.jobs.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.GONE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "暂无相关工作");
                                    } else {
                                        ToastUtil.showTextRes(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                ToastUtil.showText(context, result.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Runs after every branch above, and also after a parse exception because
                        // the catch does not rethrow, so the refresh indicator stops in each case.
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

        // BOTH turns on the pull-down and pull-up gestures, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reload(JobForeignIndexActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The reset happens before the reload, so the request asks for the first page and
                // the cleared list is shown while it runs.
                lastId = 0;
                jobs.clear();
                adapter.notifyDataSetChanged();
                reload(JobForeignIndexActivity.this);
            }
        });

        adapter = new ForeignJobAdapter(context, jobs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into jobs.
                startActivity(new Intent(context, JobForeignDetailActivity.class)
                        .putExtra("job_id", jobs.get(position).getJid()));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_foreign_index);
        initViews();
        // initViews must run first, because loadJobs and its callbacks use the context, adapter,
        // emptyView and refreshLayout that it sets.
        loadJobs();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
