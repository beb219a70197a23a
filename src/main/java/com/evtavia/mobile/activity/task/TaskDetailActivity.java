/*
 * Shows one task's details and drives the apply flow for it. initView reads tid and result_id from
 * the intent. loadTaskDetail then fetches the task, share data, node details, btn_click and
 * apply_status, and bindTaskDetail puts them on screen. updateButtonState sets the action button's
 * text, background and clickability from task status and applyStatus. A tap picks, by btnClick, an
 * assistant dialog, a consult form or applyForTask; the latter stores the returned status and
 * result id and, for statuses 1 and 3, opens TaskResultActivity. An OK result from there moves
 * applyStatus to 2.
 */
package com.evtavia.mobile.activity.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PetDetailAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.state.AppConfig;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConsultDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTask;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskDetailActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;

    public TextView actionButton;
    public PageEmptyView emptyView;
    public PullToRefreshScrollView refreshLayout;
    public TextView titleText;
    public TextView salaryText;
    public TextView enrollNumText;
    public TextView resultStatusText;
    public TagFlowLayout tagLayout;
    public ExpandableHeightListView detailListView;
    public PetDetailAdapter detailAdapter;

    /**
     * Comes from the "tid" extra, or 0 if absent, and is sent as tid with every detail and apply
     * request.
     */
    public int taskId;

    /**
     * Starts from the "result_id" extra and is overwritten by each detail or apply reply, so later
     * requests send the latest value the server returned.
     */
    public int resultId;
    /**
     * Stays 0 until a detail reply sets it. onClick compares it with AppConfig.MODE_NONE and
     * MODE_ONE and treats any other value as a direct apply.
     */
    public int btnClick;
    /**
     * -1 selects the apply button state; 0 to 4 each choose a state in updateButtonState, and any
     * other value leaves the button as it was.
     */
    public int applyStatus = -1;

    public CpTask task;
    public ShareBean share;
    public List<NodeDetail> details = new ArrayList<>();

    /**
     * Request code that matches the TaskResultActivity result in onActivityResult.
     */
    public static final int REQUEST_TASK_RESULT = 1001;

    /**
     * Reads task.getStatus(), so it needs task from a detail reply first. A task status of 1 wins
     * over applyStatus: status 1 with applyStatus 1 still shows the grey, unclickable ended
     * button.
     */
    private void updateButtonState() {
        if (task.getStatus() == 1) {
            actionButton.setText("已结束");
            actionButton.setClickable(false);
            actionButton.setBackgroundResource(R.drawable.btn_full_grey);
        } else if (applyStatus != -1) {
            switch (applyStatus) {
                case 0:
                    actionButton.setText("报名审核中");
                    actionButton.setClickable(false);
                    actionButton.setBackgroundResource(R.drawable.btn_full_grey);
                    break;
                // Only 1 and 3 leave the button clickable, matching the statuses for which
                // applyForTask opens TaskResultActivity.
                case 1:
                    actionButton.setText("任务结果待提交");
                    actionButton.setClickable(true);
                    actionButton.setBackgroundResource(R.drawable.btn_full_main);
                    break;
                case 2:
                    actionButton.setText("任务结果审核中");
                    actionButton.setClickable(false);
                    actionButton.setBackgroundResource(R.drawable.btn_full_grey);
                    break;
                case 3:
                    actionButton.setText("任务结果待修改");
                    actionButton.setClickable(true);
                    actionButton.setBackgroundResource(R.drawable.btn_full_main);
                    break;
                case 4:
                    actionButton.setText("此任务已完成");
                    actionButton.setClickable(false);
                    actionButton.setBackgroundResource(R.drawable.btn_full_grey);
                    break;
            }
        } else {
            actionButton.setText("立即报名");
            actionButton.setClickable(true);
            actionButton.setBackgroundResource(R.drawable.btn_full_main);
        }
    }

    private void shareTask() {
        // share is null until a detail reply sets it, so a tap before then does nothing.
        if (share != null) {
            ShareHelper shareHelper = new ShareHelper(this, share);
            shareHelper.openShareBoard();
        }
    }

    private void applyForTask() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", taskId + "");
        params.put("result_id", resultId + "");
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=task/apply", new ResultCallback<String>() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, errorMsg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                int newStatus = dataObj.getInt("status");
                                int newResultId = dataObj.getInt("result_id");
                                // The reply's status and result_id are stored before
                                // updateButtonState so the button reflects them, and the
                                // TaskResultActivity extras carry the new resultId.
                                applyStatus = newStatus;
                                resultId = newResultId;
                                updateButtonState();
                                if (applyStatus == 1 || applyStatus == 3) {
                                    Intent intent = new Intent(context, TaskResultActivity.class);
                                    intent.putExtra("tid", taskId);
                                    intent.putExtra("result_id", resultId);
                                    startActivityForResult(intent, REQUEST_TASK_RESULT);
                                }
                            } else if (return_code == 1003) {
                                showPartTimeDialog();
                            } else {
                                String return_info = jsonObject.getString("return_info");
                                ToastUtil.showText(context, return_info);
                            }
                        } catch (Exception e) {
                            ToastUtil.showText(context, "数据异常，请稍后重试");
                        }

                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void showPartTimeDialog() {
        AssistantDialog dialog = new AssistantDialog(this, "请在微信联系您的专属职场经纪人，了解轻任务参与、审核以及提现流程，并开通轻任务权限");
        dialog.setMessage("开通轻任务权限");
        dialog.show();
    }

    /**
     * Sends taskId and resultId; the reply replaces task, share, resultId, btnClick, applyStatus
     * and details. Each field is assigned as it is parsed. If a later key is missing, the
     * JSONException leaves the earlier fields updated, skips bindTaskDetail and shows the data
     * error toast.
     */
    private void loadTaskDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", taskId + "");
        params.put("result_id", "" + resultId);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=task/detail", new ResultCallback<String>() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, errorMsg);
                        refreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                String task_info = dataObj.getString("task_info");
                                task = JsonUtils.parseObject(task_info, new CpTask());

                                String shareStr = dataObj.getString("share");
                                share = JsonUtils.parseObject(shareStr, new ShareBean());

                                resultId = dataObj.getInt("result_id");

                                String detail_list = dataObj.getString("detail_list");
                                List<NodeDetail> nodeDetails = JsonUtils.parseList(detail_list, new NodeDetail());
                                btnClick = dataObj.getInt("btn_click");

                                applyStatus = dataObj.getInt("apply_status");

                                // The list is cleared only after btn_click and apply_status have
                                // been read, and then refilled.
                                details.clear();
                                // A null list from parseList leaves details empty instead of
                                // failing in addAll.
                                if (nodeDetails != null) {
                                    details.addAll(nodeDetails);
                                }
                                bindTaskDetail();
                            } else {
                                String return_info = jsonObject.getString("return_info");
                                ToastUtil.showText(context, return_info);
                            }
                        } catch (Exception e) {
                            detailAdapter.notifyDataSetChanged();
                            ToastUtil.showText(context, "数据异常，请稍后重试");
                        }

                        // Runs after every reply path, parse failures included, so the pull
                        // spinner stops; onFailure does the same.
                        refreshLayout.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void bindTaskDetail() {
        titleText.setText(task.getTitle());
        salaryText.setText(task.getPrice());
        enrollNumText.setText("已报名" + task.getEnroll_num() + "人");
        detailAdapter.notifyDataSetChanged();
        // Each comma-separated piece becomes one tag, so "a,b" gives two tags.
        String[] specialStrs = task.getSpecials().split(",");
        tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(specialStrs) {  //使用 TagFlowLayout 动态展示任务标签
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout parent, int position, String tag) {
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_tag, tagLayout, false);
                tv.setText(tag);
                return tv;
            }
        });
        // The label is only ever made visible here. For other categories the view keeps whatever
        // visibility it already had, so a refresh never hides it again.
        if (task.getCategory() == 0) {
            resultStatusText.setVisibility(View.VISIBLE);
            resultStatusText.setText("轻任务");
        }

        // Called last so the button reflects the task status and applyStatus just stored.
        updateButtonState();
    }

    private void initView() {
        context = this;

        taskId = getIntent().getIntExtra("tid", 0);
        resultId = getIntent().getIntExtra("result_id", 0);

        AppSettings.init(context);

        actionButton = (TextView) findViewById(R.id.btn_consult);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        titleText = (TextView) findViewById(R.id.tv_task_name);
        // PULL_FROM_START limits refresh to the pull-down gesture, and each pull reloads the whole
        // detail.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        actionButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadTaskDetail();
            }
        });
        salaryText = (TextView) findViewById(R.id.tv_salary);
        enrollNumText = (TextView) findViewById(R.id.tv_enroll_num);
        resultStatusText = (TextView) findViewById(R.id.tv_result_status);

        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_consult).setOnClickListener(this);

        tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
        detailListView = (ExpandableHeightListView) findViewById(R.id.lv_detail);
        // details is only cleared and refilled in this class, never reassigned, so
        // notifyDataSetChanged after loading shows the new rows.
        detailAdapter = new PetDetailAdapter(this, details, this);
        detailListView.setExpanded(true);
        detailListView.setAdapter(detailAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for REQUEST_TASK_RESULT changes state, and the status is set to 2
        // locally instead of reloading the detail.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TASK_RESULT:
                    applyStatus = 2;
                    updateButtonState();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        initView();
        // The first detail load runs after initView has found the views that the reply writes to.
        loadTaskDetail();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_consult:
                // btnClick comes from the latest detail reply; before any reply it is 0 and takes
                // whichever branch 0 matches.
                if (btnClick == AppConfig.MODE_NONE) {
                    AssistantDialog dialog = new AssistantDialog(context, "添加专属职场经纪人微信，咨询或报名此兼职工作");
                    dialog.show();
                } else if (btnClick == AppConfig.MODE_ONE) {
                    ConsultDialog consultDialog = new ConsultDialog(context, 3, taskId, "兼职咨询/报名", "请填写您的联系手机号、微信以及称呼，此兼职负责工作人员会联系您", new DataCallback() {
                        @Override
                        public void onData(Object data) {

                        }
                    });
                    consultDialog.show();
                } else {
                    // Direct apply: its reply updates the button and may open TaskResultActivity.
                    applyForTask();
                }
                break;

            case R.id.ll_consult:
                // This link shows the assistant dialog whatever btnClick or applyStatus hold.
                AssistantDialog dialog = new AssistantDialog(this, "如果您在做网赚任务中遇到任何问题，请在微信联系您的专属职场经纪人，咨询和解决问题");
                dialog.show();
                break;
            case R.id.ll_share:
                shareTask();
                break;
        }
    }
}
