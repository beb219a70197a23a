/*
 * Screen for creating or editing a complaint: it collects recipient company, phone, WeChat, title,
 * content and photos, then posts them to a create endpoint. onCreate runs initViews, which reads
 * complain_id from the intent, wires the click handlers and builds the photo grid.
 * loadComplainDetail then prefills the form when that id is non-zero. Adding a photo passes
 * permission checks, then the picker, then onActivityResult and uploadPhotos, which compresses
 * each file on its own thread. uploadToServer then fetches a token and stores the file with the
 * Qiniu UploadManager. photoList is shared by the grid adapter, the uploads and submitComplain,
 * and an empty string in it marks the add tile.
 */
package com.evtavia.mobile.activity.complain;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PhotoGridAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpComplain;
import com.evtavia.mobile.bean.NodeFile;
import com.evtavia.mobile.bean.UserInfo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Desc: 创建投诉页面
 */
public class ComplainCreateActivity extends MainActivity2 implements View.OnClickListener
{
    /**
     * Request code for ComplainEtContentActivity; onActivityResult reads the edited text back
     * under this code.
     */
    public static final int REQUEST_EDIT_CONTENT = 1001;

    public static final int MODE_CREATE = 0;

    public static final int MODE_EDIT = 1;

    /**
     * Request code for the storage permission; the camera permission uses the literal 1004 in
     * requestPhotoSource and onRequestPermissionsResult.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 1002;

    public static final int ACTION_PICK_PHOTO = 1;

    /**
     * Set to this activity in initViews and used for toasts, dialogs and API clients, so it must
     * be assigned before any of them run.
     */
    public Context context;

    /**
     * Zero means a new complaint and skips loading details; a positive value is sent as
     * complain_id on submit.
     */
    public int complainId;

    /**
     * Set to 1 once a pick result containing photos arrives.
     */
    public int hasPickedPhotos = 0;

    /**
     * Remembered so a permission callback can resume the same request after the user grants
     * access.
     */
    public int photoRequestSource = ACTION_PICK_PHOTO;

    public UserInfo userInfo;

    /**
     * Paths from the latest pick; its size is the number of upload completions the batch waits
     * for.
     */
    public List<String> selectedPhotos = new ArrayList<>();  // 本地图片

    /**
     * Gets one entry per finished upload attempt, whether or not it succeeded, so it works as the
     * batch completion counter.
     */
    public List<String> uploadedPhotos = new ArrayList<>();  // 已上传

    /**
     * The same list object backs photoAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    public List<String> photoList = new ArrayList<>();  // 空字符串为添加图片的占位

    public PhotoGridAdapter.PhotoActionListener photoGridListener;

    public PhotoGridAdapter photoAdapter;

    /**
     * Created lazily on the first successful token response and reused for later uploads.
     */
    public UploadManager uploader;

    /**
     * Shown for the whole batch; dismissed on a token failure or when the completion count matches
     * selectedPhotos.
     */
    public ProgressDialog uploadDialog = null;

    public LinearLayout backLayout;

    public TextView toCompanyView;
    public TextView toPhoneView;
    public TextView toWeixinView;
    public TextView titleView;
    public TextView contentView;
    public TextView publishButton;
    public GridView photoGridView;

    /**
     * Built once in confirmExit and reused on later back presses.
     */
    public ConfirmDialog exitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_create);
        initViews();
        loadComplainDetail();
    }

    private void loadComplainDetail()
    {
        // A new complaint has nothing to load, so no request is made.
        if (complainId == 0 ) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("complain_id", complainId + "");
        ApiClient client = new ApiClient(this);
        String url = "https://www.complain-service.example/API/index.php?r=complain/detail";
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String message) {
                // Network results are posted to the UI thread before they touch views or show
                // toasts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // A return_code of 1000 means success. Any other code shows
                            // return_info as a toast. Parse failures also show a short toast.
                            if (object.getInt("return_code") == 1000) {
                                // The data field holds a JSON string, so it is parsed a second
                                // time before complain_info and pic_list are read.
                                JSONObject json = new JSONObject(object.getString("data"));
                                CpComplain complain = JsonUtils.parseObject(json.getString("complain_info"), new CpComplain());
                                List<NodeFile> picList = JsonUtils.parseList(json.getString("pic_list"), new NodeFile());
                                // Fills the text views and appends the returned file URLs to the
                                // grid list.
                                fillComplainForm(complain, picList);
                            } else {
                                String message = object.getString("return_info");
                                ToastUtil.showToast(context, message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据解析失败");
                            return;
                        }

                    }
                });
            }
        });
    }

    private void initViews()
    {
        context = this;
        AppSettings.init(context);
        // initParams
        Intent intent = getIntent();
        // A missing extra defaults to 0, which puts the screen in create mode.
        complainId = intent.getIntExtra("complain_id", 0);
        userInfo = YMApplication.getInstance().getUserInfo();
        // 图片列表
        photoGridView = (GridView) findViewById(R.id.photo_gridview);
        // 表单
        toCompanyView = (TextView) findViewById(R.id.tv_to_company);
        toWeixinView = (TextView) findViewById(R.id.tv_to_weixin);
        toPhoneView = (TextView) findViewById(R.id.tv_to_phone);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);
        // 提交按钮
        publishButton = (TextView) findViewById(R.id.btn_publish);
        // Publish and back share the touch listener from ToastUtil for press feedback, alongside
        // the click handling in onClick.
        publishButton.setOnTouchListener(ToastUtil.touchListener);
        publishButton.setOnClickListener(this);
        // 返回按钮
        backLayout = (LinearLayout) findViewById(R.id.wrap_back);
        backLayout.setOnTouchListener(ToastUtil.touchListener);
        backLayout.setOnClickListener(this);
        // Tapping a form row opens its editor; onClick tells the rows apart by view id.
        findViewById(R.id.rl_to_company).setOnClickListener(this);
        findViewById(R.id.rl_to_phone).setOnClickListener(this);
        findViewById(R.id.rl_to_weixin).setOnClickListener(this);
        findViewById(R.id.rl_title).setOnClickListener(this);
        findViewById(R.id.rl_content).setOnClickListener(this);
        // 图片列表
        initPhotoGrid();
    }

    private void initPhotoGrid()
    {
        // The adapter reports add-tile taps and delete taps through this listener, passing the
        // grid position for deletes.
        photoGridListener = new PhotoGridAdapter.PhotoActionListener()
        {
            @Override
            public void onAddClick()
            {
                requestPhotoAdd(ACTION_PICK_PHOTO);
            }

            @Override
            public void onDeleteClick(int position)
            {
                requestPhotoRemove(position);
            }
        };
        // The adapter receives the field list itself, not a copy, so later edits to photoList show
        // up after a notify.
        photoAdapter = new PhotoGridAdapter(context, photoList, photoGridListener);
        // Runs before setAdapter so the empty grid already contains the add tile when it is first
        // drawn.
        refreshPhotoGrid();  // 加上占位图并刷新
        photoGridView.setAdapter(photoAdapter);
    }

    private void openPhotoPicker()
    {
        // The picker is limited to the slots left out of 8. For example, with 3 uploaded photos
        // restNum is 5.
        int restNum = 8 - countSelectedPhotos();
        PhotoPicker.pickImageFixedSize(false, true, true, context, restNum);
    }

    private void refreshPhotoGrid()
    {
        // 先清空占位图
        for (int i = photoList.size() - 1; i > -1; i--) {
            String value = photoList.get(i);
            if (value.equals("")) {
                photoList.remove(i);
            }
        }
        // 再添加占位图
        int count = photoList.size();
        // The add tile is shown only while there are fewer than 8 real entries. With 8 or more, no
        // placeholder is added.
        if (count < 8) {
            addEmptyPhotoSlot();
        }

        // Notifies the adapter once, after the list has its final shape.
        photoAdapter.notifyDataSetChanged();
    }

    private void requestPhotoAdd(int source)
    {
        requestPhotoSource(source);
    }

    private void requestPhotoRemove(int position)
    {
        removePhoto(position);
    }

    private void removePhoto(int position)
    {
        // Position comes from the adapter and indexes photoList directly, placeholder included.
        photoList.remove(position);
        // 先清空占位图
        for (int i = photoList.size() - 1; i > -1; i--) {
            String value = photoList.get(i);
            if (value.equals("")) {
                photoList.remove(i);
            }
        }
        // 再添加占位图
        int count = photoList.size();
        // After a removal, the placeholder comes back when fewer than 8 entries remain. For
        // example, going from 8 to 7 photos restores the add tile.
        if (count < 8) {
            addEmptyPhotoSlot();
        }

        photoAdapter.notifyDataSetChanged();
    }

    private void requestPhotoSource(int source)
    {
        photoRequestSource = source;
        // 检查相机与存储空间权限
        if (!PermissionUtils.hasCameraPermission(context)) {  // 开启相机权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, 1004);
            return;
        }
        if (!PermissionUtils.hasStoragePermission(context)) {  // 开启存储权限
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
            return;
        }

        // Only the pick source opens the picker; any other source value stops here.
        if (photoRequestSource == ACTION_PICK_PHOTO) {
            openPhotoPicker();
        }
    }

    /**
     * The empty string is the marker that refreshPhotoGrid, countSelectedPhotos and submitComplain
     * treat as the add tile.
     */
    private void addEmptyPhotoSlot()
    {
        String value = "";
        photoList.add(value);
    }

    private void submitComplain()
    {
        String title = titleView.getText().toString();
        String content = contentView.getText().toString();
        HashMap<String, String> params = new HashMap<>();
        // complain_id is sent only for an existing complaint; for a new one the key is left out.
        if (complainId > 0) {
            params.put("complain_id", complainId + "");
        }
        params.put("content", content);
        params.put("title", title);
        params.put("to_company", toCompanyView.getText().toString());
        params.put("to_weixin", toWeixinView.getText().toString());
        params.put("to_number", toPhoneView.getText().toString());
        // Joins the non-empty entries with commas, skipping placeholders. For example,
        // ["k1","k2",""] gives "k1,k2". A list holding only the placeholder sends images as an
        // empty string.
        if (photoList.size() > 0) {
            String images = "";
            for (int i = 0; i < photoList.size(); i++) {
                if ( ! photoList.get(i).equals("") ) {
                    if (images.equals("")) {
                        images = photoList.get(i);
                    } else {
                        images += ( "," + photoList.get(i) );
                    }
                }
            }
            params.put("images", images);
        }
        ApiClient client = new ApiClient(this);
        String url = "https://www.complain-service.example/API/index.php?r=complain/create";
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject object;
                        try {
                            object = new JSONObject(response);
                            // On success the server returns the new id as cid, and the screen
                            // switches to ComplainDetailActivity for it and closes itself.
                            if (object.getInt("return_code") == 1000) {
                                JSONObject json = new JSONObject(object.getString("data"));
                                int cid = json.getInt("cid");
                                startActivity(new Intent(context, ComplainDetailActivity.class)
                                        .putExtra("complain_id", cid));
                                finish();
                            } else {
                                String message = object.getString("return_info");
                                ToastUtil.showToast(context, message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "数据解析失败");
                            return;
                        }

                    }
                });
            }
        });
    }

    private void uploadPhotos()
    {
        // The dialog is shown before any thread starts and stays up until uploadToServer dismisses
        // it.
        uploadDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        uploadDialog.setMessage("图片上传中，请稍后...");
        uploadDialog.show();
        for (int i = 0; i < selectedPhotos.size(); i++) {
            String path = selectedPhotos.get(i);
            // Empty paths are skipped and get no upload thread.
            if (path.equals("")) {
                continue;
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final String localPath = selectedPhotos.get(i);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String compressedPath = localPath;
                    // Compression runs off the UI thread; if it throws IOException, compressedPath
                    // keeps the original file path and that file is uploaded instead.
                    try {
                        Compressor compressor = new Compressor(context);
                        File compressedFile = compressor.compressToFile(new File(localPath));
                        compressedPath = compressedFile.getPath();
                    } catch (IOException e) {
                    }
                    uploadToServer(compressedPath);
                }
            }).start();
        }
    }

    private void uploadToServer(final String compressedPath)
    {
        // A fresh token is requested for every file, with an empty parameter map.
        HashMap<String, String> params = new HashMap<String, String>();
        ApiClient apiClient = new ApiClient(context);
        apiClient.getQiniuToken(params, new ResultCallback<String>()
        {
            @Override
            public void onFailure(String errorCode, final String message)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A token failure closes the progress dialog at once, even if other files
                        // in the batch are still in flight.
                        uploadDialog.dismiss();
                        ToastUtil.showToast(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String token)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (uploader == null) {
                            uploader = new UploadManager();
                        }
                        Random random = new Random();
                        // A random suffix in 0 to 9999 is added next to the millisecond timestamp,
                        // making name collisions within one millisecond less likely.
                        int randomNum = random.nextInt(10000);
                        // The extension is the text after the last dot. For example,
                        // "/sdcard/a.b.jpg" splits into three parts and yields "jpg", giving a
                        // name like "<millis>_42.jpg".
                        String[] segs = compressedPath.split("\\.");
                        String fileName = System.currentTimeMillis() + "_" + randomNum +
                                "." + segs[segs.length - 1];
                        // The key is grouped by integer divisions of the uid. For example, uid
                        // 123456 gives "complain/upload/12/1234/" followed by the file name.
                        final String fullName = "complain/upload/" + userInfo.getUid() / 10000 + "/"
                                + userInfo.getUid() / 100 + "/" + fileName;
                        uploader.put(compressedPath, fullName, token, new UpCompletionHandler()
                        {
                            @Override
                            public void complete(String s, com.qiniu.android.http.ResponseInfo result, JSONObject jsonObject)
                            {
                                // Counted before the result check, so failed uploads still move
                                // the batch toward completion.
                                uploadedPhotos.add(fullName);
                                if (result != null && result.isOK()) {
                                    // Only successful uploads add their storage key to the grid
                                    // list, and that key is what submitComplain later sends.
                                    photoList.add(fullName);
                                } else {
                                    ToastUtil.showToast(context, "图片上传失败");
                                }
                                // When every pick has reported back, refreshPhotoGrid moves the
                                // placeholder to the end and drops it once 8 or more photos are
                                // present.
                                if (uploadedPhotos.size() == selectedPhotos.size()) {  // 全部上传成功后，刷新相册
                                    uploadDialog.dismiss();
                                    refreshPhotoGrid();
                                }
                            }
                        }, null);
                    }
                });
            }
        });
    }

    private int countSelectedPhotos()
    {
        // Counts real photos by skipping empty-string placeholders, so the add tile never uses up
        // a slot.
        int count = 0;
        for (int i = 0; i < photoList.size(); i++) {
            if ( ! photoList.get(i).equals("") ) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns early, so data is not read in that case.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
            // This local list shadows the field: it holds the picked file paths, not the grid
            // entries.
            List<String> photoList = data.getStringArrayListExtra("result");
            if (photoList.size() > 0) {
                // Clearing both lists resets the completion counter, so a new batch waits only for
                // its own uploads.
                selectedPhotos.clear();
                uploadedPhotos.clear();
                selectedPhotos.addAll(photoList);
                hasPickedPhotos = 1;
                uploadPhotos();
            }
        } else if (requestCode == REQUEST_EDIT_CONTENT) {
            // The text comes back from ComplainEtContentActivity under the "content" extra and
            // replaces the current text.
            String intro = data.getStringExtra("content");
            contentView.setText(intro);
        }
    }

    private void confirmExit()
    {
        // Stops a second dialog from opening while one is already showing.
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        // A size below 2 means the grid holds at most the placeholder. With that, and with empty
        // content and title, the screen closes without asking.
        if (photoList.size() < 2 &&
                contentView.getText().toString().equals("") &&
                        titleView.getText().toString().equals("") ) {
            finish();
            return;
        }
        // Both buttons are wired here; only onOk closes the screen, and onCancel leaves it open.
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onOk()
                {
                    finish();
                }

                @Override
                public void onCancel()
                {
                }
            });
            exitDialog.setTitleText("确定退出发布页面？", View.VISIBLE);
            exitDialog.setContent("", View.GONE);
        }
        exitDialog.show();
    }

    private void fillComplainForm(CpComplain complain, List<NodeFile> picList)
    {
        toCompanyView.setText(complain.getTo_company());
        titleView.setText(complain.getTitle());
        toWeixinView.setText(complain.getTo_weixin());
        toPhoneView.setText(complain.getTo_number());
        contentView.setText(complain.getContent());

        // A null or empty picture list leaves the grid untouched.
        if (picList != null && picList.size() > 0) {
            for (int i = 0; i < picList.size(); i++) {
                photoList.add(picList.get(i).getFile_url());
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.wrap_back:
                confirmExit();
                break;
            case R.id.btn_publish:
                // Content is required; the title may be empty but is rejected when longer than 16
                // characters.
                if (contentView.getText().toString().equals("")) {
                    ToastUtil.showToast(context, "请填写内容~");
                    return;
                }
                if (titleView.getText().toString().length() > 16) {
                    ToastUtil.showToast(context, "标题不能超过16个字");
                    return;
                }
                submitComplain();
                break;
            case R.id.rl_to_company:
                // Each row editor opens prefilled with the current text and writes back only when
                // the user confirms; cancel keeps the old value.
                EditTextDialog editCompanyDlg = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String msg) {
                        toCompanyView.setText(msg);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editCompanyDlg.setInputText(toCompanyView.getText().toString());
                editCompanyDlg.setTitleText("公司名称", View.VISIBLE);
                editCompanyDlg.setContentText("请填写公司准确全称，支持多个公司名称，中间用空格作为间隔", View.VISIBLE);
                editCompanyDlg.setInputLines(3);
                editCompanyDlg.show();
                break;
            case R.id.rl_to_phone:
                EditTextDialog editPhoneDlg = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String msg) {
                        toPhoneView.setText(msg);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editPhoneDlg.setInputText(toPhoneView.getText().toString());
                editPhoneDlg.setTitleText("手机号码", View.VISIBLE);
                editPhoneDlg.setContentText("请填写电话号码，支持多个号码，中间用空格作为间隔", View.VISIBLE);
                editPhoneDlg.setInputLines(3);
                editPhoneDlg.show();
                break;
            case R.id.rl_to_weixin:
                EditTextDialog editWxDlg = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String msg) {
                        toWeixinView.setText(msg);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editWxDlg.setInputText(toWeixinView.getText().toString());
                editWxDlg.setTitleText("微信号", View.VISIBLE);
                editWxDlg.setContentText("请填写微信号，支持多个微信号，中间用空格作为间隔", View.VISIBLE);
                editWxDlg.setInputLines(3);
                editWxDlg.show();
                break;
            case R.id.rl_title:
                EditTextDialog editTitleDlg = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String msg) {
                        titleView.setText(msg);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                editTitleDlg.setInputText(titleView.getText().toString());
                editTitleDlg.setTitleText("曝光标题", View.VISIBLE);
                editTitleDlg.setContentText("用一句话曝光被骗情况，不超过50个字", View.VISIBLE);
                editTitleDlg.setInputLines(3);
                editTitleDlg.show();
                break;
            case R.id.rl_content:
                // Content is edited in a separate screen, and onActivityResult receives the result
                // under REQUEST_EDIT_CONTENT.
                Intent intent = new Intent(context, ComplainEtContentActivity.class);
                intent.putExtra("content", contentView.getText().toString());
                startActivityForResult(intent, REQUEST_EDIT_CONTENT);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is routed to confirmExit instead of the superclass handler, so an unsaved form asks
        // before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:  // 存储权限回调
                // If the user denies, a toast is shown and the photo request ends. If they grant,
                // requestPhotoSource runs again and checks the next permission.
                if (!PermissionUtils.isGranted(grantResults)) {
                    ToastUtil.showToast(context, "需要授予存储权限");
                    return;
                }
                requestPhotoSource(photoRequestSource);  // 重新请求
                break;
            // This case matches the literal request code used for the camera in
            // requestPhotoSource.
            case 1004:  // 相机权限回调
                if (!PermissionUtils.isGranted(grantResults)) {
                    ToastUtil.showToast(context, "需要授予摄像机权限");
                    return;
                }
                requestPhotoSource(photoRequestSource);  // 重新请求
                break;
        }
    }
}
