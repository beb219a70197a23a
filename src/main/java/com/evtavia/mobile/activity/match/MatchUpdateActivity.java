/*
 * Edits the user's match profile. On creation it binds the form rows, fetches the stored entry
 * from the match/info endpoint and fills the views; on submit it checks the view text and posts it
 * to match/update. Tapping a row opens a picker or text dialog that writes the choice into a
 * TextView and, for education, height and income, also into a numeric field, and submitForm reads
 * both back. A cover photo passes through the camera picker, compression in onActivityResult, a
 * token request in uploadCover through UploadCallback, and finally UploadListener, which calls
 * applyCoverImage with the storage key. Network callbacks are posted through runOnUiThread before
 * they touch views.
 */
package com.evtavia.mobile.activity.match;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.OptionDialog;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.bean.UserInfo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchUpdateActivity extends MainActivity2 implements View.OnClickListener {

    /**
     * Set to this activity in initViews and used for toasts, dialogs, Glide and ApiClient, so it
     * must be assigned before any of those run.
     */
    public Context context;
    /**
     * Signed-in user taken from the application; its uid shapes the cover upload key in
     * uploadCover.
     */
    public UserInfo userInfo;

    public TextView submitButton;
    public ImageView coverView;
    public TextView educationView;
    public TextView heightView;
    public TextView incomeView;
    public TextView selfIntroView;
    public TextView counterIntroView;
    public TextView nicknameView;
    public TextView weixinView;
    public TextView checkReasonView;
    public TextView cityNameView;

    public UploadManager uploader;
    /**
     * Entry loaded by loadMatchInfo; it stays null if that request fails or its response cannot be
     * parsed.
     */
    public CpMatchInfo matchInfo;

    /**
     * Labels from string arrays. Position i is stored as level i+1 in educationLevel or income,
     * and showMatchInfo maps back with level-1.
     */
    public String[] educationTypes;
    public String[] incomeTypes;
    public String[] heightOptions;

    /**
     * Defaults to 0 and is sent as 0 if the user never picks an education and no entry was loaded.
     */
    public int educationLevel;
    /**
     * Empty until a city is picked or loaded; submitForm sends it as loc_city_code.
     */
    public String cityCode = "";
    /**
     * Height in centimetres and a 1-based income level. Each is set together with its view text,
     * so a non-empty view in submitForm means a value was chosen.
     */
    public int height, income;
    /**
     * Upload key of the cover, set by setCoverImage or showMatchInfo; submitForm refuses to submit
     * while it is empty and sends it as cover_image.
     */
    public String coverUrl;
    /**
     * Server flag from match/info. A value of 1 shows the nickname row, makes the nickname
     * required and adds it to the submitted form.
     */
    public int isShowNickname;

    /**
     * Request code for CityChooseActivity, matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_CITY = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_update);

        // initViews must run first because it sets context and the label arrays that the load
        // callback and showMatchInfo read.
        initViews();
        loadMatchInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // 1004 is the code that openCameraPicker passes to requestPermissions; when the permission
        // is granted, the picker is opened straight away.
        if (requestCode == 1004) {
            if (PermissionUtils.isGranted(grantResults)) {
                openCameraPicker();
            } else {
                ToastUtil.showToast(context, "调用拍摄功能需要授予摄像头权限");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each row opens an input whose result lands in a TextView, and submitForm later reads
        // that TextView as the value to send.
        switch (v.getId()) {
            case R.id.btn_submit:
                submitForm();
                break;
            case R.id.rl_city:
                Intent intent = new Intent(context, CityChooseActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CITY);
                break;

            case R.id.rl_nickname:
                // Confirmed text replaces the nickname view and cancel changes nothing. This row
                // only gets its listener in showMatchInfo, when isShowNickname is 1.
                EditTextDialog nicknameDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        nicknameView.setText(content);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                nicknameDialog.setTitleText("填写昵称", View.VISIBLE);
                nicknameDialog.show();
                break;
            case R.id.rl_education:
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                builder.setItems(educationTypes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        educationView.setText(educationTypes[which]);
                        // Stored 1-based, so picking the first item gives level 1.
                        educationLevel = which + 1;
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                break;

            case R.id.rl_height:
                AlertDialog.Builder heightBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                heightBuilder.setItems(heightOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        heightView.setText(heightOptions[which] + "cm");
                        // Example: which 25 picks "165", shows "165cm" and sets height to 165. The
                        // option strings are plain digits, so parsing them cannot fail.
                        height = Integer.valueOf(heightOptions[which]);
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                heightBuilder.create().show();
                break;

            case R.id.rl_income:
                AlertDialog.Builder incomeBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

                incomeBuilder.setItems(incomeTypes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        incomeView.setText(incomeTypes[which]);
                        // Stored 1-based, like education.
                        income = which + 1;
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                incomeBuilder.create().show();
                break;

            case R.id.rl_weixin:
                EditTextDialog weixinDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        weixinView.setText(content);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                weixinDialog.setTitleText("联系微信", View.VISIBLE);
                weixinDialog.setContentText("您的微信号，用于对方联系您", View.VISIBLE);
                // Prefilled with the current value so the user can edit it; the two intro dialogs
                // below do the same.
                weixinDialog.setInputText(weixinView.getText().toString());
                weixinDialog.show();
                break;

            case R.id.rl_self:
                EditTextDialog selfDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        selfIntroView.setText(content);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                selfDialog.setLineCount(6);
                selfDialog.setTitleText("自我介绍", View.VISIBLE);
                selfDialog.setContentText("简单介绍一下自己，比如来自哪里，做什么工作，兴趣爱好，爱情观念等", View.VISIBLE);
                selfDialog.setInputText(selfIntroView.getText().toString());
                selfDialog.show();
                break;

            case R.id.rl_counter:
                EditTextDialog counterDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
                    @Override
                    public void onConfirm(String content) {
                        counterIntroView.setText(content);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                counterDialog.setLineCount(6);
                counterDialog.setTitleText("对方期望", View.VISIBLE);
                counterDialog.setContentText("希望找到什么的对象，比如身高、年龄、学历、性格、爱好、收入、来自哪里等", View.VISIBLE);
                counterDialog.setInputText(counterIntroView.getText().toString());
                counterDialog.show();
                break;


            case R.id.rl_cover:
                // The picker opens only after the user confirms the cover requirements in this
                // dialog, through its DataCallback.
                OptionDialog.showDescriptionWithCallbackDialog(this, "头像要求", "请上传个人真实清晰全身或者半身照片，照片会进行审核，审核不过将无法进入脱单交友专区", new DataCallback() {
                    @Override
                    public void onData(Object data) {
                        startPicker(MatchUpdateActivity.this);
                    }
                }).show();
                break;
        }
    }

    /**
     * Static forwarder to the private picker method. refreshMatchInfo and applyCoverImage follow
     * the same pattern, which lets other classes such as UploadListener reach private methods.
     */
    public static void startPicker(MatchUpdateActivity activity) {
        activity.openCameraPicker();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so data is read only when the result is RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
                // Only the first path is used. An empty list skips the upload, and no progress
                // dialog is shown.
                List<String> images = data.getStringArrayListExtra("result");
                if (images.size() > 0) {
                    // The progress dialog opened here is closed later by ErrorToastTask or
                    // UploadListener, not in this method.
                    showProgress(getString(R.string.waiting));
                    String originalFilePath = images.get(0);
                    // If compression throws IOException, originalFilePath keeps the uncompressed
                    // picked file and the upload goes ahead with it.
                    try {
                        Compressor compressor = new Compressor(context);
                        File compressedFile = compressor.compressToFile(new File(images.get(0)));
                        originalFilePath = compressedFile.getPath();
                    } catch (IOException e) {
                    }
                    uploadCover(originalFilePath);
                }
            } else if (requestCode == REQUEST_CODE_CITY) {
                // Both extras come from CityChooseActivity. submitForm sends cityCode, while the
                // name is only shown in the view and sent as loc_city_name.
                String cityName = data.getStringExtra("city_name");
                cityCode = data.getStringExtra("city_code");
                cityNameView.setText(cityName);
            }
        }
    }


    /**
     * Loads shared state and resources before binding views. The nickname row is not wired here;
     * showMatchInfo wires it.
     */
    private void initViews() {
        context = this;
        userInfo = YMApplication.getInstance().getUserInfo();
        educationTypes = this.getResources().getStringArray(R.array.array_match_education_type);
        incomeTypes = this.getResources().getStringArray(R.array.array_match_income_type);
        initHeightOptions();

        submitButton = (TextView) findViewById(R.id.btn_submit);
        educationView = (TextView) findViewById(R.id.tv_education);
        heightView = (TextView) findViewById(R.id.tv_height);
        incomeView = (TextView) findViewById(R.id.tv_income);
        checkReasonView = (TextView) findViewById(R.id.tv_check_reason);
        cityNameView = (TextView) findViewById(R.id.tv_city_name);
        weixinView = (TextView) findViewById(R.id.tv_weixin);
        selfIntroView = (TextView) findViewById(R.id.tv_self);
        counterIntroView = (TextView) findViewById(R.id.tv_counter);
        coverView = (ImageView) findViewById(R.id.iv_cover);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);

        findViewById(R.id.rl_education).setOnClickListener(this);
        findViewById(R.id.rl_height).setOnClickListener(this);
        findViewById(R.id.rl_income).setOnClickListener(this);
        findViewById(R.id.rl_self).setOnClickListener(this);
        findViewById(R.id.rl_counter).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);
        findViewById(R.id.rl_cover).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void openCameraPicker() {
        // Without camera permission this requests it with code 1004, and
        // onRequestPermissionsResult calls back into this method once it is granted.
        if (PermissionUtils.hasCameraPermission(context)) {
            // 打开摄像头
            PhotoPicker.pickImageCropped(context, 1, 1, 1000, 1000);
        } else {
            // 申请摄像头权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
        }
    }

    public static void refreshMatchInfo(MatchUpdateActivity activity) {
        activity.showMatchInfo();
    }

    // Height choices from 140 cm to 200 cm
    private void initHeightOptions() {
        // 61 entries, where index 0 is "140" and index 60 is "200".
        heightOptions = new String[61];
        for (int i = 0; i < 61; ++i) {
            heightOptions[i] = String.valueOf(140 + i);
        }
    }

    /**
     * Posts an empty parameter map, and both callbacks move to the UI thread before they toast or
     * touch fields.
     */
    private void loadMatchInfo() {
        HashMap<String, String> param = new HashMap<>();

        ApiClient apiClient = new ApiClient(this.context);
        apiClient.postUrl(param, "https://www.matchapp.example/API/index.php?r=match/info", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, String message) {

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
                        try {
                            // Only return_code 1000 counts as success; any other code shows
                            // return_info as a toast.
                            JSONObject jsonObject = new JSONObject(response);
                            int returnCode = jsonObject.getInt("return_code");
                            if (returnCode == 1000) {
                                // Reading data with getString and parsing it again works whether
                                // the server sends it as a nested object or as JSON text;
                                // match_info is handled the same way.
                                String dataString = jsonObject.getString("data");
                                JSONObject data = new JSONObject(dataString);
                                String matchInfoString = data.getString("match_info");
                                matchInfo = JsonUtils.parseObject(matchInfoString, new CpMatchInfo());
                                // isShowNickname is set before refreshMatchInfo so that
                                // showMatchInfo sees the flag.
                                isShowNickname = data.getInt("is_show_nickname");
                                refreshMatchInfo(MatchUpdateActivity.this);
                            } else {
                                String tips = jsonObject.getString("return_info");
                                ToastUtil.showToast(context, tips);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
        });
    }

    /**
     * Example: uid 1234 gives the key match/info/4/34/pet_<seconds>.png. The time part is in whole
     * seconds, so two uploads by one user within the same second produce the same key.
     */
    private void uploadCover(String imagePath) {
        String fileName = "match/info/" + (userInfo.getUid() % 10) + "/" + (userInfo.getUid() % 100) + "/pet_" + System.currentTimeMillis() / 1000 + ".png";

        HashMap<String, String> param = new HashMap<>();
        param.put("key", fileName);

        ApiClient apiClient = new ApiClient(this.context);
        // The key goes into both the token request and UploadCallback, which carries it on to
        // UploadListener for applyCoverImage.
        apiClient.getQiniuToken(param, new UploadCallback(this, imagePath, fileName));
    }

    public static void applyCoverImage(MatchUpdateActivity activity, String fileName) {
        activity.setCoverImage(fileName);
    }

    private void setCoverImage(String imageUrl) {
        // Shows the small thumbnail, but stores the value passed in unchanged as coverUrl.
        Glide.with(context).load(ImageUrls.smallThumbUrl(imageUrl)).into(coverView);
        coverUrl = imageUrl;
    }


    /**
     * Checks run in this order: cover, then the two intros, income, height and city, then
     * nickname. Each failing check shows a toast and stops the submit.
     */
    private void submitForm() {
        if (StringUtils.isEmpty(coverUrl)) {
            ToastUtil.showToast(context, "请上传封面图");
            return;
        }
        if (counterIntroView.getText().toString().equals("") || selfIntroView.getText().toString().equals("")
                || incomeView.getText().toString().equals("") || heightView.getText().toString().equals("")
                || cityNameView.getText().toString().equals("")) {
            ToastUtil.showToast(context, "信息未填写完整");
            return;
        }
        if (isShowNickname == 1 && nicknameView.getText().toString().equals("")) {
            ToastUtil.showToast(context, "请填写昵称");
            return;
        }
        // Numbers are sent as strings, and the nickname is included only when its row is shown.
        HashMap<String, String> param = new HashMap<>();

        param.put("education", String.valueOf(educationLevel));
        param.put("height", String.valueOf(height));
        param.put("income", String.valueOf(income));
        param.put("self_introduce", selfIntroView.getText().toString());
        param.put("counter_introduce", counterIntroView.getText().toString());
        if (isShowNickname == 1) {
            param.put("nickname", nicknameView.getText().toString());
        }
        param.put("cover_image", coverUrl);
        param.put("loc_city_code", cityCode);
        param.put("loc_city_name", cityNameView.getText().toString());
        param.put("weixin", weixinView.getText().toString());


        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(param, "https://www.matchapp.example/API/index.php?r=match/update", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        MatchUpdateActivity.this.dismissProgress();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int returnCode = jsonObject.getInt("return_code");
                            // On success the button is locked only when the server reports status
                            // 3. The first-submit hint appears while the loaded entry's status is
                            // 0, or when no entry was loaded.
                            if (returnCode == 1000) {
                                String dataString = jsonObject.getString("data");
                                JSONObject data = new JSONObject(dataString);
                                int checkStatus = data.getInt("check_status");
                                updateCheckStatus(checkStatus);
                                if (matchInfo == null || matchInfo.getStatus() == 0) {
                                    ToastUtil.showToast(context, "提交成功，1个工作日内审核完毕，审核成功后即可进入脱单交友专区");
                                }
                            } else {
                                String tips = jsonObject.getString("return_info");
                                ToastUtil.showToast(context, tips);
                            }
                        } catch (Exception e) {
                        }
                        // Runs after either branch and after a swallowed parse error, so any
                        // progress dialog is closed once a response arrives.
                        MatchUpdateActivity.this.dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Only status 3 changes the button, turning it into a grey, non-clickable label. Nothing here
     * makes it clickable again, so other statuses leave the button as it was.
     */
    public void updateCheckStatus(int checkStatus) {
        if (checkStatus == 3) {
            submitButton.setText("信息审核中");
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(com.evtavia.mobile.R.drawable.btn_full_grey);
        }
    }

    /**
     * Fills the form from matchInfo, which is dereferenced right after the nickname block and so
     * must already be set.
     */
    private void showMatchInfo() {
        if (isShowNickname == 1) {
            findViewById(R.id.view_nickname).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_nickname).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_nickname).setOnClickListener(this);
        }
        // When StringUtils.isNullOrEmpty holds for the stored cover, this returns before any other field is filled.
        if (com.qiniu.android.utils.StringUtils.isNullOrEmpty(matchInfo.getCover_image())) {
            return;
        }
        // Copying the stored cover into coverUrl lets a resubmit pass the cover check without a
        // new upload.
        Glide.with(context).load(ImageUrls.smallThumbUrl(matchInfo.getCover_image())).into(coverView);
        coverUrl = matchInfo.getCover_image();


        educationLevel = matchInfo.getEducation();
        height = matchInfo.getHeight();
        income = matchInfo.getIncome();

        // Stored levels are 1-based, so level 1 shows educationTypes[0].
        educationView.setText(educationTypes[educationLevel - 1]);
        heightView.setText(height + "cm");
        incomeView.setText(incomeTypes[income - 1]);
        selfIntroView.setText(matchInfo.getSelf_introduce());
        counterIntroView.setText(matchInfo.getCounter_introduce());
        weixinView.setText(matchInfo.getWeixin());

        // Status 2 also shows the server's check reason in its own view.
        if (matchInfo.getCheck_status() == 2) {
            checkReasonView.setText("信息审核失败：" + matchInfo.getCheck_reason());
            checkReasonView.setVisibility(View.VISIBLE);
        }
        cityNameView.setText(matchInfo.getLoc_city_name());
        // Taking the stored code means a resubmit without picking a city again sends the same
        // city.
        cityCode = matchInfo.getLoc_city_code();

        // Called last, after all fields are filled, so an entry with status 3 is shown in full
        // with the button locked.
        updateCheckStatus(matchInfo.getCheck_status());
    }
}
