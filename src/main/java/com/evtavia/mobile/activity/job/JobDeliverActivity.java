/*
 * Lists job applications for one user, paged by the id of the last loaded entry. uid comes from
 * the p_uid extra, or from the logged-in user when that extra is absent or zero. Pull-down clears
 * jobs and resets lastId to 0 before loading; pull-up fetches the page after lastId and appends
 * it. Each response runs on the UI thread, updates jobs, lastId and the list or empty view, and
 * ends the refresh indicator. Tapping a row opens that job's detail screen.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import app.activity.MainActivity2;
import app.adapter.JobListAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpJobInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 投递列表
 */
public class JobDeliverActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    public int uid;
    public PullToRefreshScrollView refreshLayout;
    public PageEmptyView emptyView;
    public ExpandableHeightListView listView;

    public List<CpJobInfo> jobs = new ArrayList<>();
    public JobListAdapter adapter;

    /**
     * Paging cursor sent as last_id: 0 requests the first page, and otherwise it holds the did of
     * the last item received.
     */
    public int lastId; // 刷新列表使用的上次最后ID

    /**
     * 获取投递列表
     */
    private void loadDeliverList() {
        HashMap<String, String> map = new HashMap<>();
        // Both values are sent as decimal strings, so lastId 0 and uid 57 become last_id=0 and
        // p_uid=57.
        map.put("last_id", "" + lastId);
        map.put("p_uid", "" + uid);
        new ApiClient(context)
                .postUrl(map, "https://www.portal.example/API/index.php?r=job/deliverList", new ResultCallback<String>() {
                    @Override
                    public void onFailure(String code, final String message) {
                        JobDeliverActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(context, message);
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        JobDeliverActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject res = new JSONObject(response);
                                    if (res.getInt("return_code") == 1000) {
                                        JSONObject data = new JSONObject(res.getString("data"));
                                        List<CpJobInfo> items = JsonUtils.parseList(data.getString("job_list"), new CpJobInfo());

                                        // A non-empty page is appended and never replaces earlier
                                        // rows; only the pull-down handler clears the list.
                                        if (items.size() > 0) {
                                            jobs.addAll(items);
                                            // Advances the cursor: a page whose final item has did
                                            // 310 makes the next pull-up send last_id=310.
                                            lastId = items.get(items.size() - 1).getDid();
                                            adapter.notifyDataSetChanged();
                                            emptyView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty page with nothing loaded yet means the user
                                            // has no applications, so the empty view shows. With
                                            // rows already loaded, it marks the end of paging and
                                            // only shows a message.
                                            if (jobs.size() == 0) {
                                                emptyView.setVisibility(View.VISIBLE);
                                                listView.setVisibility(View.GONE);
                                                emptyView.showEmpty(R.drawable.icon_empty_list, "您没有投递工作");
                                            } else {
                                                ToastUtil.showMessageRes(context, R.string.no_more_data);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showMessage(context, res.getString("return_info"));
                                    }
                                } catch (final Exception e) {
                                    // Any exception from parsing or a missing key ends here with a
                                    // generic message; the indicator is still released below.
                                    ToastUtil.showMessage(context, "数据解析失败");
                                }
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);

        uid = getIntent().getIntExtra("p_uid", 0); // 谁的投递
        // getIntExtra returns 0 when the extra is missing, so an absent extra and an explicit 0
        // both fall back to the current user.
        if (uid == 0) {
            uid = YMApplication.getInstance().getUserInfo().getUid();
        }

        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);

        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The list is emptied and redrawn before the request so the reset shows at once,
                // and lastId returns to 0 so the load starts from the first page.
                jobs.clear();
                adapter.notifyDataSetChanged();
                lastId = 0;
                loadDeliverList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up sends the current lastId, fetching the page after the last loaded entry.
                loadDeliverList();
            }
        });

        adapter = new JobListAdapter(context, jobs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the job's jid, not the application's did, to the detail screen under
                // job_id; position indexes jobs directly.
                startActivity(new Intent(context, JobDetailActivity.class)
                        .putExtra("job_id", jobs.get(position).getJid()));
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_deliver);
        initViews();
        // The first page loads with lastId still at its default of 0.
        loadDeliverList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {

    }
}
