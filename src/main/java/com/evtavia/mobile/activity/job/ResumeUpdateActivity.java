/*
 * Lets the current user view and edit a job resume held on the server. onCreate calls initViews to
 * bind views and load option labels, then loadResumeInfo to fetch the stored resume, which
 * applyResumeInfo copies into the form. Each row opens a date picker, list dialog, text dialog or
 * the city screen through onClick, and the choice is written both to the row text and, for coded
 * fields, to an index or code field. A cover photo goes from the image picker through
 * onActivityResult, compression and uploadCover to the storage service, and its key becomes
 * coverUrl. submitResume checks the row texts and posts all fields, and every network callback
 * switches to the UI thread before touching views.
 */
package com.evtavia.mobile.activity.job;

import android.support.annotation.NonNull;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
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
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.bean.CpResume;
import com.evtavia.mobile.bean.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every row and the submit button, and onClick
 * dispatches by view id.
 */
public class ResumeUpdateActivity extends MainActivity2 implements
        View.OnClickListener {

    /**
     * Request code for CityChooseActivity, so that onActivityResult can tell a city result apart
     * from an image pick result.
     */
    public static final int CITY_REQUEST_CODE = 1001;

    public TextView hopeAreaView;
    
    public TextView educationView;

    public TextView experienceView;
    
    public TextView hopeSalaryView;
    
    public TextView realnameView;

    public TextView genderView;

    public TextView birthdayView;

    public TextView phoneView;

    public TextView cityNameView;

    public TextView hopeJobView;

    public ImageView coverView;

    public TextView jobStatusView;

    public TextView submitButton;

    /**
     * Labels come from string-array resources loaded in initViews, and the index fields below
     * point into these arrays offset by one.
     */
    public String[] educationOptions;

    public String[] experienceOptions;

    public String[] jobStatusOptions;

    /**
     * Experience, education and job status are 1-based: choosing list item i stores i + 1. A value
     * of 0 means nothing was chosen yet and is sent as "0" on submit.
     */
    public int experienceIndex;

    public int educationIndex;

    /**
     * The gender dialog sets 1 for male and 2 for female. A loaded resume may carry another value,
     * and applyResumeInfo shows the female label for anything but 1.
     */
    public int genderCode;

    public int jobStatusIndex;

    /**
     * Region code from the city screen or the loaded resume. It stays empty until one of those
     * sets it and is sent as loc_city_code.
     */
    public String cityCode = "";

    /**
     * Holds the storage key of the cover image, not a full address, and display goes through
     * ImageUrls.smallThumbUrl. While it is empty, submit is refused unless isFromCompany is set.
     */
    public String coverUrl = "";

    /**
     * Taken from the application object in initViews. Its uid shapes upload keys, and the birthday
     * picker also writes the chosen date into it.
     */
    public UserInfo userInfo;

    public DatePickerDialog birthdayPicker;

    public Context context;

    /**
     * Created on the first upload and reused for later ones.
     */
    public UploadManager uploader;

    /**
     * Null until loadResumeInfo gets a successful reply.
     */
    public CpResume resume;

    /**
     * Read from the "is_from_company" intent extra. When true, the cover row is hidden, the cover
     * is not required, and a successful submit closes the screen.
     */
    public boolean isFromCompany = false;

    /**
     * Fills the form from the loaded resume. With no resume, or when StringUtils.isNullOrEmpty holds for its real
     * name, the form is treated as new and only the phone is prefilled with the registration
     * number passed in. Education is stored 1-based, so a value of 1 shows educationOptions[0].
     */
    private void applyResumeInfo(String telphone) {
        if (resume == null || com.qiniu.android.utils.StringUtils.isNullOrEmpty(resume.getRealname())) {
            phoneView.setText(telphone);
            return;
        }
        // Only a non-empty cover replaces coverUrl, so a resume without one leaves coverUrl empty
        // and submit will ask for a cover.
        if (!com.qiniu.android.utils.StringUtils.isNullOrEmpty(resume.getCover_image())) {
            Glide.with(context).load(ImageUrls.smallThumbUrl(resume.getCover_image())).into(coverView);
            coverUrl = resume.getCover_image();
        }
        // 解析关键属性
        educationIndex = resume.getEducation();
        genderCode = resume.getGender();
        experienceIndex = resume.getExperience();
        cityCode = resume.getLoc_city_code();
        jobStatusIndex = resume.getJob_status();
        // 填充表单元素
        educationView.setText(educationOptions[educationIndex - 1]);
        if (genderCode == 1) {
            genderView.setText("男");
        } else {
            genderView.setText("女");
        }
        realnameView.setText(resume.getRealname());
        birthdayView.setText(resume.getBirthday());
        phoneView.setText(resume.getTelphone());
        cityNameView.setText(resume.getLoc_city_name());
        hopeJobView.setText(resume.getHope_job());
        hopeAreaView.setText(resume.getHope_area());
        hopeSalaryView.setText(resume.getHope_salary());
        // Zero means unset, so the row keeps its layout text. For example, experience 2 shows
        // experienceOptions[1].
        if (experienceIndex > 0) {
            experienceView.setText(experienceOptions[experienceIndex - 1]);
        }
        if (jobStatusIndex > 0) {
            jobStatusView.setText(jobStatusOptions[jobStatusIndex - 1]);
        }
    }

    /**
     * Posts an empty parameter map to the resume info endpoint and fills the form from the reply.
     */
    private void loadResumeInfo() {
        Map<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.jobapp.example/API/index.php?r=resume/info",
                new ResultCallback<String>() {

                    @Override
                    public void onSuccess(final String jsonData) {
                        // Views may only be touched on the UI thread, so the reply is handled
                        // inside runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any JSON or parsing error is caught and dropped, which leaves
                                // the form as it was.
                                try {
                                    JSONObject data = new JSONObject(jsonData);
                                    // 1000 is the success code, here and in submitResume. Any
                                    // other code shows return_info as a toast.
                                    if (data.getInt("return_code") == 1000) {
                                        // The payload is nested: "data" holds a JSON string whose
                                        // "resume_info" is parsed into a fresh CpResume and whose
                                        // "register_tel" seeds the phone row for a new resume.
                                        JSONObject infoObject = new JSONObject(
                                                data.getString("data"));
                                        resume = JsonUtils
                                                .parseObject(
                                                        infoObject
                                                                .getString("resume_info"),
                                                        new CpResume());
                                        applyResumeInfo(infoObject
                                                .getString("register_tel"));
                                    } else {
                                        ToastUtil.show(
                                                context,
                                                data.getString("return_info"));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String reason, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the message is shown, and the form keeps
                                // whatever it held.
                                ToastUtil.show(context, message);
                            }
                        });
                    }
                });
    }

    /**
     * Fetches an upload token for a generated key, then uploads the file under that same key.
     * Progress was shown by onActivityResult, and every end path here dismisses it.
     */
    private void uploadCover(String filePath) {
        // 存储路径按用户 uid 分目录
        final String key = "resume/" + (userInfo.getUid() % 10) + "/"
                + (userInfo.getUid() % 100) + "/resume_"
                + System.currentTimeMillis() / 1000 + ".png";
        Map<String, String> params = new HashMap<>();
        // The key goes with the token request, so the token is issued for that key. For example,
        // uid 1234 at second t gives resume/4/34/resume_t.png.
        params.put("key", key);
        ApiClient client = new ApiClient(context);
        client.getQiniuToken(params, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String jsonData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The upload manager is built on the first upload only.
                        if (uploader == null) {
                            uploader = new UploadManager();
                        }
                        // The token reply body is passed unchanged as the upload token, and the
                        // final null passes no upload options.
                        uploader.put(filePath, key, jsonData,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String responseKey,
                                            com.qiniu.android.http.ResponseInfo result,
                                            JSONObject json) {
                                        // A non-null JSON body counts as success: the key becomes
                                        // coverUrl and the thumbnail is shown. Otherwise coverUrl
                                        // keeps its previous value.
                                        if (json != null) {
                                            showCoverImage(key);
                                        } else {
                                            ToastUtil.show(context, "上传失败");
                                        }
                                        dismissProgress();
                                    }
                                }, null);
                    }
                });
            }

            @Override
            public void onFailure(String reason, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A token failure ends the upload before any file is sent.
                        ToastUtil.show(context, message);
                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Validates and sends the form. The cover is required except for company users. Real name,
     * gender, birthday, phone, education and city need non-empty text; hope job, area and salary
     * may be empty.
     */
    private void submitResume() {
        // Checks stop at the first failure, so a missing cover is reported before missing personal
        // fields.
        if (StringUtils.isEmpty(coverUrl) && (!isFromCompany)) {
            ToastUtil.show(context, "请上传封面图");
            return;
        }
        String realName = realnameView.getText().toString();
        String gender = genderView.getText().toString();
        String birthday = birthdayView.getText().toString();
        String phone = phoneView.getText().toString();
        String education = educationView.getText().toString();
        String city = cityNameView.getText().toString();
        // These checks read the shown text, not the stored codes, so the gender and education rows
        // pass once any label is showing, including one filled from a loaded resume.
        if (realName.equals("") || gender.equals("") || birthday.equals("")
                || phone.equals("") || education.equals("") || city.equals("")) {
            ToastUtil.show(context, "个人信息未填写完整");
            return;
        }
        // Gender, education, experience and job status are sent as their numeric fields,
        // everything else as row text. Empty optional rows go out as empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("cover_image", coverUrl);
        params.put("realname", realnameView.getText().toString());
        params.put("gender", genderCode + "");
        params.put("birthday", birthdayView.getText().toString());
        params.put("education", educationIndex + "");
        params.put("telphone", phoneView.getText().toString());
        params.put("loc_city_name", cityNameView.getText().toString());
        params.put("loc_city_code", cityCode);
        params.put("hope_job", hopeJobView.getText().toString());
        params.put("hope_area", hopeAreaView.getText().toString());
        params.put("hope_salary", hopeSalaryView.getText().toString());
        params.put("experience", experienceIndex + "");
        params.put("job_status", jobStatusIndex + "");
        ApiClient client = new ApiClient(context);
        // The reply is read the same way as in loadResumeInfo, with 1000 meaning success.
        client.postUrl(params, "https://www.jobapp.example/API/index.php?r=resume/update",
                new ResultCallback<String>() {

                    @Override
                    public void onSuccess(final String jsonData) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    JSONObject data = new JSONObject(jsonData);
                                    if (data.getInt("return_code") == 1000) {
                                        // Company users leave the screen after a successful
                                        // update, while others stay on the form.
                                        if (isFromCompany) {
                                            ToastUtil.show(context, "简历更新成功");
                                            finish();
                                        } else {
                                            ToastUtil.show(context, "简历更新成功");
                                        }
                                    } else {
                                        ToastUtil.show(context,
                                                data.getString("return_info"));
                                    }
                                } catch (Exception e) {
                                }
                                // This runs after the try block, so progress is dismissed even
                                // when the reply fails to parse.
                                dismissProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String reason, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, message);
                                dismissProgress();
                            }
                        });
                    }
                });
    }

    /**
     * Must run after setContentView, because it looks up views from the layout, and before
     * loadResumeInfo, whose callback uses context, the option arrays and these views.
     */
    private void initViews() {
        context = this;
        userInfo = YMApplication.getInstance().getUserInfo();
        educationOptions = getResources().getStringArray(
                R.array.array_match_education_type);
        experienceOptions = getResources().getStringArray(
                R.array.array_resume_experience);
        jobStatusOptions = getResources().getStringArray(
                R.array.array_job_status);
        // Defaults to false when the extra is absent.
        isFromCompany = getIntent().getBooleanExtra("is_from_company", false);

        // 初始化总体控件
        coverView = ((ImageView) findViewById(R.id.iv_cover));
        submitButton = ((TextView) findViewById(R.id.btn_submit));
        realnameView = ((TextView) findViewById(R.id.tv_realname));
        birthdayView = ((TextView) findViewById(R.id.tv_birthday));
        genderView = ((TextView) findViewById(R.id.tv_gender));
        educationView = ((TextView) findViewById(R.id.tv_education));
        experienceView = ((TextView) findViewById(R.id.tv_experience));
        phoneView = ((TextView) findViewById(R.id.tv_phone));
        cityNameView = ((TextView) findViewById(R.id.tv_city_name));
        hopeJobView = ((TextView) findViewById(R.id.tv_hope_job));
        hopeSalaryView = ((TextView) findViewById(R.id.tv_hope_salary));
        hopeAreaView = ((TextView) findViewById(R.id.tv_hope_area));
        jobStatusView = ((TextView) findViewById(R.id.tv_job_status));
        // 注册点击处理器
        submitButton.setOnClickListener(this);
        // Each clickable row is a container around its value view, and onClick switches on these
        // container ids.
        findViewById(R.id.rl_cover).setOnClickListener(this);
        findViewById(R.id.rl_realname).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_education).setOnClickListener(this);
        findViewById(R.id.rl_experience).setOnClickListener(this);
        findViewById(R.id.rl_phone).setOnClickListener(this);
        findViewById(R.id.rl_city).setOnClickListener(this);
        findViewById(R.id.rl_job).setOnClickListener(this);
        findViewById(R.id.rl_salary).setOnClickListener(this);
        findViewById(R.id.rl_hope_area).setOnClickListener(this);
        findViewById(R.id.rl_job_status).setOnClickListener(this);
        // Hiding the cover row also removes the only way to start an image pick.
        if (isFromCompany) {
            findViewById(R.id.rl_cover).setVisibility(View.GONE);
        }
        // 创建出生日期选择器
        birthdayPicker = new DatePickerDialog(
                context,
                AlertDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        // Picker months start at 0, hence the + 1, and parts are not zero-padded,
                        // so year 1995, month index 0, day 5 gives 1995-1-5. The picker opens on
                        // 1995 with month index 10, which is November 1.
                        String date = year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth;
                        birthdayView.setText(date);
                        // The date is written into the shared userInfo object as well as the form,
                        // even if the resume is never submitted.
                        userInfo.setBirthday(date);
                    }
                }, 1995, 10, 1);
    }

    @Override
    public void onClick(View view) {
        // Each case submits, starts a picker, or opens a dialog whose callback writes back the row
        // text and, for coded fields, the matching field.
        switch (view.getId()) {
        case R.id.btn_submit:
            submitResume();
            break;
        case R.id.rl_cover:
            pickCoverImage();
            break;
        case R.id.rl_birthday:
            birthdayPicker.show();
            break;
        case R.id.rl_gender:
            OptionDialog genderDialog = OptionDialog.showGenderDialog(
                    context, false, new DataCallback() {
                        @Override
                        public void onData(Object data) {
                            // Any value other than "male" from the dialog is treated as female,
                            // code 2.
                            if (data.toString().equals("male")) {
                                genderCode = 1;
                                genderView.setText("男");
                            } else {
                                genderCode = 2;
                                genderView.setText("女");
                            }
                        }
                    });
            genderDialog.show();
            break;
        case R.id.rl_education:
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setItems(educationOptions,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int i) {
                                    educationView.setText(educationOptions[i]);
                                    // Stores the 1-based index: tapping the third label gives i =
                                    // 2 and stores 3.
                                    educationIndex = i + 1;
                                }
                            })
                    .setNegativeButton(
                            context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                // Cancel only closes the dialog, and the previous choice stays.
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                }
                            }).create().show();
            break;
        case R.id.rl_experience:
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setItems(experienceOptions,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int i) {
                                    experienceView.setText(experienceOptions[i]);
                                    // Same 1-based rule as education, so a chosen experience is
                                    // never sent as 0.
                                    experienceIndex = i + 1;
                                }
                            })
                    .setNegativeButton(
                            context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                }
                            }).create().show();
            break;
        case R.id.rl_job_status:
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
            .setItems(jobStatusOptions,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int i) {
                            jobStatusView.setText(jobStatusOptions[i]);
                            // Same 1-based rule, and 0 remains only while no status was ever
                            // chosen.
                            jobStatusIndex = i + 1;
                        }
                    })
            .setNegativeButton(
                    context.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0,
                                int arg1) {
                        }
                    }).create().show();
            break;
        case R.id.rl_city:
            Intent cityIntent = new Intent(context, CityChooseActivity.class);
            // The chosen city comes back in onActivityResult under CITY_REQUEST_CODE.
            startActivityForResult(cityIntent, CITY_REQUEST_CODE);
            break;
        case R.id.rl_realname:
            EditTextDialog realNameDialog = new EditTextDialog(context,
                    new EditTextDialog.EditTextListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm(String inputStr) {
                            // Confirmed text is stored as typed, with no check. An empty entry
                            // empties the row, and submit will then reject the form.
                            realnameView.setText(inputStr);
                        }
                    });
            realNameDialog.setTitleText("真实姓名", View.VISIBLE);
            // Prefills the dialog with the current row text, so the user edits rather than
            // retypes.
            realNameDialog.setInputText(realnameView.getText().toString());
            realNameDialog.show();
            break;
        case R.id.rl_phone:
            EditTextDialog telNumDialog = new EditTextDialog(context,
                    new EditTextDialog.EditTextListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm(String inputStr) {
                            // Phone text is not validated beyond the non-empty check in
                            // submitResume.
                            phoneView.setText(inputStr);
                        }
                    });
            telNumDialog.setTitleText("联系手机", View.VISIBLE);
            telNumDialog.setInputText(phoneView.getText().toString());
            telNumDialog.show();
            break;
        case R.id.rl_job:
            EditTextDialog jobDialog = new EditTextDialog(context,
                    new EditTextDialog.EditTextListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm(String inputStr) {
                            hopeJobView.setText(inputStr);
                        }
                    });
            // This dialog and the salary and area dialogs add a hint line and a two-line input.
            // Their rows are optional on submit.
            jobDialog.setTitleText("期望工作", View.VISIBLE);
            jobDialog.setContentText("简单描述您期望从事什么工作，对工作有什么要求",
                    View.VISIBLE);
            jobDialog.setLineCount(2);
            jobDialog.setInputText(hopeJobView.getText().toString());
            jobDialog.show();
            break;
        case R.id.rl_salary:
            EditTextDialog salaryDialog = new EditTextDialog(context,
                    new EditTextDialog.EditTextListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm(String inputStr) {
                            hopeSalaryView.setText(inputStr);
                        }
                    });
            salaryDialog.setTitleText("期望薪资", View.VISIBLE);
            salaryDialog.setContentText("简单描述您期望的薪资范围",
                    View.VISIBLE);
            salaryDialog.setLineCount(2);
            salaryDialog.setInputText(hopeSalaryView.getText().toString());
            salaryDialog.show();
            break;
        case R.id.rl_hope_area:
            EditTextDialog workAreaDialog = new EditTextDialog(context,
                    new EditTextDialog.EditTextListener() {
                        @Override
                        public void onCancel() {
                        }
                        @Override
                        public void onConfirm(String inputStr) {
                            hopeAreaView.setText(inputStr);
                        }
                    });
            workAreaDialog.setTitleText("期望工作地域",
                    View.VISIBLE);
            workAreaDialog
                    .setContentText("简单填写期望在哪个城市或地区工作",
                            View.VISIBLE);
            workAreaDialog.setLineCount(2);
            workAreaDialog.setInputText(hopeAreaView.getText().toString());
            workAreaDialog.show();
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_update);

        // Order matters: loadResumeInfo's callback writes into the views and arrays that initViews
        // sets up.
        initViews();
        loadResumeInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or city choice changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
                // Only the first returned path is used.
                List<String> paths = data.getStringArrayListExtra("result");
                if (paths.size() > 0) {
                    // The progress shown here is dismissed by uploadCover's callbacks.
                    showProgress(getString(R.string.waiting));
                    String filePath = paths.get(0);
                    // Compression replaces the path when it succeeds, and on IOException the
                    // original file is uploaded instead.
                    try {
                        id.zelory.compressor.Compressor compressor = new id.zelory.compressor.Compressor(
                                context);
                        File file = compressor.compressToFile(new File(paths.get(0)));
                        filePath = file.getPath();
                    } catch (IOException e) {
                    }
                    uploadCover(filePath);
                }
            } else if (requestCode == CITY_REQUEST_CODE) {
                String cityName = data.getStringExtra("city_name");
                // Name and code are taken from the same result, so the shown city and the sent
                // code stay matched.
                cityCode = data.getStringExtra("city_code");
                cityNameView.setText(cityName);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1004 matches the code used by pickCoverImage. When it is granted, the pick is retried at
        // once.
        if (requestCode == 1004) {
            if (PermissionUtils.isGranted(grantResults)) {
                pickCoverImage();
            } else {
                ToastUtil.show(context, "调用拍摄功能需要授予摄像头权限");
            }
        }
    }

    /**
     * Opens the cropping picker if the camera permission is held. Otherwise it requests the
     * permission, and onRequestPermissionsResult calls back into this method once it is granted.
     */
    private void pickCoverImage() {
        if (PermissionUtils.hasCameraPermission(context)) {
            PhotoPicker.pickImageCropped(context, 1, 1, 1000, 1000);
        } else {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.CAMERA }, 1004);
        }
    }

    /**
     * Receives the storage key from a finished upload. coverUrl changes only here and in
     * applyResumeInfo.
     */
    private void showCoverImage(String imgFile) {
        Glide.with(context).load(ImageUrls.smallThumbUrl(imgFile)).into(coverView);
        coverUrl = imgFile;
    }
}
