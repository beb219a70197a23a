/*
 * Shows the detail page of one part-time job, chosen by the job_id Intent extra. loadDetail posts
 * that id, stores job_info in job and share in share, and replaces the contents of details with
 * detail_list. It then calls bindDetail through onDetailLoaded to fill the title, salary,
 * enrollment count and tag views. Pulling down reruns loadDetail. The share button works only once
 * a response has set share, and the consult button opens an AssistantDialog.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.PetDetailAdapter;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.ui.dialog.AssistantDialog;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobPart;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JobPartDetailActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public ExpandableHeightListView listView;
    public PageEmptyView emptyView;
    public PullToRefreshScrollView refreshLayout;
    /**
     * Given to PetDetailAdapter in initViews and refilled in place on each successful load.
     */
    public List<NodeDetail> details = new ArrayList<>();
    /**
     * Read from the job_id extra in initViews, defaulting to 0 when the extra is absent.
     */
    public int jobId;
    public PetDetailAdapter detailAdapter;
    public TextView consultButton, jobName, salary, enrollNum;
    public TagFlowLayout tagLayout;
    /**
     * job and share stay null until the first successful response, and bindDetail is only reached
     * after job is assigned.
     */
    public CpJobPart job;
    public ShareBean share;

    private void shareJob() {
        // Before a load has succeeded, share is null and a tap does nothing.
        if (share != null) {
            new ShareHelper(this, share).openShareBoard();
        }
    }

    /**
     * Called by the pull-to-refresh listener.
     */
    public static void reload(JobPartDetailActivity activity) {
        activity.loadDetail();
    }

    /**
     * Called once the fields are parsed, inside the try block of loadDetail.
     */
    public static void onDetailLoaded(JobPartDetailActivity activity) {
        activity.bindDetail();
    }

    private void loadDetail() {
        HashMap<String, String> params = new HashMap<>();
        // An id of 0 is sent as "0" when the extra was missing.
        params.put("job_id", "" + jobId);
        new ApiClient(context).postUrl(params, "https://www.jobsite.example/API/index.php?r=jobPart/detail", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(data);
                            if (result.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(result.getString("data"));
                                job = JsonUtils.parseObject(dataObj.getString("job_info"), new CpJobPart());
                                share = JsonUtils.parseObject(dataObj.getString("share"), new ShareBean());
                                // The result of parseList is checked for null before use. On null,
                                // details ends up empty after the clear.
                                List<NodeDetail> details = JsonUtils.parseList(dataObj.getString("detail_list"), new NodeDetail());
                                // Clearing first makes a refresh replace the old rows rather than
                                // add to them.
                                JobPartDetailActivity.this.details.clear();
                                if (details != null) {
                                    JobPartDetailActivity.this.details.addAll(details);
                                }
                                onDetailLoaded(JobPartDetailActivity.this);
                            } else {
                                // Any return_code other than 1000 shows return_info and leaves
                                // job, share and details unchanged.
                                ToastUtil.showText(context, result.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showText(context, "数据加载失败");
                        }
                        // Reached even when parsing or binding throws, because the catch above
                        // handles the exception.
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
        jobId = getIntent().getIntExtra("job_id", 0);
        AppSettings.init(context);

        consultButton = (TextView) findViewById(R.id.btn_consult);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        jobName = (TextView) findViewById(R.id.tv_job_name);
        // PULL_FROM_START enables the pull-down gesture, which triggers the single onRefresh
        // callback below.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        consultButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reload(JobPartDetailActivity.this);
            }
        });

        tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
        salary = (TextView) findViewById(R.id.tv_salary);
        enrollNum = (TextView) findViewById(R.id.tv_enroll_num);
        findViewById(R.id.ll_share).setOnClickListener(this);

        listView = (ExpandableHeightListView) findViewById(R.id.lv_detail);
        // The adapter is built once over details, which later loads change in place, and this
        // activity is passed as its third argument.
        detailAdapter = new PetDetailAdapter(this, details, this);
        listView.setExpanded(true);
        listView.setAdapter(detailAdapter);
    }

    private void bindDetail() {
        // This needs a non-null job. It is only called from loadDetail's success path, inside its
        // try block, so an exception here is caught there.
        jobName.setText(job.getTitle());
        salary.setText(job.getSalary());
        // With an enroll_num of 12, the text reads the fixed prefix, then 12, then the fixed
        // suffix.
        enrollNum.setText("已报名" + job.getEnroll_num() + "人");
        // The specials string is split on commas, one tag per part, so "a,b" gives two tags. A
        // null specials gives no tags.
        final String[] items = job.getSpecials() == null ? new String[0] : job.getSpecials().split(",");
        // Tells the adapter that loadDetail has refilled details.
        detailAdapter.notifyDataSetChanged();
        tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(items) {
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout flowLayout, int position, String s) {
                // Inflating with tagLayout as parent but attachToRoot false gives the TextView
                // layout params from tagLayout without adding it to tagLayout.
                TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_tag, tagLayout, false);
                textView.setText(s);
                return textView;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_part_detail);
        initViews();
        // initViews must run first, so jobId, refreshLayout and the views exist when the request
        // and its callbacks use them.
        loadDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only ll_share and btn_consult set this activity as their click listener.
        switch (v.getId()) {
            case R.id.ll_share:
                shareJob();
                break;
            case R.id.btn_consult:
                new AssistantDialog(context, "添加专属职场经纪人微信，了解工作详情，并安排入职").show();
                break;
        }
    }
}
