/*
 * Loads and shows the detail of one job from the jobForeign/detail endpoint, on create and on each
 * pull-to-refresh. A successful reply sets jobInfo and shareBean and refills a step list, and then
 * bindJobData writes the title, salary, address, enrolment count, fee label and tags. The step
 * list is one list owned by the activity and wrapped by one adapter made in initViews. Each load
 * therefore changes that list in place and then notifies the adapter. Clicks open an assistant
 * dialog, or the share board once a load has set shareBean.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.PetDetailAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.ui.dialog.AssistantDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobForeign;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobForeignDetailActivity extends app.activity.MainActivity2 implements View.OnClickListener {
    public Context context;
    public int jobId;
    public TagFlowLayout tagLayout;
    public PullToRefreshScrollView scrollView;//下拉刷新
    public ShareBean shareBean; //分享对象
    public CpJobForeign jobInfo; //工作信息
    public ExpandableHeightListView detailListView;
    /**
     * detailAdapter wraps this exact list, so loads must change it in place with clear and addAll
     * rather than assign a new list.
     */
    public List<NodeDetail> detailList = new ArrayList<>();
    public PetDetailAdapter detailAdapter; //流程详情
    public TextView consultButton, enrollNumView, jobNameView,modeView,salaryView,addressView;
    public PageEmptyView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_foreign_detail);

        initViews();
        requestJobDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;
        jobId = getIntent().getIntExtra("job_id", 0);
        AppSettings.init(context);
        consultButton = (TextView) findViewById(R.id.btn_consult);
        modeView = (TextView) findViewById(R.id.tv_mode);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        jobNameView = (TextView) findViewById(R.id.tv_job_name);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        consultButton.setOnClickListener(this);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestJobDetail();
            }
        });
        tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
        salaryView = (TextView) findViewById(R.id.tv_salary);
        addressView = (TextView) findViewById(R.id.tv_address);
        enrollNumView = (TextView) findViewById(R.id.tv_enroll_num);
        findViewById(R.id.ll_share).setOnClickListener(this);
        detailListView = (ExpandableHeightListView) findViewById(R.id.lv_detail);
        // The adapter is created once over the still-empty list; later loads refill that list and
        // notify it.
        detailAdapter = new PetDetailAdapter(this, detailList, this);
        detailListView.setExpanded(true);
        detailListView.setAdapter(detailAdapter);
    }

    private void share() {
        if (shareBean != null) {
            ShareHelper shareHelper = new ShareHelper(this, shareBean);
            shareHelper.openShareBoard();
        }
    }

    /**
     * 请求岗位详情
     */
    private void requestJobDetail() {
        // Success, server error and parse failure all end the refresh spinner after the try/catch.
        // onFailure ends it itself.
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId + "");
        new ApiClient(context).postUrl(params, "https://www.recruit.example/API/index.php?r=jobForeign/detail", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                        scrollView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobObj = new JSONObject(response);
                            if (jobObj.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(jobObj.getString("data"));
                                jobInfo = JsonUtils.parseObject(dataObj.getString("job_info"), new CpJobForeign());
                                shareBean = JsonUtils.parseObject(dataObj.getString("share"), new ShareBean());
                                List<NodeDetail> details = JsonUtils.parseList(dataObj.getString("detail_list"), new NodeDetail());
                                // Clearing before addAll makes a refresh replace the old steps
                                // instead of appending to them. A null parse result leaves the
                                // list empty.
                                detailList.clear();
                                if(details != null){
                                    detailList.addAll(details);
                                }
                                bindJobData();
                            } else {
                                ToastUtil.show(context, jobObj.getString("return_info"));
                            }
                        } catch (Exception e) {
                            Log.e("JobForeignDetail", "Failed to bind job detail", e);
                            // The list may already have been cleared or refilled before the
                            // exception, so the adapter is told to redraw from its current
                            // contents.
                            detailAdapter.notifyDataSetChanged();
                        }
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void bindJobData() {
        jobNameView.setText(jobInfo.getTitle());
        salaryView.setText(jobInfo.getSalary());
        addressView.setText(jobInfo.getAddress());
        // For example, an enroll_num of 12 shows "已报名12人".
        enrollNumView.setText("已报名" +jobInfo.getEnroll_num()+"人");
        // Comma-separated tags, e.g. "a,b" gives two tags, and an empty string gives one empty
        // tag. A null specials gives no tags.
        final String[] specials = jobInfo.getSpecials() == null ? new String[0] : jobInfo.getSpecials().split(",");
        // Tells the adapter that the list it wraps was refilled in place by the load.
        detailAdapter.notifyDataSetChanged();
        // A fee_type of 1 shows the mode label. Other values leave its visibility as it was, since
        // nothing here hides it.
        if(jobInfo.getFee_type() == 1){
            modeView.setVisibility(View.VISIBLE);
        }
        TagAdapter tagAdapter = new TagAdapter<String>(specials) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_tag, tagLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);

    }

    /**
     * Only the consult button and the share row are registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_consult://在线咨询详情
                new AssistantDialog(context, "添加专属职场经纪人微信，了解工作详情，并安排入职").show();
                break;
            case R.id.ll_share:
                share();
                break;
        }
    }

}
