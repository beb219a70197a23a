/*
 * Shows the step-by-step answers of one task result and lets the user edit text answers, replace
 * image answers, delete answers and submit the result for review. The task id and result id come
 * from the launching intent and are sent with each request. The adapter's listener writes the
 * chosen step's sid into stepId before an edit or delete, and the request built later reads it
 * from there. Each successful response (return_code 1000) that carries a detail_list replaces the
 * contents of steps in place and refreshes the adapter. Image answers travel through pickImage,
 * onActivityResult (compression), uploadImage (token request), the Qiniu upload, and finally
 * updateResultItem with the stored key as content.
 */
package com.evtavia.mobile.activity.task;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.TaskStepAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTaskStep;
import com.evtavia.mobile.view.ExpandableHeightListView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements OnClickListener only to handle the submit button registered in initViews.
 */
public class TaskResultActivity  extends MainActivity2 implements View.OnClickListener {

    /**
     * Set to this in initViews; the anonymous callbacks and the static upload classes use it for
     * ApiClient and toasts.
     */
    public Context context;
    /**
     * Both ids fall back to 0 when the intent lacks the extra, and 0 is then sent to the server as
     * "0".
     */
    public int taskId;
    public int resultId;
    /**
     * Shared state: the adapter listener writes it before startStepEdit or deleteResultItem, and
     * updateResultItem and deleteResultItem read it when building params; an image upload reads
     * whatever value it holds when the upload completes.
     */
    public int stepId;
    /**
     * Created lazily by UploadTask on the first upload and reused for later uploads while this
     * activity lives.
     */
    public UploadManager uploader;
    public TaskStepAdapter stepAdapter;
    /**
     * The same list instance is handed to the adapter, so responses clear and refill it rather
     * than reassigning it.
     */
    public List<CpTaskStep> steps=new ArrayList<>();

    public ExpandableHeightListView resultList;
    public PullToRefreshScrollView refreshView;
    public TextView failReasonView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before fetchResultInfo, because it sets context and the views that
        // the response callback touches.
        setContentView(R.layout.activity_task_result);


        initViews();
        fetchResultInfo();
    }

    private void initViews() {

        context=this;
        taskId=getIntent().getIntExtra("tid",0);
        resultId=getIntent().getIntExtra("result_id",0);

        failReasonView=findViewById(R.id.tv_fail_reason);
        refreshView=findViewById(R.id.scroll_wrap);
        // Only the pull-down gesture triggers a refresh.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Re-runs the same fetch; the response callback calls onRefreshComplete to stop
                // the indicator.
                fetchResultInfo();
            }
        });

        resultList=findViewById(R.id.lv_detail);
        // Each listener first records the step's sid in stepId; onAnswerEdit opens the editor
        // pre-filled with the current answer, while onInput opens it empty.
        stepAdapter=new TaskStepAdapter(TaskResultActivity.this,steps, new TaskStepAdapter.StepActionListener() {
            @Override
            public void onAnswerEdit(CpTaskStep step) {
                stepId=step.getSid();
                startStepEdit(step,false);
            }

            @Override
            public void onInput(CpTaskStep step) {
                stepId=step.getSid();
                startStepEdit(step,true);
            }

            @Override
            public void onAnswerDelete(CpTaskStep step) {
                stepId=step.getSid();
                // The delete request is sent at once, with no confirmation step.
                deleteResultItem();
            }
        });

        resultList.setExpanded(true);
        resultList.setAdapter(stepAdapter);

        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Loads the fail reason and the step list for taskId and resultId; it is used both on creation
     * and on pull-to-refresh.
     */
    private void fetchResultInfo(){

        HashMap<String,String> params=new HashMap<>();
        params.put("tid",taskId+"");
        params.put("result_id",resultId+"");

        ApiClient client=new ApiClient(context);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/resultInfo", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            // 1000 is the success code for every endpoint in this class; any other
                            // code shows the server's return_info.
                            if (object.getInt("return_code")== 1000){
                                JSONObject dataObj=new JSONObject(object.getString("data"));
                                String failReason=dataObj.getString("fail_reason");
                                // The view is made visible only for a non-empty reason. An
                                // empty reason hides it.
                                if (!StringUtils.isEmpty(failReason)){
                                    failReasonView.setVisibility(View.VISIBLE);
                                    failReasonView.setText(failReason);
                                }else{
                                    failReasonView.setText("");
                                    failReasonView.setVisibility(View.GONE);
                                }
                                // The new CpTaskStep instance acts as the element prototype for
                                // JsonUtils.parseList.
                                List<CpTaskStep> stepList= JsonUtils.parseList(dataObj.getString("detail_list"),new CpTaskStep());

                                // A null parse result leaves the previously shown steps untouched.
                                if (stepList!=null){
                                    steps.clear();
                                    steps.addAll(stepList);
                                    stepAdapter.notifyDataSetChanged();
                                }

                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }catch (Exception e){}
                        // Reached after success, an error code or a caught parse exception, so the
                        // pull-to-refresh indicator is stopped in each of those cases.
                        refreshView.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                        // The network-failure path must also end the refresh, or the indicator
                        // would keep spinning.
                        refreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Sends the whole result for review; on success it closes the screen rather than reloading.
     */
    private void submitTask(){
        HashMap<String,String> params=new HashMap<>();
        params.put("tid",taskId+"");
        params.put("result_id",resultId+"");

        ApiClient client=new ApiClient(context);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/submit", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            if (object.getInt("return_code")== 1000){

                                ToastUtil.show(context,"提交成功，等待审核");
                                // Tells the calling activity that the submission was accepted
                                // before this screen closes.
                                setResult(Activity.RESULT_OK);
                                finish();

                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }catch (Exception e){}
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                    }
                });
            }
        });
    }

    /**
     * content is either the text typed in the dialog or, for image steps, the storage key returned
     * by the upload; the step is taken from stepId.
     */
    private void updateResultItem(final String content){

        // Every completion path below calls dismissProgress to close this indicator.
        showLoading();

        HashMap<String,String> params=new HashMap<>();
        params.put("content",content);
        params.put("tid",taskId+"");
        params.put("sid",stepId+"");
        // The same request shape is used for text and image answers, so the server tells them
        // apart only through the step it looks up by sid.
        params.put("result_id",resultId+"");

        ApiClient client=new ApiClient(context);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/resultItemUpdate", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            if (object.getInt("return_code")== 1000){

                                JSONObject dataObj=new JSONObject(object.getString("data"));
                                List<CpTaskStep> stepList= JsonUtils.parseList(dataObj.getString("detail_list"),new CpTaskStep());

                                if (stepList!=null){
                                    steps.clear();
                                    steps.addAll(stepList);
                                    stepAdapter.notifyDataSetChanged();
                                }

                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }catch (Exception e){}
                        // Runs after success, an error code or a parse exception, so the loading
                        // state never outlives the response.
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Removes the answer of the step in stepId and shows the refreshed step list returned by the
     * server.
     */
    private void deleteResultItem(){

        showLoading();

        HashMap<String,String> params=new HashMap<>();
        params.put("tid",taskId+"");
        params.put("sid",stepId+"");
        params.put("result_id",resultId+"");

        ApiClient client=new ApiClient(context);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/resultItemDelete", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            if (object.getInt("return_code")== 1000){

                                JSONObject dataObj=new JSONObject(object.getString("data"));
                                List<CpTaskStep> stepList= JsonUtils.parseList(dataObj.getString("detail_list"),new CpTaskStep());

                                if (stepList!=null){
                                    steps.clear();
                                    steps.addAll(stepList);
                                    stepAdapter.notifyDataSetChanged();
                                }

                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }catch (Exception e){}
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskResultActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Request code 1004 is matched in onRequestPermissionsResult, which calls this method again
     * once permission is granted.
     */
    private void pickImage(){
        if(PermissionUtils.hasCameraPermission(context)){
            PhotoPicker.pickSingleImage(false, context);
        }else {
            ActivityCompat.requestPermissions(TaskResultActivity.this, new String[]{Manifest.permission.CAMERA}, 1004);
        }
    }

    /**
     * Input type 1 opens an eight-line text dialog, and any other type goes to the image picker;
     * clearInput true leaves the dialog empty instead of showing the existing answer.
     */
    private void startStepEdit(CpTaskStep step,boolean clearInput){

        if (step.getInput_type()==1){

            EditTextDialog dialog=new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                @Override
                public void onConfirm(String text) {

                    // Confirmation sends the text for the step that stepId held when the dialog
                    // was opened, unless another step was chosen in the meantime.
                    updateResultItem(text);
                }

                @Override
                public void onCancel() {

                }
            });

            if (!clearInput){
                dialog.setInputText(step.getInput_content());
            }
            dialog.setLineCount(8);
            dialog.show();

        }else{

            pickImage();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
                ArrayList<String> inList=data.getStringArrayListExtra("result");
                // Only the first selected path is used.
                if(inList.size()>0){

                    // This progress stays open across the token request and upload; it is
                    // dismissed on upload failure, or by updateResultItem after success.
                    showProgress(getString(R.string.waiting));

                    String filePath=inList.get(0);

                    // filePath starts as the original path, so if compression throws IOException
                    // the uncompressed file is uploaded.
                    try{
                        Compressor compressor=new Compressor(context);
                        File originFile=new File(inList.get(0));
                        File compressedFile=compressor.compressToFile(originFile);
                        filePath=compressedFile.getPath();
                    }catch (IOException ex){

                    }

                    uploadImage(filePath);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // Only request code 1004 from pickImage is handled here.
        if(requestCode==1004){

            if(PermissionUtils.isGranted(grantResults)){
                // Calling pickImage again now takes the picker branch, since permission was just
                // granted.
                pickImage();
            }else{
                ToastUtil.show(context,"调用拍摄功能需要授予摄像头权限");
            }
        }
    }

    private void uploadImage(String filePath){

        // Storage key is bucketed by the task id
        final String imgKey="task/result/"+taskId %10+"/"+taskId %100+"/task_"+System.currentTimeMillis()/1000+".png";

        HashMap<String,String> params=new HashMap<>();
        params.put("key",imgKey);

        ApiClient client=new ApiClient(context);
        // The callback carries the file path and key forward, so the token response can start the
        // upload without any activity fields.
        client.getQiniuToken(params, new UploadCallback(TaskResultActivity.this,filePath,imgKey));

    }



    @Override
    public void onClick(View view) {

        int id=view.getId();
        if (id==R.id.btn_submit){
            submitTask();
        }
    }

    /**
     * Static nested class holding an explicit activity reference; it turns the token response into
     * an upload on the UI thread.
     */
    private static class UploadCallback implements ResultCallback<String> {
        private final TaskResultActivity activity;
        private final String filePath;
        private final String key;

        public UploadCallback(TaskResultActivity activity,String filePath,String key) {
            this.activity=activity;
            this.filePath=filePath;
            this.key=key;
        }

        @Override
        public void onSuccess(String result) {

            // The response string is passed on as the upload token.
            activity.runOnUiThread(new UploadTask(this,result));
        }

        @Override
        public void onFailure(String errorCode, String errorMessage) {
            // Failure of the token request ends the flow here, closing the progress opened in
            // onActivityResult.
            activity.runOnUiThread(new UploadFailureTask(this,errorMessage));
        }

        private static class UploadTask implements Runnable {
            private final UploadCallback callback;
            private final String token;

            public UploadTask(UploadCallback callback,String token) {
                this.callback=callback;
                this.token=token;
            }

            @Override
            public void run() {

                if (callback.activity.uploader==null){
                    callback.activity.uploader=new UploadManager();
                }

                // Uploads the file under the precomputed key; the final null means no extra upload
                // options.
                callback.activity.uploader.put(callback.filePath, callback.key, token, new UploadResultListener(this), null);

            }

            /**
             * Receives the Qiniu completion and, on success, saves the stored key as the step's
             * answer.
             */
            private static class UploadResultListener implements UpCompletionHandler {

                private final UploadTask task;

                public UploadResultListener(UploadTask task) {
                    this.task=task;
                }

                @Override
                public void complete(String key, com.qiniu.android.http.ResponseInfo info, JSONObject result) {

                    // A non-null response body counts as success, and the key reported by the
                    // uploader is saved as the answer content for the current stepId.
                    if(result!=null){

                        task.callback.activity.updateResultItem(key);

                    }else{
                        // On upload failure no result update is made, so the progress has to be
                        // dismissed here.
                        ToastUtil.show(task.callback.activity.context,"上传失败");
                        task.callback.activity.dismissProgress();
                    }

                }

            }
        }

        /**
         * Shows the token request's error message and dismisses the progress.
         */
        private static class UploadFailureTask implements Runnable {
            private final UploadCallback callback;
            private final String message;

            public UploadFailureTask(UploadCallback callback, String message) {
                this.callback=callback;
                this.message=message;
            }

            @Override
            public void run() {

                ToastUtil.show(callback.activity.context,message);
                callback.activity.dismissProgress();
            }
        }
    }
}
