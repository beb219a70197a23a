/*
 * Collects a new user's registration profile (avatar, gender, nickname, company and an optional
 * city), sends it to the server, then moves on to the screen chosen by the launching intent.
 * onCreate binds the views and fetches stored registration data to prefill the nickname. Tapping
 * the avatar checks camera and storage permissions, opens the picker, compresses the image, gets
 * an upload token for a key built from the user id, uploads it, and keeps that key in avatarUrl.
 * Dialog and chooser callbacks fill gender, the text views and the city fields, and
 * submitRegistration reads them back. A successful submit replaces the application's user info and
 * dispatches by regType.
 */
package com.evtavia.mobile.activity.auth;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.state.AppConfig;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.OptionDialog;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.match.MatchIndexActivity;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RegInfoActivity extends MainActivity2 implements View.OnClickListener {

    public RelativeLayout genderLayout;
    public RelativeLayout nicknameLayout;

    /**
     * Snapshot of the application's user, taken in initViews; uploadAvatar uses its uid for the
     * storage key and dispatchNextStep case 5 opens its profile. submitRegistration stores the
     * parsed user in the application, not in this field.
     */
    public UserInfo userInfo;

    public CircleImageView avatarView;
    /**
     * Created in initViews with the uploading message, then replaced by a fresh dialog in
     * onActivityResult before each upload; the token and upload callbacks dismiss it.
     */
    public ProgressDialog progressDialog;
    public String tempPath;
    public Button submitButton;
    /**
     * Created on the first successful token response and reused for later uploads.
     */
    public UploadManager uploader;
    /**
     * Local path handed to the uploader: the compressed copy, or the picked original if
     * compression failed.
     */
    public String avatarFilePath;
    public Context context;
    /**
     * 0 means no choice yet and blocks submit; the gender dialog sets 1 for "male" and 2 for
     * anything else, and the value is sent as its decimal string.
     */
    public int gender = 0;
    public TextView nicknameText;
    public TextView genderText;
    /**
     * Both city fields stay empty until the city chooser returns; submitRegistration sends them
     * only when cityCode is non-empty.
     */
    public String cityName = "";
    public String cityCode = "";
    public TextView cityNameText;
    public RelativeLayout companyLayout;
    public TextView companyText;
    public RelativeLayout cityLayout;
    public View cityView;
    public View companyView;
    public static final int REQUEST_CITY = 1001;
    /**
     * Read from the "type" extra with a default of 0; dispatchNextStep opens a screen only for 1,
     * 2, 3 and 5.
     */
    public int regType;
    /**
     * Holds the storage key, not a full URL, once an upload completes; while empty, submit is
     * refused.
     */
    public String avatarUrl = "";
    public String params;

    /**
     * Routes permission answers by request code. Codes 1002 (storage) and 1004 (camera) both
     * re-enter requestAvatarPick, which checks both permissions again: with neither held, a tap
     * asks for camera, the grant re-enters and asks for storage, and that grant opens the picker.
     * A denial only shows a toast; a denied location request does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1002:
                if (PermissionUtils.isGranted(grantResults)) {
                    requestAvatarPick();
                } else {
                    ToastUtil.showToast(context, "调用拍照需要授予存储权限");
                }
                break;
            case 1003:
                if (PermissionUtils.isGranted(grantResults)) {
                    checkLocationPermission();
                }
                break;

            case 1004:
                if (PermissionUtils.isGranted(grantResults)) {
                    requestAvatarPick();
                } else {
                    ToastUtil.showToast(context, "调用拍照需要授予摄像机权限");
                }
                break;
        }
    }

    /**
     * Starts locating if coarse location is already held; otherwise asks with code 1003, whose
     * grant comes back here through onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (PermissionUtils.hasLocationPermission(this)) {
            startLocating();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                    1003);
        }
    }

    private void startLocating() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the window is built with
        // it.
        setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_info);
        // initViews must run before loadRegInfo, since its callbacks use context and nicknameText.
        initViews();
        loadRegInfo();
    }

    private void initViews() {
        // Set first because the dialog built below and every later callback use this field.
        context = this;
        AppSettings.init(this);
        regType = getIntent().getIntExtra("type",0);
        params = getIntent().getStringExtra("params");

        genderLayout = (RelativeLayout) findViewById(R.id.rl_gender);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        companyLayout = (RelativeLayout) findViewById(R.id.rl_company);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        cityNameText = (TextView) findViewById(R.id.tv_city_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        companyText = (TextView) findViewById(R.id.tv_company);
        cityView = (View) findViewById(R.id.view_city);
        companyView = (View) findViewById(R.id.view_company);
        userInfo = YMApplication.getInstance().getUserInfo();
        tempPath = Environment.getExternalStorageDirectory() + File.separator + "xj_";
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        submitButton = (Button) findViewById(R.id.btn_submit);
        genderLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);

        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage(getString(R.string.avatar_uploading));
    }

    /**
     * Camera is checked before storage, and the picker opens only when both are held; each missing
     * permission is requested on its own code so the answer re-enters here.
     */
    private void requestAvatarPick() {
        if (PermissionUtils.hasCameraPermission(context)) {
            if (PermissionUtils.hasStoragePermission(context)) {
                PhotoPicker.pickSingleImage(true, context);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        1002);
            }
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.CAMERA"},
                    1004);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or chooser is ignored, so the avatar and city keep their earlier
        // values.
        if (resultCode == RESULT_OK) {

            if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
                // The picker returns its selection as a string list under "result"; only the first
                // path is used.
                List<String> paths = data.getStringArrayListExtra("result");
                if (paths.size() > 0) {
                    try {
                        File newFile = new Compressor(this)
                                .compressToFile(new File(paths.get(0)));
                        avatarFilePath = newFile.getPath();
                    } catch (IOException e) {
                        avatarFilePath = paths.get(0);
                    }
                    // A new dialog with the waiting message replaces the one built in initViews
                    // and stays up until the upload callbacks dismiss it.
                    progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
                    progressDialog.setMessage(getString(R.string.waiting));
                    progressDialog.show();
                    uploadAvatar();
                }
            } else if(requestCode == REQUEST_CITY){
                // Updates the shown name and the fields that submitRegistration sends.
                cityName = data.getStringExtra("city_name");
                cityCode = data.getStringExtra("city_code");
                cityNameText.setText(cityName);
            }
        }
    }

    private void uploadAvatar() {
        // The key groups avatars by user id: the uid divided by 100000 and by 1000 forms two
        // directory levels, then a seconds timestamp names the file. With an integral uid of
        // 12345678 at second 1700000000 the key is avatar/123/12345/avatar_1700000000.png.
        final String file_key = "avatar/"
                + userInfo.getUid() / 100000 + "/"
                + userInfo.getUid() / 1000 + "/"
                + "avatar_"
                + System.currentTimeMillis() / 1000 + ".png";
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("key", file_key);
        ApiClient apiClient = new ApiClient(context);
        // The token is requested for this exact key, and the same key is passed to put below. Both
        // outcomes hop to the UI thread through runOnUiThread because they touch the dialog and
        // toasts.
        apiClient.getQiniuToken(postParams, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      progressDialog.dismiss();
                                      ToastUtil.showToast(context, message);
                                  }
                              }
                );
            }

            @Override
            public void onSuccess(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (uploader == null) {
                            uploader = new UploadManager();
                        }
                        // result is the upload token for file_key
                        uploader.put(avatarFilePath,
                                file_key,
                                result,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String s, com.qiniu.android.http.ResponseInfo uploadResult, JSONObject jsonObject) {
                                        // A non-null response object counts as success; only then
                                        // does avatarUrl get the key, so a failed upload leaves
                                        // submit blocked.
                                        if (jsonObject != null) {
                                            avatarUrl = file_key;
                                            // Records the upload time in whole seconds in shared
                                            // app state.
                                            AppConfig.lastUploadTime =
                                                    (int) (System.currentTimeMillis() / 1000);
                                            Handler handler = new Handler();
                                            // The thumbnail is loaded one second later; any
                                            // exception from Glide is swallowed so a failed load
                                            // cannot crash the screen.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Glide.with(context)
                                                                .load(ImageUrls.thumbUrl(
                                                                        avatarUrl))
                                                                .into(avatarView);
                                                    } catch (Exception e) {
                                                        return;
                                                    }
                                                }
                                            }, 1000);
                                            ToastUtil.showToast(context, R.string.avatar_upload_success);
                                        } else {
                                            ToastUtil.showToast(context, R.string.avatar_upload_failure);
                                        }
                                        // Runs on both branches so the dialog never stays up after
                                        // an upload ends.
                                        progressDialog.dismiss();
                                    }
                                },
                                null);
                    }
                });
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {

        // Each row opens its own dialog or chooser; their callbacks only write fields and text
        // views, which submitRegistration reads later.
        switch (view.getId()) {
            case R.id.avatar:
                requestAvatarPick();
                break;

            case R.id.rl_gender:
                OptionDialog.showGenderDialog(context, false, new DataCallback() {
                    @Override
                    public void onData(Object data) {
                        if (data.toString().equals("male")) {
                            gender = 1;
                            genderText.setText("男生");
                        } else {
                            gender = 2;
                            genderText.setText("女生");
                        }
                    }
                }).show();
                break;

            case R.id.rl_nickname:
                // The confirmed text goes straight into nicknameText, which is the only place the
                // nickname is kept until submit reads it back.
                EditTextDialog nicknameDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        nicknameText.setText(text);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                nicknameDialog.setTitleText("填写昵称", 0);
                nicknameDialog.setLineCount(1);
                nicknameDialog.show();
                break;

            case R.id.rl_company:
                // Same pattern as the nickname: companyText stores the value that
                // submitRegistration sends.
                EditTextDialog companyDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String text) {
                        companyText.setText(text);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                companyDialog.setTitleText("工作说明", 0);
                companyDialog.setContentText(getString(R.string.company_hint), 0);
                companyDialog.show();
                break;

            case R.id.rl_city:
                // The chooser's answer comes back in onActivityResult under REQUEST_CITY.
                startActivityForResult(new Intent(context, CityChooseActivity.class), REQUEST_CITY);
                break;

            case R.id.btn_submit:

                submitRegistration();
                break;
        }
    }

    /**
     * Posts an empty request for stored registration data. Only return_code 1000 is acted on: data
     * holds a JSON string that is parsed again, and a non-empty nickname prefills the nickname
     * row. Other codes are ignored silently.
     */
    private void loadRegInfo() {
        HashMap<String, String> postParams = new HashMap<>();

        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(postParams, "https://api.example/API/index.php?r=userInfo/regInfo", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      ToastUtil.showToast(context, message);
                                  }
                              }
                );
            }

            @Override
            public void onSuccess(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jObj = new JSONObject(result);
                            int return_code = jObj.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObj = new JSONObject(jObj.getString("data"));
                                // getString throws if any of these four keys is missing, which
                                // lands in the catch and shows the failure toast.
                                String nickname = dataObj.getString("nickname");
                                String company_name = dataObj.getString("company_name");
                                String city_code = dataObj.getString("city_code");
                                String city_name = dataObj.getString("city_name");

                                if (!nickname.equals("")) {
                                    nicknameText.setText(nickname);
                                }
                            }

                        } catch (Exception e) {
                            ToastUtil.showToast(context, "信息更新失败，请重试");
                        }

                    }
                });

            }
        });
    }

    /**
     * Checks run in a fixed order (avatar, gender, nickname, company), and the first failure shows
     * a toast and returns without a request. Texts are not trimmed, so a nickname of only spaces
     * passes.
     */
    public void submitRegistration() {
        final String nickname = nicknameText.getText().toString();
        final String company = companyText.getText().toString();
        if (avatarUrl == "") {
            ToastUtil.showToast(context, R.string.please_upload_avatar);
            return;
        }
        if(gender == 0){
            ToastUtil.showToast(context, "请选择性别");
            return;
        }
        if (nickname.equals("")) {
            ToastUtil.showToast(context, R.string.nickname_not_empty);
            return;
        }

        if (company.equals("")) {
            ToastUtil.showToast(context, "请填写工作公司");
            return;
        }

        // All four fields are sent as strings; gender 1 becomes "1".
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("nickname", nickname);
        postParams.put("company", company);
        postParams.put("avatar_url", avatarUrl);
        postParams.put("gender", String.valueOf(gender));
        // A city picked in the chooser goes with the form; without one the stored city stays.
        if (!cityCode.equals("")) {
            postParams.put("city_name", cityName);
            postParams.put("city_code", cityCode);
        }

        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(postParams, "https://api.example/API/index.php?r=userInfo/regUpdate", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      ToastUtil.showToast(context, message);
                                  }
                              }
                );
            }

            @Override
            public void onSuccess(final String result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jObj = new JSONObject(result);
                            int return_code = jObj.getInt("return_code");
                            // On 1000, data is a JSON string whose user_info entry is parsed into
                            // a new UserInfo; a null parse result shows a retry toast and keeps
                            // the screen open.
                            if (return_code == 1000) {
                                JSONObject dataObject = new JSONObject(jObj.getString("data"));
                                UserInfo userInfo = JsonUtils.parseObject(dataObject.getString("user_info"), new UserInfo());
                                if (userInfo != null)
                                {
                                    // The user is stored before dispatching, and finish runs after
                                    // the next screen is started so this form leaves the back
                                    // stack.
                                    YMApplication.getInstance().setUserInfo(userInfo);
                                    openNextPage(RegInfoActivity.this);
                                    finish();
                                } else {
                                    ToastUtil.showToast(context, "提交失败，请重试");
                                }

                            } else {
                                // Any other code shows the server's return_info text.
                                ToastUtil.showToast(context, jObj.getString("return_info"));
                            }

                        } catch (Exception e) {
                            ToastUtil.showToast(context, "信息更新失败，请重试");
                        }

                    }
                });

            }
        });
    }

    /**
     * Static entry point that forwards to the instance's dispatchNextStep.
     */
    public static void openNextPage(RegInfoActivity activity) {

        activity.dispatchNextStep();
    }

    private void dispatchNextStep() {

        // Type 1 opens the match index, 2 opens the forum publisher directly, 3 opens it through
        // Navigator, and 5 opens the profile of the uid held in the userInfo field. Any other
        // type, including the default 0, starts nothing, and the caller still finishes this
        // activity.
        switch (regType) {
            case 1: {
                startActivity(new Intent(RegInfoActivity.this, MatchIndexActivity.class));
                break;
            }
            case 2: {
                startActivity(new Intent(context, ForumPublishActivity.class));
                break;
            }
            case 3:
                Navigator.openForumPublish(context);
                break;
            case 5:
                Navigator.openProfile(context, userInfo.getUid());
                break;
            default:
        }
    }

}
