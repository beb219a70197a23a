/*
 * Shows a feed of all job posts, newest first by cursor, along with the total number of posts.
 * onCreate loads the first page and the count as two independent requests. fetchJobs sends only
 * the cursor lastUpdatedTime, appends the returned page to jobs and moves the cursor to the last
 * item's updated_time. Pulling up loads the next page; pulling down clears the list, resets the
 * cursor and reloads both the page and the count. The two buttons either show a help dialog or
 * open JoberSearchActivity.
 */
package com.evtavia.mobile.activity.jober;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CircleJoberAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JoberSquareActivity extends MainActivity2 implements View.OnClickListener
{
    public Context context;
    public ExpandableHeightListView jobListView; // 内推广场岗位列表
    public PullToRefreshScrollView refreshLayout; // 下拉刷新布局
    public TextView countView; // 内推数量
    public CircleJoberAdapter jobAdapter; // 内推列表适配器
    public List<JoberJob> jobs = new ArrayList<>();
    /**
     * Paging cursor: 0 requests the first page, and each non-empty page moves it forward.
     */
    public int lastUpdatedTime = 0; // 最后更新时间

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_index);
        initViews();
        // The two requests run independently, and each calls onRefreshComplete when it finishes.
        fetchJobs();
        fetchCount();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * 加载岗位数据
     */
    public static void loadJobs(JoberSquareActivity activity)
    {
        activity.fetchJobs();
    }

    /**
     * 加载内推岗位总数量
     */
    public static void loadCount(JoberSquareActivity activity)
    {
        activity.fetchCount();
    }

    /**
     * 分页加载岗位
     */
    private void fetchJobs()
    {
        Map<String, String> paramsMap = new HashMap<>();
        // Only the cursor is sent; this feed has no keyword or city filter.
        paramsMap.put("last_updated_time", "" + lastUpdatedTime);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/square", new ResultCallback<String>()
        {
            // context is this activity, set in initViews, so casting it to Activity in both
            // callbacks is valid.
            @Override
            public void onFailure(String code, final String message)
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showMessage(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String result)
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            final JSONObject resJson = new JSONObject(result);
                            if(resJson.getInt("return_code") == 1000)
                            {
                                JSONObject data = new JSONObject(resJson.getString("data"));
                                List<JoberJob> joberJobs = JsonUtils.parseList(data.getString("job_list"), new JoberJob());
                                // An empty page shows "no more data" and leaves the cursor
                                // unchanged, so the next pull-up sends the same cursor again.
                                if(joberJobs.size() > 0)
                                {
                                    // Because pages are appended, the last job of this page is
                                    // also the last job in jobs, which is what the cursor must
                                    // track.
                                    jobs.addAll(joberJobs);
                                    // 记录最后更新时间
                                    lastUpdatedTime = joberJobs.get(joberJobs.size() - 1).getUpdated_time();
                                }
                                else
                                {
                                    ToastUtil.showMessageRes(context, R.string.no_more_data);
                                }
                                // The adapter is refreshed in both branches so the list always
                                // matches jobs.
                                jobAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                ToastUtil.showMessage(context, resJson.getString("return_info"));
                            }
                        }catch(Exception e){
                            // Any JSON or missing-key error shows a generic parse-failure toast
                            // instead of being ignored.
                            ToastUtil.showMessage(context, "数据解析失败");
                        }
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 加载岗位数量
     */
    private void fetchCount()
    {
        Map<String, String> paramsMap = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/home", new ResultCallback<String>()
        {
            @Override
            public void onFailure(String code, final String message)
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showMessage(context, message);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
            @Override
            public void onSuccess(final String result)
            {
                ((Activity)context).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            final JSONObject resJson = new JSONObject(result);
                            if(resJson.getInt("return_code") == 1000)
                            {
                                JSONObject data = new JSONObject(resJson.getString("data"));
                                // The count is read as an int and shown as text; a missing or
                                // non-numeric value falls into the catch.
                                countView.setText(data.getInt("count") + "");
                            }else{
                                ToastUtil.showMessage(context, resJson.getString("return_info"));
                            }
                        }catch(Exception e){
                            ToastUtil.showMessage(context, "数据解析失败");
                        }
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initViews()
    {
        context = this;
        AppSettings.init(context);
        findViewById(R.id.rl_search).setOnClickListener(this);
        refreshLayout = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
        jobListView = (ExpandableHeightListView)findViewById(R.id.list_view);
        countView = (TextView)findViewById(R.id.tv_count);
        jobListView.setExpanded(true);
        findViewById(R.id.btn_auth).setOnClickListener(this);

        // BOTH enables the pull-down reset and the pull-up next page.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                loadJobs(JoberSquareActivity.this);
            }
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // The reset clears the list, notifies the adapter and sets the cursor to 0 before
                // reloading, so the fetch returns the first page instead of appending after stale
                // data.
                jobs.clear();
                jobAdapter.notifyDataSetChanged();
                lastUpdatedTime = 0;
                loadJobs(JoberSquareActivity.this);
                // Two requests now finish independently, and whichever completes first ends the
                // refresh spinner.
                loadCount(JoberSquareActivity.this);
            }
        });
        jobAdapter = new CircleJoberAdapter(context, jobs);
        jobAdapter.enableCircleName();
        jobListView.setAdapter(jobAdapter);
        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // jobs backs the adapter, so position indexes it directly; the detail screen
                // receives the jober_uid.
                startActivity(new Intent(context, JoberDetailActivity.class).putExtra("jober_uid", jobs.get(position).getJober_uid()));
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_auth: // 职场认证
                // This button only shows an explanatory dialog and does not navigate anywhere.
                OptionDialog.showDescriptionDialog(this, "我要内推", "请进入【首页->顶部菜单->在职】页面点击【我的内推】进行认证和岗位管理").show();
                break;
            case R.id.rl_search: // 站内搜索岗位
                startActivity(new Intent(context, JoberSearchActivity.class));
                break;
        }
    }
}
