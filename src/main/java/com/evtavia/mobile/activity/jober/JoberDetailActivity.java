/*
 * Shows one jober's details and job list, fetched by the uid passed in the launching intent.
 * onCreate binds the views in initViews and then calls loadDetail. On success, loadDetail parses
 * jober_info into the jober field, fills the text views through fillDetails, and refills the
 * shared jobs list that the adapter displays. Success and failure both end the pull-to-refresh.
 * Clicks open a contact dialog, the profile, or the circle; the circle only opens once a load has
 * set jober.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.Jober;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.activity.MainActivity2;
import app.adapter.JoberDetailAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.JoberLookDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

public class JoberDetailActivity extends MainActivity2 implements View.OnClickListener {

    public TextView jobNameView;
    public TextView jobTimeView;
    public TextView genderView;

    public TextView jobIntroView;
    public TextView serviceIntroView;
    public TextView lookTimeView;
    public TextView selfIntroView;

    public TextView pageTitleView;
    public TextView nicknameView;
    public TextView circleNameView;

    /**
     * The same list instance is handed to the adapter in initViews, so it is changed in place and
     * the adapter notified rather than the field being reassigned.
     */
    public List<JoberJob> jobs;
    public ExpandableHeightListView jobListView;
    public JoberDetailAdapter adapter;
    public PullToRefreshScrollView refreshView;
    public Context context;
    /**
     * Falls back to 0 when the intent lacks the extra, and is sent to the server unchanged.
     */
    public int joberUid;
    /**
     * Null until the first successful load; onClick checks it before using the circle id.
     */
    public Jober jober;

    /**
     * Each call sends a new request, so repeated pulls can overlap; every callback hops back to
     * the UI thread before touching views.
     */
    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("jober_uid", joberUid + "");

        ApiClient api = new ApiClient(context);
        api.postUrl(params, "https://www.factoryjobs.example/API/index.php?r=jober/detail", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            int returnCode = object.getInt("return_code");
                            // Only a return_code of 1000 applies the data; any other code leaves
                            // the views as they were but still ends the refresh below.
                            if (returnCode == 1000) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                jober = JsonUtils.parseObject(data.getString("jober_info"), new Jober());
                                // Must follow the assignment above, since fillDetails reads every
                                // field from jober.
                                fillDetails();
                                List<JoberJob> jobList = JsonUtils.parseList(data.getString("job_list"), new JoberJob());
                                // An empty job_list keeps the previously shown jobs instead of
                                // clearing them.
                                if (jobList.size() > 0) {
                                    jobs.clear();
                                    jobs.addAll(jobList);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception e) {
                        }
                        // Placed after the try/catch so the refresh indicator stops even when
                        // parsing throws.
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
        jobs = new ArrayList<>();
        joberUid = getIntent().getIntExtra("jober_uid", 0);

        jobNameView = (TextView) findViewById(R.id.tv_job_name);
        jobTimeView = (TextView) findViewById(R.id.tv_job_time);
        genderView = (TextView) findViewById(R.id.tv_gender);

        jobIntroView = (TextView) findViewById(R.id.tv_job_intro);
        serviceIntroView = (TextView) findViewById(R.id.tv_service_intro);
        lookTimeView = (TextView) findViewById(R.id.tv_look_time);
        selfIntroView = (TextView) findViewById(R.id.tv_self_intro);

        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        circleNameView = (TextView) findViewById(R.id.tv_circle_name);
        pageTitleView = (TextView) findViewById(R.id.tv_page_title);

        refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // 设置模式
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDetail();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadDetail();
            }
        });

        findViewById(R.id.btn_contact).setOnClickListener(this);
        findViewById(R.id.rl_profile).setOnClickListener(this);
        findViewById(R.id.rl_circle).setOnClickListener(this);

        jobListView = (ExpandableHeightListView) findViewById(R.id.list_view);
        jobListView.setExpanded(true);
        // The adapter wraps jobs before loadDetail runs, so the success callback always has an
        // adapter to notify.
        adapter = new JoberDetailAdapter(context, jobs);
        jobListView.setAdapter(adapter);
    }

    private void fillDetails() {
        // A gender of 2 selects the female label; any other value, including 0, shows the male
        // label.
        String gender = "男";
        if (jober.getGender() == 2) {
            gender = "女";
        }
        // jobNameView gets the job name joined with the entry time, while jobTimeView gets the
        // real name and gender, despite the field names.
        jobNameView.setText(jober.getJob_name() + "，" + jober.getJob_time() + "入职");
        jobTimeView.setText(jober.getRealname() + "，" + gender);

        jobIntroView.setText(jober.getJob_intro());
        selfIntroView.setText(jober.getSelf_intro());

        pageTitleView.setText("【" + jober.getNickname() + "】的内推主页");
        nicknameView.setText(jober.getNickname());
        circleNameView.setText(jober.getCircle_name());
        serviceIntroView.setText(jober.getService_intro());
        // Look_time is shown as a count of people who made contact.
        lookTimeView.setText("已有 " + jober.getLook_time() + " 意向进厂人联系");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contact:
                // Uses joberUid from the intent, so this works before the detail has loaded.
                new JoberLookDialog(this, joberUid).show();
                break;
            case R.id.rl_profile:
                Navigator.openProfile(this, joberUid);
                break;
            case R.id.rl_circle:
                // the detail may not be loaded yet
                if (jober != null) {
                    Navigator.openCircle(this, jober.getCircle_id());
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come first so findViewById in initViews finds the views; initViews
        // must precede loadDetail because its callbacks use refreshView and adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jober_detail);
        initViews();
        loadDetail();
    }
}
