/*
 * Lets a user view, add or replace the photo attachments that supplement a product, then submit
 * them to the mall API. Loading fetches product info and any existing attachment list into the
 * shared attachments list that backs the photo grid, where an empty-string entry is the add-button
 * placeholder. Picking photos first secures camera and then storage permission. Each picked file
 * gets a Qiniu token and is uploaded under a generated key, moving through pendingPaths and
 * uploadedPaths until the batch resolves, when the remote keys are merged into attachments.
 * Submitting joins the non-empty keys with commas and hands the saved attachment back through
 * AppState.
 */
package com.evtavia.mobile.activity.mall;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PhotoGridAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.state.AppState;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UpCompletionHandler;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ProductAttachment;
import com.evtavia.mobile.bean.ProductParam;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 *  补充 附件 素材
 */
public class ProductAttachActivity extends MainActivity2 implements View.OnClickListener {

    /**
     * Both submit and the placeholder logic compare against this: submit demands exactly this many
     * photos, and a placeholder is shown only while fewer are held.
     */
    public int maxCount = 1; //最多上传几张
    /**
     * Local file paths of the current upload batch; a file whose token request or upload fails is
     * removed, so the list shrinks toward the count of successes.
     */
    public List<String> pendingPaths = new ArrayList<String>();//需要上传图片的数组
    /**
     * Remote keys of files uploaded in the current batch, moved into attachments and cleared once
     * its size matches pendingPaths.
     */
    public List<String> uploadedPaths = new ArrayList<String>();//已上传图片数组
    public List<String> attachments = new ArrayList<String>(); //全部图片数组（空字符串为添加按钮占位）
    public ProgressDialog progressDialog = null;
    /**
     * Created lazily by the first upload and reused for later ones.
     */
    public UploadManager uploader;


    public ExpandGridView photoGridView;
    public PhotoGridAdapter photoAdapter;
    public PhotoGridAdapter.PhotoActionListener photoListener;

    public TextView publishButton;
    public int productId;
    /**
     * Zero means a new attachment set; a positive id makes the load fetch, and the submit update,
     * that existing set.
     */
    public int attachId;
    /**
     * False puts the screen in view-only mode: no submit button, no placeholder and no delete
     * buttons.
     */
    public boolean isEdit = true;

    //数据
    public ProductParam productParam; //产品信息
    public ProductAttachment productAttachment; //补充素材详情
    public Context context;
    public UserInfo userInfo; //个人信息

    public PullToRefreshScrollView scrollWrap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_attach);
        initViews();
        // initViews has already called finish when the intent carried no pid, so nothing else is
        // set up.
        if (productId == 0) {
            return;
        }
        loadAttachInfo();
        initPhotoGrid();
        // Runs before any data arrives, so a new set starts with just the add placeholder and a
        // 0/maxCount label.
        refreshUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume; upload key generation reads the uid from this field.
        userInfo = YMApplication.getInstance().getUserInfo();
    }

    private void initViews() {
        context = this;
        // pid is required, is_edit defaults to true and attach_id defaults to 0, meaning a new
        // set.
        productId = getIntent().getIntExtra("pid", 0);
        isEdit = getIntent().getBooleanExtra("is_edit", true);
        attachId = getIntent().getIntExtra("attach_id", 0);
        if (productId == 0) {
            finish();
            return;
        }
        publishButton = (TextView) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(this);
        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // Only pull-down is enabled, so the empty pull-up handler is not reached; pulling down
        // reloads from the server.
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadAttachInfo();
            }
        });

    }

    /**
     * Posts pid and attach_id. On return_code 1000 it stores product_param, parses the attachment
     * when attachId is positive, and rebuilds attachments from its comma-separated string, so
     * "a.jpg,b.jpg" becomes two entries. A non-1000 code only shows return_info; a parse error
     * shows a toast and still refreshes. Both success branches then stop the loading dialog and
     * the refresh spinner.
     */
    private void loadAttachInfo() {
        showLoading();
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("pid", productId + "");
        params.put("attach_id", attachId + "");
        new ApiClient(context).postUrl(params, "https://www.mall.example/API/index.php?r=product/attachInfo", new ResultCallback<String>(){
            @Override
            public void onFailure(String code, final String msg) {
                ProductAttachActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                        dismissProgress();
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
            @Override
            public void onSuccess(final String response) {
                ProductAttachActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            org.json.JSONObject jsonBean = new org.json.JSONObject(response);
                            int return_code = jsonBean.getInt("return_code");
                            if (return_code == 1000) {
                                org.json.JSONObject json_data = new org.json.JSONObject(jsonBean.getString("data"));

                                productParam = JsonUtils.parseObject(json_data.getString("product_param"), new ProductParam());
                                if (attachId > 0) {
                                    productAttachment = JsonUtils.parseObject(json_data.getString("attachment"), new ProductAttachment());
                                }

                                // Cleared even for a new set, so a successful reload drops photos
                                // uploaded but not yet submitted.
                                attachments.clear();
                                if(attachId > 0 && productAttachment != null){//如果是更新，传入
                                    // An empty attachment string splits into one empty entry,
                                    // which refreshUi then strips as if it were a placeholder.
                                    String[] a = productAttachment.getAttachment().split(",");
                                    if(a.length > 0){
                                        for (int i = 0; i < a.length; i++){
                                            attachments.add(a[i]);
                                        }
                                    }
                                }


                                refreshUi();


                            } else {
                                String return_info = jsonBean.getString("return_info");
                                ToastUtil.show(context, return_info);
                            }
                        } catch (Exception ex) {
                            ToastUtil.show(context, "数据解析失败");
                            refreshUi();
                        }
                        dismissProgress();
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Builds the three-column grid over attachments; the add cell triggers pickPhoto and a delete
     * tap removes that position. Delete buttons show only in edit mode.
     */
    private void initPhotoGrid() {
        photoListener = new PhotoGridAdapter.PhotoActionListener() {
            @Override
            public void onAddClick() {
                pickPhoto();
            }
            @Override
            public void onDeleteClick(int position) {
                removeAttachment(position);
            }
        };
        photoAdapter = new PhotoGridAdapter(context, attachments, photoListener);
        photoAdapter.setColumns(3);
        photoAdapter.setShowDelete(isEdit);

        photoGridView = (ExpandGridView) findViewById(R.id.photo_gridview);
        photoGridView.setAdapter(photoAdapter);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_publish) {
            submit();
        }
    }

    /**
     * Sends only when exactly maxCount photos are held. The request carries the comma-joined
     * non-empty entries, pid, the count and, when editing, attach_id; with keys a and b the
     * attachment param is "a,b".
     */
    private void submit() {
        if (countSelected() != maxCount) {
            ToastUtil.show(context, "上传照片数量小于" + maxCount + "张，请继续添加");
            return;
        }
        final HashMap<String, String> params = new HashMap<String, String>();

        // Placeholders are skipped while joining, so no empty item enters the list.
        if (attachments.size() > 0) {
            String path = "";
            for (int i = 0; i < attachments.size(); i++) {
                if (!attachments.get(i).equals(""))
                    if (path.equals("")) {
                        path = attachments.get(i);
                    } else {
                        path += ("," + attachments.get(i));
                    }
            }
            params.put("attachment", path);
        }
        params.put("pid", productId + "");
        params.put("count", countSelected() + "");
        if (attachId != 0) {
            params.put("attach_id", attachId + "");
        }

        new ApiClient(context).postUrl(params, "https://www.mall.example/API/index.php?r=product/attachUpdate", new ResultCallback<String>() {

            @Override
            public void onFailure(String code, final String msg) {
                ProductAttachActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                ProductAttachActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            org.json.JSONObject jsonBean = new org.json.JSONObject(response);
                            int return_code = jsonBean.getInt("return_code");
                            if (return_code == 1000) {
                                org.json.JSONObject json_data = new org.json.JSONObject(jsonBean.getString("data"));
                                ProductAttachment attachment = JsonUtils.parseObject(json_data.getString("attachment"), new ProductAttachment());
                                if(attachId != 0){ //如果是编辑状态，只提示
                                    ToastUtil.show(context, "素材修改成功");
                                }
                                // The saved attachment goes back to the caller through AppState
                                // along with RESULT_OK; a new set closes without a toast.
                                AppState.selectedAttachment = attachment;
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                String return_info = jsonBean.getString("return_info");
                                ToastUtil.show(context, return_info);
                            }
                        } catch (Exception ex) {
                            ToastUtil.show(context, "提交失败，请重试");
                        }
                    }
                });
            }
        });
    }

    /**
     * Brings the button label and placeholder in line with attachments. With maxCount 1, an empty
     * list gives the label 确定（0/1) and one placeholder; after an upload merge of ["", key] the
     * placeholder is removed, leaving [key] and the label 1/1.
     */
    private void refreshUi() {
        if (!isEdit) {//浏览及确认状态
            publishButton.setVisibility(View.GONE);
        } else {//添加
            publishButton.setText("确定（" + countSelected() + "/" + maxCount + ")");
        }
        // Drops placeholder entries before at most one is re-added below.
        for(int i = 0; i < attachments.size(); i++){
            if (attachments.get(i).equals("")) {
                attachments.remove(i);
            }
        }
        if(attachments.size() < maxCount && isEdit){
            addPlaceholder();
        }
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the tapped entry, clears placeholders by walking backward so removals do not shift
     * unvisited indices, re-adds one placeholder if below maxCount and updates the label. With
     * maxCount 1, [key] at position 0 becomes [] and then [""], label 0/1.
     */
    private void removeAttachment(int position) {
        attachments.remove(position);
        for(int i = attachments.size() -1; i > -1; i--){
            if (attachments.get(i).equals("")) {
                attachments.remove(i);
            }
        }
        if(attachments.size() < maxCount){
            addPlaceholder();
        }
        publishButton.setText("确定（" + countSelected() + "/" + maxCount + ")");
        photoAdapter.notifyDataSetChanged();
    }

    private void addPlaceholder() {
        attachments.add("");
    }

    /**
     * Counts real photos and ignores placeholders; the label, the submit check and pickPhoto's
     * remaining slots all rely on it.
     */
    private int countSelected() {
        int count = 0;
        for (int i = 0; i < attachments.size(); i++) {
            if (!attachments.get(i).equals("")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shows a progress dialog that stays up until the batch resolves, then starts one thread per
     * pending path, each requesting a token through uploadFile.
     */
    private void uploadPending() {
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("图片上传中，请稍后...");
        progressDialog.show();

        for (int i = 0; i < pendingPaths.size(); i++) {
            final  String path = pendingPaths.get(i);
            // upload in a thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile(path);
                }
            }).start();
        }
    }

    /**
     * Checks camera before storage permission; each grant returns here through
     * onRequestPermissionsResult, so the next check runs until both are held. The picker is
     * limited to the remaining slots, so maxCount 1 with none held allows one image.
     */
    private void pickPhoto() {
        if (maxCount - countSelected() == 0) {
            ToastUtil.show(context, "已经上传最高数量");
            return;
        }
        //检测权限 调用相机或相册
        if (PermissionUtils.hasCameraPermission(context)) {
            if(PermissionUtils.hasStoragePermission(context)){
                //已经拥有权限，直接调用相机或相册
                PhotoPicker.pickImageFixedSize(false, true, true, context, maxCount - countSelected());

            }else{
                //申请权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            }
        } else {
            //申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are queued and the batch upload begins; an empty result list starts
        // nothing.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
            ArrayList<String> imagePaths = data.getStringArrayListExtra("result");
            if (imagePaths.size() > 0) {
                pendingPaths.addAll(imagePaths);
                uploadPending();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Codes match those sent in pickPhoto: 1002 for storage, 1004 for camera. A grant
        // re-enters pickPhoto to continue the permission chain.
        switch (requestCode) {
            case 1002:
                //权限返回
                if (PermissionUtils.isGranted(grantResults)) {
                    //已经提供存储权限，调用拍照方法
                    pickPhoto();
                } else {
                    //没有存储权限，提示
                    ToastUtil.show(context, "调用拍照需要授予存储权限");
                }
                break;
            case 1004:
                //权限返回
                if (PermissionUtils.isGranted(grantResults)) {
                    //已经提供拍照权限，调用拍照方法
                    pickPhoto();
                } else {
                    //没有拍照权限，提示
                    ToastUtil.show(context, "调用拍照需要授予摄像机权限");
                }
                break;
        }
    }

    /**
     * Token callback for one local file. Success schedules the upload on the UI thread, and
     * failure shows the message and drops the file from the batch.
     */
    private static class ImageUploadCallback implements ResultCallback<String> {
        /**
         * Activity that owns the batch lists; the callbacks change its fields directly.
         */
        final ProductAttachActivity activity;
        /**
         * Local file this token is for; on failure this value is removed from pendingPaths.
         */
        final String imagePath;

        ImageUploadCallback(ProductAttachActivity activity, String imagePath) {
            this.activity = activity;
            this.imagePath = imagePath;
        }

        @Override
        public void onFailure(String code, String msg) {
            // Switches to the UI thread before showing the toast and changing the batch lists.
            activity.runOnUiThread(new ToastRunnable(this, msg));
        }

        @Override
        public void onSuccess(String token) {
            activity.runOnUiThread(new UploadRunnable(this, token));
        }

        private static class ToastRunnable implements Runnable {
            private final ImageUploadCallback callback;
            private final String message;

            ToastRunnable(ImageUploadCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void run() {
                ToastUtil.show(callback.activity.context, message);
                ProductAttachActivity atc = callback.activity;
                // Dropping the file shrinks pendingPaths so the batch can still finish. With three
                // picked and one token failing, pending becomes 2 and the batch completes once two
                // keys are in uploadedPaths.
                atc.pendingPaths.remove(callback.imagePath);
                // If this was the last unresolved file, merges the keys, resets the batch and
                // closes the dialog, the same steps the upload listener takes.
                if (atc.uploadedPaths.size() == atc.pendingPaths.size()) {
                    atc.attachments.addAll(atc.uploadedPaths);
                    atc.uploadedPaths.clear();
                    atc.pendingPaths.clear();
                    atc.progressDialog.dismiss();
                    atc.refreshUi();
                }
            }
        }

        private static class UploadRunnable implements Runnable {
            private final ImageUploadCallback callback;
            private final String token;

            UploadRunnable(ImageUploadCallback callback, String token) {
                this.callback = callback;
                this.token = token;
            }

            @Override
            public void run() {
                ProductAttachActivity activity = callback.activity;
                // One upload manager per activity, shared by all files of every batch.
                if (activity.uploader == null) {
                    activity.uploader = new UploadManager();
                }
                //生成文件名
                Random random = new Random();
                // The key name is the current millis, an underscore, a random 0–9999 number and
                // the source path's text after its last dot, e.g. <millis>_42.jpg.
                int randomNumber = random.nextInt(10000);
                final String filePath = callback.imagePath;
                String[] segs = filePath.split("\\.");
                String imageName = System.currentTimeMillis() + "_" + randomNumber + "." + segs[segs.length - 1];
                // Keys are bucketed by uid: with uid 1234567 the prefix is
                // product/attachment/123/12345/. This needs userInfo from onResume to be non-null.
                final String imagePath = "product/attachment/" + (callback.activity.userInfo.getUid() / 10000) + "/" + (callback.activity.userInfo.getUid() / 100) + "/" + imageName;

                // No upload options are passed; the listener receives the generated key so a
                // success can record it.
                activity.uploader.put(filePath, imagePath, token, new UploadResultListener(this, imagePath), null);
            }

            /**
             * Handles one file's upload outcome and runs the same batch completion check as
             * ToastRunnable.
             */
            private static class UploadResultListener implements UpCompletionHandler {
                final UploadRunnable uploadRunnable;
                final String imagePath;

                UploadResultListener(UploadRunnable uploadRunnable, String imagePath) {
                    this.uploadRunnable = uploadRunnable;
                    this.imagePath = imagePath;
                }

                @Override
                public void complete(String key, ResponseInfo result, JSONObject response) {
                    boolean allDone = false;
                    // Records the remote key of a successful upload, not the local path, so
                    // attachments ends up holding server paths.
                    if (result != null && result.isOK()) {
                        uploadRunnable.callback.activity.uploadedPaths.add(imagePath);
                    } else {
                        // A failed upload is dropped from the batch by its local path, keeping the
                        // uploaded-versus-pending comparison in step.
                        uploadRunnable.callback.activity.pendingPaths.remove(uploadRunnable.callback.imagePath);
                        ToastUtil.show(uploadRunnable.callback.activity.context, "图片上传失败");
                    }
                    // Equal sizes mean every file still pending has produced a key.
                    if (uploadRunnable.callback.activity.uploadedPaths.size() == uploadRunnable.callback.activity.pendingPaths.size()) {
                        allDone = true;
                    }
                    if (allDone) {
                        ProductAttachActivity atc = uploadRunnable.callback.activity;
                        // Keys are appended after any placeholder; refreshUi strips the
                        // placeholder and adds a new one only if still below maxCount.
                        atc.attachments.addAll(atc.uploadedPaths);
                        atc.uploadedPaths.clear();
                        atc.pendingPaths.clear();
                        atc.progressDialog.dismiss();
                        atc.refreshUi();
                    }
                }
            }
        }
    }

    /**
     * Called on a worker thread from uploadPending; asks the API for a Qiniu upload token with
     * empty params and passes the result to an ImageUploadCallback bound to this file.
     */
    private void uploadFile(String filePath) {
        final HashMap<String, String> params = new HashMap<String, String>();
        new ApiClient(context).getQiniuToken(params, new ImageUploadCallback(this, filePath));
    }


}
