/*
 * Lists the jobs posted in one circle, page by page, using the last item's updated_time as a
 * cursor. onCreate binds the views and wires the refresh listener in initViews, then calls
 * loadJobs. loadJobs posts circle_id and the cursor, then appends the returned page to the shared
 * jobs list. It also advances the cursor and switches between the empty view and the data layout.
 * Pulling down clears the list and resets the cursor; pulling up fetches the next page. Tapping a
 * row opens JoberDetailActivity for that row's jober_uid.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.activity.MainActivity2;
import app.adapter.CircleJoberAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

public class JoberIndexActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public int circleId;
    public TextView topDesView;
    public PageEmptyView emptyView;
    public LinearLayout dataLayout;
    public LinearLayout entryLayout;
    public TextView entryInfoView;
    public List<JoberJob> jobs;
    public String circleName;
    public CircleJoberAdapter adapter;
    public PullToRefreshScrollView refreshView;
    public ExpandableHeightListView listView;

    /**
     * Paging cursor: 0 requests the first page. After each non-empty page it holds that page's
     * last updated_time; for example, a page ending in 500 makes the next request send "500".
     */
    public int lastUpdatedTime = 0;

    private void loadJobs() {
        Map<String, String> params = new HashMap<>();
        params.put("last_updated_time", lastUpdatedTime + "");
        params.put("circle_id", circleId + "");

        ApiClient api = new ApiClient(context);
        api.postUrl(params, "https://www.factoryjobs.example/API/index.php?r=jober/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            int returnCode = object.getInt("return_code");
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                List<JoberJob> jobList = JsonUtils.parseList(data.getString("job_list"), new JoberJob());
                                if (jobList.size() > 0) {
                                    // Appends rather than replaces, because pull-up must extend
                                    // the existing list; pull-down clears it before calling here.
                                    jobs.addAll(jobList);
                                    emptyView.setVisibility(View.GONE);
                                    dataLayout.setVisibility(View.VISIBLE);
                                    // Takes the cursor from the last element, so paging depends on
                                    // the server's ordering of job_list.
                                    lastUpdatedTime = jobList.get(jobList.size() -1).getUpdated_time();
                                    adapter.notifyDataSetChanged();
                                } else if (jobs.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    dataLayout.setVisibility(View.GONE);
                                    emptyView.setData(circleName + " 目前暂没有内推岗位");
                                }

                                // Once shown, the description is never hidden again, even after a
                                // later pull-down empties the list.
                                if (jobs.size() > 0) {
                                    topDesView.setVisibility(View.VISIBLE);
                                }

                                // A missing recruit_content key throws and is caught below; being
                                // the last step, only this block is skipped. An empty string
                                // leaves the entry layout hidden.
                                if (!data.getString("recruit_content").equals("")) {
                                    entryInfoView.setText(data.getString("recruit_content"));
                                    entryLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        } catch (Exception e) {}
                        // Runs after the catch so the refresh indicator stops on any parsing
                        // failure.
                        refreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, msg);
                        refreshView.onRefreshComplete();
                    }
                });

            }
        });
    }

    private void initViews() {
        context = this;
        // Defaults to 0 when the extra is absent; the value is still sent with each request.
        circleId = getIntent().getIntExtra("circle_id", 0);
        String tempName = getIntent().getStringExtra("circle_name");

        refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        topDesView = (TextView) findViewById(R.id.tv_top_des);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);
        entryInfoView = (TextView) findViewById(R.id.tv_entry_info);

        // Every "圈" character is removed from the passed name before it is used in the banner and
        // the empty-state message.
        circleName = tempName.replace("圈", "");
        topDesView.setText("以下均为平台官方认证的【" + circleName + "】员工发布的内推岗位，想通过内推进厂可直接获取微信联系咨询");

        jobs = new ArrayList<>();
        listView.setExpanded(true);

        // 设置模式
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadJobs();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying first removes stale rows at once; resetting the cursor to
                // 0 makes the reload start from the first page.
                jobs.clear();
                adapter.notifyDataSetChanged();
                lastUpdatedTime = 0;
                loadJobs();
            }
        });

        findViewById(R.id.btn_auth).setOnClickListener(this);

        // The adapter shares jobs, so list positions map directly onto jobs indices in the item
        // click below.
        adapter = new CircleJoberAdapter(this, jobs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                startActivity(new Intent(context, JoberDetailActivity.class)
                        .putExtra("jober_uid", jobs.get(position).getJober_uid()));
            }
        });

        // Bound here but kept hidden until loadJobs receives non-empty recruit_content.
        entryLayout = (LinearLayout) findViewById(R.id.ll_entry);
        entryLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_entry:
                // Tapping the entry layout opens an assistant dialog with fixed text.
                new AssistantDialog(this, "联系职场经纪人了解岗位详情，通过工友帮经纪人进厂有额外在职补贴哦！").show();
                break;
            case R.id.btn_auth:
                // The auth button only shows instructions in a description dialog; it starts no
                // request.
                OptionDialog.showDescriptionDialog(this, "我要内推", "请进入【首页->顶部菜单->在职】页面点击【我的内推】进行认证和岗位管理").show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must finish before
        // loadJobs, whose callbacks use adapter, emptyView and refreshView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jober_index);
        initViews();
        loadJobs();
    }
}
