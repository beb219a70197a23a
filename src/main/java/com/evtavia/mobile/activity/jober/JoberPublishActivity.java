/*
 * A job posting form that either creates a new post or edits an existing one. initViews reads the
 * "jid" Intent extra into jobId, and a positive value switches the screen to edit mode: loadJob
 * fetches the post, stores it in job, and bindJob/fillViews copy its fields into the five
 * TextViews. Each row is edited in one of two ways: the name through a separate picker activity
 * whose result comes back in onActivityResult, and the other fields through an EditTextDialog that
 * writes the confirmed text back into its TextView. submitJob then reads those same TextViews,
 * posts them, and on success refreshes the list screen if it is open and closes this screen.
 * Network callbacks switch to the UI thread with runOnUiThread before they touch views or show
 * toasts.
 */
package com.evtavia.mobile.activity.jober;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JoberJob;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JoberPublishActivity extends MainActivity2 implements View.OnClickListener
{
    /**
     * Request code for the name picker; onActivityResult matches it to know that the returned
     * Intent carries a "name" extra.
     */
    public final static int REQUEST_JOB_NAME = 1441; // 岗位名称
    public Context context;
    public TextView submitButton; // 提交按钮
    public TextView nameView; // 名称
    public TextView introView; // 岗位简介
    public TextView salaryView; // 薪资待遇
    public TextView demandView; // 求职要求
    public TextView otherView; // 其他说明
    public JoberJob job; // 岗位
    /**
     * Taken from the "jid" extra, with a default of 0 when the extra is absent, which means create
     * mode; a positive value enables edit mode and is sent back as "jid" on submit.
     */
    public int jobId; // 岗位ID

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initViews, because initViews looks up every view with findViewById.
        setContentView(R.layout.activity_jober_publish);
        initViews();
        // 如果传递过来的岗位ID大于0则将页面显示为修改模式
        if(jobId > 0){
            submitButton.setText("修改内推岗位");
            loadJob();
        }
    }

    /**
     * 绑定数据
     */
    public static void bindJob(JoberPublishActivity activity)
    {
        activity.fillViews();
    }

    /**
     * 提交岗位
     */
    private void submitJob()
    {
        // 检查信息是否填写完整
        if(nameView.getText().toString().equals("") ||
                introView.getText().toString().equals("") ||
                salaryView.getText().toString().equals("") ||
                demandView.getText().toString().equals(""))
        {
            ToastUtil.showMessage(context, "信息未填写完整");
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        // In edit mode the request carries the existing jid; in create mode it carries only the
        // five field values.
        if(jobId > 0){
            paramsMap.put("jid", "" + jobId);
        }
        paramsMap.put("name", nameView.getText().toString()); // 岗位名称
        paramsMap.put("description", introView.getText().toString()); // 岗位简介
        paramsMap.put("salary", salaryView.getText().toString()); // 薪资待遇
        paramsMap.put("demand", demandView.getText().toString()); // 求职要求
        paramsMap.put("other", otherView.getText().toString()); // 其他说明
        ApiClient apiClient = new ApiClient(context);
        // Both callbacks hand their work to runOnUiThread, because they show toasts and may call
        // finish.
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/jobUpdate", new ResultCallback<String>()
        {
            @Override
            public void onFailure(String code, final String message)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showMessage(context, message);
                        dismissProgress();
                    }
                });
            }
            @Override
            public void onSuccess(final String result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            final JSONObject resJson = new JSONObject(result);
                            // Only return_code 1000 counts as success; any other code shows the
                            // server's return_info and leaves the form open, so the user can edit
                            // it and submit again.
                            if(resJson.getInt("return_code") == 1000)
                            {
                                // 响应状态正常
                                ToastUtil.showMessage(context, "岗位提交完毕");
                                // A static reference to the list screen; when it is null the
                                // reload is skipped and only this screen closes.
                                if(JoberMyActivity.instance != null){
                                    JoberMyActivity.instance.loadJobList();
                                }
                                finish();
                            }else{
                                ToastUtil.showMessage(context, resJson.getString("return_info"));
                            }
                        }catch(Exception e){
                        }
                        // Runs after the try/catch on every path, so the progress state is cleared
                        // even when the response cannot be parsed.
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * 加载历史岗位数据
     */
    private void loadJob()
    {
        Map<String, String> paramsMap = new HashMap<>();
        // Only the id is sent; the response's data value is read as a string and parsed again
        // before job_info is mapped onto a new JoberJob.
        paramsMap.put("jid", "" + jobId);
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(paramsMap, "https://www.jobsite.example/API/index.php?r=jober/jobInfo", new ResultCallback<String>()
        {
            @Override
            public void onFailure(String code, final String message)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A failed load leaves the fields empty, but jobId stays positive, so a
                        // later submit still sends the jid with whatever the user enters.
                        ToastUtil.showMessage(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String result)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try{
                            JSONObject resJson = new JSONObject(result);
                            if(resJson.getInt("return_code") == 1000)
                            {
                                JSONObject data = new JSONObject(resJson.getString("data"));
                                // job is the only state shared between this callback and
                                // fillViews.
                                job = JsonUtils.parseObject(data.getString("job_info"), new JoberJob());
                                bindJob(JoberPublishActivity.this);
                            }else{
                                ToastUtil.showMessage(context, resJson.getString("return_info"));
                            }
                        }catch(Exception e){
                        }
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
        // jobId is set here, which is why onCreate checks it only after calling initViews.
        jobId = getIntent().getIntExtra("jid", 0);
        submitButton = (TextView)findViewById(R.id.btn_submit);
        nameView = (TextView)findViewById(R.id.tv_job);
        introView = (TextView)findViewById(R.id.tv_job_intro);
        salaryView = (TextView)findViewById(R.id.tv_job_salary);
        demandView = (TextView)findViewById(R.id.tv_job_demand);
        otherView = (TextView)findViewById(R.id.tv_job_other);
        // This activity is the single click listener for the button and all five rows; onClick
        // tells them apart by view id.
        submitButton.setOnClickListener(this);
        findViewById(R.id.rl_job).setOnClickListener(this);
        findViewById(R.id.rl_job_intro).setOnClickListener(this);
        findViewById(R.id.rl_job_salary).setOnClickListener(this);
        findViewById(R.id.rl_job_demand).setOnClickListener(this);
        findViewById(R.id.rl_job_other).setOnClickListener(this);
    }

    /**
     * 显示历史数据
     */
    private void fillViews()
    {
        // Replaces whatever is in the fields. Because the load is asynchronous, text typed before
        // the response arrives is overwritten.
        nameView.setText(job.getName());
        introView.setText(job.getDescription());
        salaryView.setText(job.getSalary());
        demandView.setText(job.getDemand());
        otherView.setText(job.getOther());
    }

    /**
     * 接收页面回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled returns are ignored, so the current name stays unchanged.
        if(resultCode == RESULT_OK)
        {
            switch(requestCode)
            {
                case REQUEST_JOB_NAME: // 岗位名称
                    String value = data.getStringExtra("name");
                    nameView.setText(value);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        EditTextDialog editDialog;
        switch(v.getId())
        {
            case R.id.btn_submit:
                submitJob();
                break;
            // The name comes from a separate activity rather than a dialog; its result arrives
            // later through onActivityResult under REQUEST_JOB_NAME.
            case R.id.rl_job: // 岗位名称
                startActivityForResult(new Intent(context, JoberPubNameActivity.class), REQUEST_JOB_NAME);
                break;
            case R.id.rl_job_intro: // 岗位简介
                // Each free-text row opens a five-line dialog prefilled with the current text;
                // confirming writes it back into the same TextView that submitJob reads.
                editDialog = createEditDialog("岗位说明", "描述一下这个岗位主要做哪些具体的工作", introView);
                editDialog.setInputText(introView.getText().toString());
                editDialog.setLineCount(5);
                editDialog.show();
                break;
            case R.id.rl_job_salary: // 薪资待遇
                editDialog = createEditDialog("薪资说明", "简述一下这个岗位的薪资待遇", salaryView);
                editDialog.setInputText(salaryView.getText().toString());
                editDialog.setLineCount(5);
                editDialog.show();
                break;
            case R.id.rl_job_demand: // 岗位要求
                editDialog = createEditDialog("求职要求", "简述一下此岗位对于求职者的要求，比如年龄，学历，工作经验等", demandView);
                editDialog.setInputText(demandView.getText().toString());
                editDialog.setLineCount(5);
                editDialog.show();
                break;
            case R.id.rl_job_other: // 其他说明
                editDialog = createEditDialog("其他说明", "选填项，如果有其他要补充的，在这里填写", otherView);
                editDialog.setInputText(otherView.getText().toString());
                editDialog.setLineCount(5);
                editDialog.show();
                break;
        }
    }

    /**
     * Returns a dialog that is not yet shown; the caller sets the initial text and line count and
     * then shows it. Confirm copies the entered string into targetView, and cancel leaves the view
     * untouched.
     */
    private EditTextDialog createEditDialog(String title, String content, final TextView targetView)
    {
        EditTextDialog dialog = new EditTextDialog(context, new EditTextDialog.EditTextListener()
        {
            @Override
            public void onConfirm(String string)
            {
                targetView.setText(string);
            }

            @Override
            public void onCancel()
            {
            }
        });
        dialog.setTitleText(title, View.VISIBLE);
        dialog.setContentText(content, View.VISIBLE);
        return dialog;
    }
}
