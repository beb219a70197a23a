/*
 * Shows a verified employee's referral profile and the referral jobs they have posted, and lets
 * them edit profile fields and manage each job. onCreate builds the views and then calls
 * loadMyInfo, which posts to the server, sets the jober field, fills the shared jobs list and
 * refreshes the adapter on the UI thread. The adapter reports row taps through JobActionListener.
 * Status, refresh and delete each post a request and, on success, call loadJobList to rebuild the
 * jobs list. Static wrapper methods take the activity and call its private methods, and the static
 * instance field points at the live activity from initViews until onDestroy.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.JoberMyAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.Jober;
import com.evtavia.mobile.bean.JoberJob;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JoberMyActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Set to the current activity in initViews and reset to null in onDestroy, so it is null once
     * this screen has been destroyed.
     */
    public static JoberMyActivity instance;
    public PullToRefreshScrollView pullToRefresh;
    public Context context;
    public TextView authInfoView;
    public TextView weixinView;
    public TextView serviceIntroView;
    public TextView limitView;
    public LinearLayout descLayout;
    public ExpandableHeightListView listView;
    public JoberMyAdapter adapter;
    /**
     * The adapter is built over this same list object. loadMyInfo and loadJobList change it in
     * place and then call notifyDataSetChanged.
     */
    public List<JoberJob> jobs = new ArrayList<>();
    /**
     * Null until loadMyInfo parses jober_info. showJoberInfo reads its fields, so it can only run
     * after that assignment.
     */
    public Jober jober;
    public TextView publishButton;

    /**
     * Static entry point used by the pull-to-refresh callbacks to rerun the full profile load.
     */
    public static void reloadMyInfo(JoberMyActivity activity) {
        activity.loadMyInfo();
    }

    public static void showInfoOf(JoberMyActivity activity) {
        activity.showJoberInfo();
    }

    /**
     * Builds one line from circle name, job name, start time and gender, joined by full-width
     * commas. For example, circle A, job B, time C and gender 2 give 'A，B，C入职，女生'. Any gender
     * value other than 2 falls into the male label.
     */
    private void showJoberInfo() {
        String authInfo = "";
        authInfo += jober.getCircle_name() + "，";
        authInfo += jober.getJob_name() +"，";
        authInfo += jober.getJob_time() + "入职，";
        if (jober.getGender() == 2) {
            authInfo += "女生";
        } else {
            authInfo += "男生";
        }
        this.authInfoView.setText(authInfo);
        this.weixinView.setText(jober.getWeixin());
        this.serviceIntroView.setText(jober.getService_intro());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jober_my);
        // The views must exist before loadMyInfo, because its callbacks write to limitView, the
        // adapter and pullToRefresh.
        initViews();
        loadMyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JoberMyActivity.instance = null;
    }

    public static void updateDescOf(JoberMyActivity instance) {
        instance.updateDescVisibility();
    }

    /**
     * Caches the views, sets context and instance, and attaches all listeners. The adapter is
     * created over the jobs field here, so later changes to jobs appear after
     * notifyDataSetChanged.
     */
    private void initViews(){
        context = this;
        instance = this;
        authInfoView = (TextView) findViewById(R.id.tv_auth_info);
        weixinView = (TextView) findViewById(R.id.tv_weixin);
        serviceIntroView = (TextView) findViewById(R.id.tv_service_intro);
        limitView = (TextView) findViewById(R.id.tv_limit);
        descLayout = (LinearLayout) findViewById(R.id.ll_desc);

        findViewById(R.id.rl_service).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);
        publishButton = (TextView) findViewById(R.id.btn_publish);

        pullToRefresh = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // Only pulling from the start is enabled. Both callbacks reload the whole profile, so
        // either direction gives the same result.
        pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                JoberMyActivity.reloadMyInfo(JoberMyActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                JoberMyActivity.reloadMyInfo(JoberMyActivity.this);
            }
        });
        publishButton.setOnClickListener(this);

        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true); //设置为展开
        adapter = new JoberMyAdapter(context, jobs);
        listView.setAdapter(adapter);
        // Row actions from the adapter. Status, refresh and delete go to the server by job id,
        // while edit opens the publish screen with the job id under the jid extra.
        adapter.setListener(new JobActionListener() {
            @Override
            public void onStatusClick(int jobId, int jobStatus) {
                JoberMyActivity.updateJobStatusOf(JoberMyActivity.this, jobId, jobStatus);
            }

            @Override
            public void onEditClick(int jobId) {
                JoberMyActivity.this.startActivity(new Intent(JoberMyActivity.this.context, JoberPublishActivity.class).putExtra("jid", jobId));
            }

            @Override
            public void onRefreshClick(int jobId) {
                JoberMyActivity.refreshJobOf(JoberMyActivity.this, jobId);
            }

            @Override
            public void onDeleteClick(final int jobId) {
                // Deletion runs only after the user confirms in the dialog. Cancelling does
                // nothing.
                ConfirmDialog confirmDialog = new ConfirmDialog(JoberMyActivity.this.context,
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onOk() {
                                JoberMyActivity.deleteJobOf(JoberMyActivity.this, jobId);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                confirmDialog.setTitleText("确定要删除此内推岗位？", View.VISIBLE);
                confirmDialog.show();
            }
        });
    }

    public static void deleteJobOf(JoberMyActivity instance, int jobId) {
        instance.deleteJob(jobId);
    }

    /**
     * Contract between the job adapter and this activity. Each method receives the job id of the
     * tapped row, and onStatusClick also receives the row's current status.
     */
    public interface JobActionListener {
        void onStatusClick(int jobId, int jobStatus);
        void onEditClick(int jobId);
        void onRefreshClick(int jobId);
        void onDeleteClick(int jobId);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.btn_publish:
                publishJob();
                break;
            case R.id.btn_edit:
                startActivity(new Intent(this, JoberAuthActivity.class));
                break;
            case R.id.rl_service:
                String content = "除了介绍内推岗位，还可以提供哪些支持【比如进厂接待、日常帮助等】，自身有什么优势【比如自己是哪里人、在厂子工作时间厂了解多、有关系等】";
                final EditTextDialog serviceEditTextDialog = new EditTextDialog(context,
                        new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String inputText) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("service_intro", inputText);
                        // The label is updated right away, without waiting for saveItem's reply.
                        // The next loadMyInfo replaces it with the value the server holds.
                        JoberMyActivity.saveItemOf(JoberMyActivity.this, params);
                        serviceIntroView.setText(inputText);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                serviceEditTextDialog.setTitleText("内推说明", View.VISIBLE);
                serviceEditTextDialog.setContentText(content, View.VISIBLE);
                // Prefills the dialog with the text currently shown, so an edit starts from the
                // last displayed value.
                serviceEditTextDialog.setInputText(serviceIntroView.getText().toString());
                serviceEditTextDialog.show();
                break;
            case R.id.rl_weixin:
                EditTextDialog weixinEditTextDialog = new EditTextDialog(context,
                        new EditTextDialog.EditTextListener() {
                            @Override
                            public void onConfirm(String inputText) {
                                HashMap<String,String> params = new HashMap<>();
                                // Same flow as the service intro, but the request map carries the
                                // weixin key.
                                params.put("weixin", inputText);
                                JoberMyActivity.saveItemOf(JoberMyActivity.this, params);
                                weixinView.setText(inputText);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });

                weixinEditTextDialog.setTitleText("联系微信", View.VISIBLE);
                weixinEditTextDialog.setContentText("求职者通过这个微信和您联系", View.VISIBLE);
                weixinEditTextDialog.setLineCount(1);
                weixinEditTextDialog.setInputText(weixinView.getText().toString());
                weixinEditTextDialog.show();
                break;
        }
    }

    /**
     * The description block is shown whenever at least one job is listed. With zero jobs it is set
     * to GONE, so it takes no layout space.
     */
    private void updateDescVisibility() {
        if (this.jobs.size() > 0) {
            descLayout.setVisibility(View.VISIBLE);
        } else {
            descLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the profile, job list and posting limit in one request. Only a return_code of 1000
     * updates the screen; any other code leaves it unchanged and shows no message. If check_status
     * is 0, the user is told they are not verified and the activity closes before any field is
     * filled.
     */
    private void loadMyInfo(){
        HashMap<String,String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/my"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if (json.getInt("return_code") == 1000) {
                                        JSONObject infoJson = new JSONObject(json.getString("data"));
                                        if (infoJson.getInt("check_status") == 0) {
                                            ToastUtil.showToast(context, "员工未认证");
                                            JoberMyActivity.this.finish();
                                            // Returning here skips onRefreshComplete, because the
                                            // activity is already finishing.
                                            return;
                                        }
                                        // jober must be assigned before showInfoOf, which reads
                                        // its fields.
                                        jober = JsonUtils.parseObject(infoJson.getString("jober_info"), new Jober());
                                        showInfoOf(JoberMyActivity.this);

                                        List<JoberJob> jobList = JsonUtils.parseList(infoJson.getString("job_list"), new JoberJob());
                                        String limitInfo = "*您最多可发布";
                                        // For example, a limit_num of 3 yields '*您最多可发布3条内推岗位'.
                                        limitInfo += infoJson.getInt("limit_num") + "条内推岗位";
                                        limitView.setText(limitInfo);

                                        // The jobs list is replaced only when the server sends at
                                        // least one job. An empty job_list keeps the rows shown
                                        // before, unlike loadJobList, which always clears the
                                        // list.
                                        if (jobList.size() > 0) {
                                            jobs.clear();
                                            jobs.addAll(jobList);
                                            adapter.notifyDataSetChanged();
                                        }
                                        updateDescOf(JoberMyActivity.this);
                                    }
                                } catch (Exception e){
                                    ToastUtil.showToast(context, "数据解析失败");
                                }
                                // Runs after both success and parse failure, so the
                                // pull-to-refresh indicator stops in either case.
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     * Reloads only the job list, after a status change, refresh or delete. It clears jobs before
     * adding, so an empty server list empties the screen and hides the description block. Parse
     * errors show no toast, but the refresh indicator is still stopped.
     */
    public void loadJobList(){
        HashMap<String,String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/jobList"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if(json.getInt("return_code") == 1000) {

                                        JSONObject infoJson = new JSONObject(json.getString("data"));
                                        List<JoberJob> list = JsonUtils.parseList(infoJson.getString("job_list"), new JoberJob());
                                        jobs.clear();
                                        if (list.size() > 0) {
                                            jobs.addAll(list);
                                        }
                                        adapter.notifyDataSetChanged();
                                        updateDescOf(JoberMyActivity.this);
                                    }
                                } catch (Exception e){
                                }
                                pullToRefresh.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    public static void refreshJobOf(JoberMyActivity activity, int jobId) {
        activity.refreshJob(jobId);
    }

    public static void updateJobStatusOf(JoberMyActivity activity, int jobId, int jobStatus) {
        activity.updateJobStatus(jobId, jobStatus);
    }

    public static void saveItemOf(JoberMyActivity activity, HashMap<String, String> params) {
        activity.saveItem(params);
    }

    /**
     * Posts the given field map, which holds one key per call from the edit dialogs, and shows a
     * toast for the outcome. A return_code of 1000 shows a success message; any other code shows
     * the server's return_info. dismissProgress runs on every path, including network failure.
     */
    private void saveItem(HashMap<String, String> params) {
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/updateItem"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                                dismissProgress();
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message;
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if (json.getInt("return_code") == 1000) {
                                        ToastUtil.showToast(context, "资料更新成功");
                                    } else {
                                        message = json.getString("return_info");
                                        ToastUtil.showToast(context, message);
                                    }
                                } catch (Exception e){
                                    ToastUtil.showToast(context, "数据解析失败");
                                }
                                dismissProgress();
                            }
                        });
                    }
                });
    }

    /**
     * Sends the job id under jid and, on success, reloads the job list. A parse error shows no
     * message.
     */
    private void refreshJob(int jobId) {
        HashMap<String,String> params = new HashMap<>();
        // String concatenation turns the int id into the form value, so 42 becomes "42".
        params.put("jid", "" + jobId);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/jobRefresh"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message;
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if (json.getInt("return_code") == 1000) {
                                        ToastUtil.showToast(context, "操作成功");
                                        loadJobList();
                                    } else {
                                        message = json.getString("return_info");
                                        ToastUtil.showToast(context, message);
                                    }
                                } catch (Exception e){
                                }
                            }
                        });
                    }
                });
    }

    private void updateJobStatus(int jobId, int jobStatus) {
        HashMap<String,String> params = new HashMap<>();
        params.put("jid", "" + jobId);
        // The request sends the opposite of the current status. A row at 0 posts status 1, and any
        // other value, such as 1, posts 0.
        if (jobStatus == 0) {
            params.put("status", "1");
        } else {
            params.put("status", "0");
        }
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/jobStatus"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message;
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if(json.getInt("return_code") == 1000) {
                                        ToastUtil.showToast(context, "操作成功");
                                        loadJobList();
                                    } else {
                                        message = json.getString("return_info");
                                        ToastUtil.showToast(context, message);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Reached only from the confirm dialog's onOk. On success the job list is fetched again, so
     * the deleted row disappears.
     */
    private void deleteJob(int jobId) {
        HashMap<String,String> params = new HashMap<>();
        params.put("jid", "" + jobId);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/jobDelete"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message;
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if(json.getInt("return_code") == 1000) {
                                        ToastUtil.showToast(context, "操作成功");
                                        loadJobList();
                                    } else {
                                        message = json.getString("return_info");
                                        ToastUtil.showToast(context, message);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                });
    }
    
    /**
     * Asks the server whether a new job may be posted. Only for return_code 1000 does it open the
     * publish screen, and it passes no jid extra, unlike editing an existing job. Otherwise the
     * server's return_info is shown.
     */
    private void publishJob() {
        HashMap<String,String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app-host.example/API/index.php?r=jober/jobCheck"
                , new ResultCallback<String>() {
                    @Override
                    public void onFailure(String errorType, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(context, message);
                            }
                        });
                    }
                    @Override
                    public void onSuccess(final String responseBody){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String message;
                                try {
                                    JSONObject json = new JSONObject(responseBody);
                                    if (json.getInt("return_code") == 1000) {
                                        JoberMyActivity.this.startActivity(new Intent(
                                                JoberMyActivity.this.context, JoberPublishActivity.class));
                                    } else {
                                        message = json.getString("return_info");
                                        ToastUtil.showToast(context, message);
                                    }
                                } catch (Exception e) {
                                    ToastUtil.showToast(context, "数据解析失败");
                                }
                            }
                        });
                    }
                });
    }
}
