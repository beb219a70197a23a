/*
 * Shows one job's detail screen from the job/detail endpoint. On create, and on each
 * pull-to-refresh, requestJobDetail posts the job id. A successful reply fills the company, job,
 * share, delivered flag, photo, question and step fields. bindJobData then writes those fields
 * into the views, and refreshDeliverButton adjusts the consult button. Those fields are the state
 * that onClick and share read later. Share, company and video taps act on whatever the last
 * successful load stored.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CompanyPhotoAdapter;
import app.adapter.PetDetailAdapter;
import app.adapter.QuestionAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.ui.dialog.AssistantDialog;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.util.VideoUtils;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompany;
import com.evtavia.mobile.bean.CpCompanyPhoto;
import com.evtavia.mobile.bean.CpJobInfo;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.QuestionInfo;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.JobCompanyView;
import com.evtavia.mobile.view.PageEmptyView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JobDetailActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    /**
     * Read from the "job_id" intent extra, and 0 when the extra is absent. It is sent as the only
     * request parameter by both the detail and the deliver calls.
     */
    public int jobId;
    public TagFlowLayout tagLayout;
    public PullToRefreshScrollView scrollView;//下拉刷新
    public ShareBean shareBean; //分享对象
    public JobCompanyView companyView; //单位view
    public CpJobInfo jobInfo; //工作信息
    public CpCompany company; //单位信息
    /**
     * Each successful load replaces this list and the two lists below with whatever the parser
     * returns, so bindJobData checks them for null and empty before use.
     */
    public List<CpCompanyPhoto> companyPhotos = new ArrayList<>();//单位风采图片
    public LinearLayout detailLayout;
    public ExpandableHeightListView detailListView;
    public PetDetailAdapter nodeDetailAdapter; //流程详情
    public List<NodeDetail> detailList = new ArrayList<>();
    public TextView jobNameView, jobInfoView, salaryView, salaryInfoView, contractInfoView, summaryInfoView, otherView, diaryInfoView;
    public TextView consultButton, salaryLabel, modeView, addressView, enrollNumView;
    public LinearLayout companyLayout;
    public PageEmptyView emptyView;
    public ExpandGridView photoGridView;
    public LinearLayout questionLayout;
    public ExpandableHeightListView questionListView;
    public List<QuestionInfo> questionList = new ArrayList<>();
    public QuestionAdapter questionAdapter;

    /**
     * The value 1 means a resume was already sent for this job. It is set from "is_deliver" on
     * each load, and set to 1 after a successful delivery. Only the value 1 changes the button.
     */
    public int isDelivered; //是否已投递简历

    /**
     * Views are looked up before the first request because the response handler writes straight
     * into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        initViews();
        requestJobDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Disables and greys the consult button only when isDelivered is 1. Any other value leaves the
     * button as bindJobData set it, so this must run after bindJobData.
     */
    private void refreshDeliverButton() {
        if (isDelivered == 1) {
            consultButton.setClickable(false);
            consultButton.setText("此工作已投递简历");
            consultButton.setBackgroundResource(R.drawable.btn_full_grey);
        }
    }

    private void initViews() {
        context = this;
        jobId = getIntent().getIntExtra("job_id", 0);
        AppSettings.init(context);
        consultButton = (TextView) findViewById(R.id.btn_consult);
        jobNameView = (TextView) findViewById(R.id.tv_job_name);
        salaryView = (TextView) findViewById(R.id.tv_salary);
        diaryInfoView = (TextView) findViewById(R.id.tv_diary_info);
        salaryInfoView = (TextView) findViewById(R.id.tv_salary_info);
        contractInfoView = (TextView) findViewById(R.id.tv_contract_info);
        summaryInfoView = (TextView) findViewById(R.id.tv_summary_info);
        otherView = (TextView) findViewById(R.id.txt_other);
        jobInfoView = (TextView) findViewById(R.id.tv_job_info);
        companyView = (JobCompanyView) findViewById(R.id.jc_company);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // Only a pull from the top triggers a refresh, and each refresh reloads the whole detail.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        consultButton.setOnClickListener(this);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                requestJobDetail();
            }
        });
        tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
        // This uses the same id as salaryView, so both fields hold the one TextView, and both
        // salary writes in bindJobData go to it.
        salaryLabel = (TextView) findViewById(R.id.tv_salary);
        modeView = (TextView) findViewById(R.id.tv_mode);
        addressView = (TextView) findViewById(R.id.tv_address);
        enrollNumView = (TextView) findViewById(R.id.tv_enroll_num);
        photoGridView = (ExpandGridView) findViewById(R.id.photo_gridview);
        detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
        questionLayout = (LinearLayout) findViewById(R.id.ll_question);
        findViewById(R.id.ll_share).setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        detailListView = (ExpandableHeightListView) findViewById(R.id.lv_detail);
        detailListView.setExpanded(true);
        questionListView = (ExpandableHeightListView) findViewById(R.id.lv_question);
        questionListView.setExpanded(true);
    }

    /**
     * Does nothing until a successful load has set shareBean, so a share tap before data arrives
     * has no effect.
     */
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
        // Every path ends the refresh spinner. onFailure ends it directly, and onSuccess calls
        // onRefreshComplete after its try/catch whatever the outcome.
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId + "");
        new ApiClient(context).postUrl(params, "https://www.recruit.example/API/index.php?r=job/detail", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String msg) {
                // runOnUiThread moves the toast and spinner update onto the main thread, where
                // views must be touched.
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
                            // Only return_code 1000 counts as success. Any other code shows the
                            // server's return_info and leaves the earlier data on screen.
                            if (jobObj.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(jobObj.getString("data"));
                                company = JsonUtils.parseObject(dataObj.getString("company_info"), new CpCompany());
                                jobInfo = JsonUtils.parseObject(dataObj.getString("job_info"), new CpJobInfo());
                                shareBean = JsonUtils.parseObject(dataObj.getString("share"), new ShareBean());
                                // getInt throws if is_deliver is missing, which lands in the catch
                                // with the generic load-failed toast. In that case company,
                                // jobInfo and shareBean keep the new values already assigned, but
                                // nothing is bound.
                                isDelivered = dataObj.getInt("is_deliver");
                                companyPhotos = JsonUtils.parseList(dataObj.getString("company_photo"), new CpCompanyPhoto());
                                questionList = JsonUtils.parseList(dataObj.getString("question_list"), new QuestionInfo());
                                detailList = JsonUtils.parseList(dataObj.getString("detail_list"), new NodeDetail());
                                // bindJobData resets the consult button text, so
                                // refreshDeliverButton must come after it to reapply the delivered
                                // state.
                                bindJobData();
                                refreshDeliverButton();
                            } else {
                                ToastUtil.show(context, jobObj.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "数据加载失败，请稍后重试");
                        }
                        scrollView.onRefreshComplete();
                    }
                });
            }
        });
    }


    /**
     * Posts the job id to the deliver endpoint. Code 1000 marks the job delivered and greys the
     * button. Any other code opens ResumeUpdateActivity with is_from_company set to true and asks
     * the user to complete the resume first.
     */
    private void deliverResume() {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", jobId + "");
        new ApiClient(context).postUrl(params, "https://www.recruit.example/API/index.php?r=job/deliver", new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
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
                                isDelivered = 1;
                                refreshDeliverButton();
                                ToastUtil.show(context, "简历投递完毕，企业人事会根据简历情况和您联系沟通");
                            } else {
                                startActivity(new Intent(context, ResumeUpdateActivity.class).putExtra("is_from_company", true));
                                ToastUtil.show(context, "请先完善简历，再进行简历投递");
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs jobInfo to be set, since it is read without a null check. Company, video, steps and
     * questions each decide their own visibility below.
     */
    private void bindJobData() {
        jobNameView.setText(jobInfo.getTitle());
        jobInfoView.setText(jobInfo.getInfo_work());
        salaryView.setText(jobInfo.getSalary());
        salaryInfoView.setText(jobInfo.getInfo_salary());
        diaryInfoView.setText(jobInfo.getInfo_diary());
        contractInfoView.setText(jobInfo.getInfo_demand());
        // An empty info_other hides both its heading and its text; otherwise both are shown and
        // the text is filled.
        if (StringUtils.isEmpty(jobInfo.getInfo_other())) {
            summaryInfoView.setVisibility(View.GONE);
            otherView.setVisibility(View.GONE);
        } else {
            summaryInfoView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.VISIBLE);
            summaryInfoView.setText(jobInfo.getInfo_other());
        }

        // The company block shows only for a non-null company with a positive cid. The photo grid
        // gets a new adapter only when there is at least one photo.
        if (company != null && company.getCid() > 0) {
            companyLayout.setVisibility(View.VISIBLE);
            companyView.setData(company);
            if (companyPhotos != null && companyPhotos.size() > 0) {
                CompanyPhotoAdapter photoAdapter = new CompanyPhotoAdapter(this, companyPhotos, false, company.getCid());
                photoGridView.setAdapter(photoAdapter);
            }
        } else {
            companyLayout.setVisibility(View.GONE);
        }

        //视频绑定
        if (!StringUtils.isEmpty(jobInfo.getVideo_url()) && jobInfo.getVideo_duration()>0) {
            // The video block shows only when there is a URL and a duration above 0. The click
            // listener is attached only in that case, so an rl_video click always has jobInfo
            // loaded.
            findViewById(R.id.txt_video).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.iv_video);
            TextView durationView = (TextView) findViewById(R.id.tv_duration);
            Glide.with(context).load(ImageUrls.mediumUrl(jobInfo.getVideo_img_url())).into(imageView);
            // The int duration is boxed to a Long for formatDuration; for example, 95 is passed as
            // 95L.
            durationView.setText(VideoUtils.formatDuration(Long.valueOf(jobInfo.getVideo_duration())));
            findViewById(R.id.rl_video).setOnClickListener(this);
        } else {
            findViewById(R.id.txt_video).setVisibility(View.GONE);
            findViewById(R.id.rl_video).setVisibility(View.GONE);
        }

        // This text is set on every bind, and refreshDeliverButton may replace it afterwards.
        consultButton.setText("在线咨询详情/报名");
        salaryLabel.setText(jobInfo.getSalary());
        addressView.setText(jobInfo.getAddress());
        // A mode of 0 hides the mode label; any other value shows it.
        if (jobInfo.getMode() == 0) {
            modeView.setVisibility(View.GONE);
        } else {
            modeView.setVisibility(View.VISIBLE);
        }
        // String.split drops trailing empty strings, so "a,b," yields two tags, while ",a" yields
        // an empty tag followed by "a".
        final String[] specials = jobInfo.getSpecials().split(",");
        TagAdapter tagAdapter = new TagAdapter<String>(specials) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_tag, tagLayout, false);
                tv.setText(s);
                return tv;
            }
        };
        tagLayout.setAdapter(tagAdapter);
        if (detailList != null && detailList.size() > 0) {
            detailLayout.setVisibility(View.VISIBLE);
            // A new adapter is built on every bind over the freshly parsed list, with this
            // activity also passed as its third argument.
            nodeDetailAdapter = new PetDetailAdapter(this, detailList, this);
            detailListView.setAdapter(nodeDetailAdapter);
        } else {
            detailLayout.setVisibility(View.GONE);
        }
        // With no questions, the section's visibility is left as it was.
        if (questionList != null && questionList.size() > 0) {
            questionLayout.setVisibility(View.VISIBLE);
            questionAdapter = new QuestionAdapter(this, questionList);
            questionListView.setAdapter(questionAdapter);
        }
    }

    /**
     * The consult button only opens the assistant dialog. The video case is reachable only once
     * bindJobData has attached its listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_consult://在线咨询详情
                new AssistantDialog(context, "请在微信联系您的专属职场经纪人，咨询了解工作详情以及面试入职流程").show();
                break;
            case R.id.ll_company:
                // Reads company as stored by the last successful load.
                Navigator.openCompanyDetail(this, company.getCid());
                break;
            case R.id.ll_share:
                share();
                break;
            case R.id.rl_video:
                Navigator.openVideoPlayer(context, ImageUrls.staticUrl(jobInfo.getVideo_url()));
        }
    }
}
