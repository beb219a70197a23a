/*
 * Lets the user edit their profile. Every change is kept in the userInfo object taken from
 * YMApplication until Save posts it. Each row opens an editor: a text dialog, the gender dialog, a
 * date picker, or a district chooser started for a result. The chosen value is written to both the
 * row's TextView and userInfo. The avatar flow is pickAvatar (storage, then camera permission),
 * then onActivityResult, which stores avatarPath and calls uploadAvatar; AvatarUploadCallback and
 * its tasks continue the upload by reading this activity's public fields. saveProfile sends all
 * fields and, on success, stores the returned user and finishes with RESULT_OK.
 */
package com.evtavia.mobile.activity.my;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiService;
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
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 更新个人资料
 */
public class ProfileUpdateActivity extends MainActivity2 implements View.OnClickListener {
	/**
	 * Request code for the district chooser, matched in onActivityResult.
	 */
	public static final int REQUEST_CHOOSE_CITY = 1001;
	public Context context;
	public UserInfo userInfo;
	public DatePickerDialog birthPicker;
	public TextView saveButton, nicknameView, genderView, signatureView, cityView, birthView, companyView;
	public RelativeLayout nicknameRow, genderRow, signatureRow, cityRow, birthRow, companyRow;
	/**
	 * Created on first use by UploadAvatarTask and reused for later uploads.
	 */
	public UploadManager uploader;
	public CircleImageView avatarView;

	/**
	 * Local path of the picked image. It must be set before uploadAvatar, because UploadAvatarTask
	 * reads it only when the token arrives.
	 */
	public String avatarPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_update);
		initViews();
		fillViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			if (requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
				// The picker returns its paths under "result". Only the first path is used, and an
				// empty list starts nothing.
				List<String> images = data.getStringArrayListExtra("result");
				if (images.size() > 0) {
					// This progress indicator is dismissed by ShowUploadErrorTask if the token
					// request fails, or by UploadResultCallback when the upload completes.
					showProgress(getString(R.string.waiting));
					avatarPath = images.get(0);
					uploadAvatar();
				}
			} else if (requestCode == REQUEST_CHOOSE_CITY) {
				// 选择地区
				String cityName = data.getStringExtra("district_name");
				// Both substrings are removed wherever they occur in the name, and the shortened
				// name is what gets shown and saved.
				cityName = cityName.replace("市", "");
				cityName = cityName.replace("特别行政区", "");
				String cityCode = data.getStringExtra("city_code");
				cityView.setText(cityName);
				userInfo.setCity_name(cityName);
				userInfo.setCity_code(cityCode);
			}
		}
	}

	private void initViews() {
		context = this;
		// Every edit below changes this object; nothing is sent until saveProfile.
		userInfo = YMApplication.getInstance().getUserInfo();

		avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		genderView = (TextView) findViewById(R.id.tv_gender);
		signatureView = (TextView) findViewById(R.id.tv_signature);
		cityView = (TextView) findViewById(R.id.tv_city);
		birthView = (TextView) findViewById(R.id.tv_birth);

		companyView = (TextView) findViewById(R.id.tv_pet_experience);

		nicknameRow = (RelativeLayout) findViewById(R.id.rl_nickname);
		genderRow = (RelativeLayout) findViewById(R.id.rl_gender);
		signatureRow = (RelativeLayout) findViewById(R.id.rl_signature);
		companyRow = (RelativeLayout) findViewById(R.id.rl_pet_experience);
		saveButton = (TextView) findViewById(R.id.btn_save);
		cityRow = (RelativeLayout) findViewById(R.id.rl_city);
		birthRow = (RelativeLayout) findViewById(R.id.rl_birth);

		nicknameRow.setOnClickListener(this);
		genderRow.setOnClickListener(this);
		signatureRow.setOnClickListener(this);
		cityRow.setOnClickListener(this);
		birthRow.setOnClickListener(this);
		companyRow.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Android months are zero-based, so the initial arguments 1995, 10, 1 open the picker on 1
		// November 1995.
		birthPicker = new DatePickerDialog(context,
				DatePickerDialog.THEME_HOLO_LIGHT,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// monthOfYear is zero-based, hence the +1. Picking year 1995, monthOfYear
						// 10, day 1 stores "1995/11/1".
						String birthDate = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
						birthView.setText(birthDate);
						userInfo.setBirthday(birthDate);
					}
				}, 1995, 10, 1);
	}

	/**
	 * Storage permission is checked first, then camera permission. Each grant comes back through
	 * onRequestPermissionsResult and re-enters here, so a user missing both is asked twice in turn
	 * before the picker opens.
	 */
	private void pickAvatar() {
		if (PermissionUtils.hasStoragePermission(this)) {
			if (PermissionUtils.hasCameraPermission(context)) {
				PhotoPicker.pickSingleImage(true, context);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
		}
	}

	private void fillViews() {
		nicknameView.setText(userInfo.getNickname());
		Glide.with(context)
				.load(ImageUrls.thumbUrl(userInfo.getAvatar_url()))
				.into(avatarView);
		// Gender 1 gets the first label; any other value, 0 included, gets the second. This
		// matches the 1 or 2 that the gender dialog writes.
		if (userInfo.getGender() == 1) {
			genderView.setText("男生");
		} else {
			genderView.setText("女生");
		}
		// An empty value leaves the layout's default text in place.
		if (!StringUtils.isEmpty(userInfo.getSignature())) {
			signatureView.setText(userInfo.getSignature());
		}
		if (!StringUtils.isEmpty(userInfo.getCompany())) {
			companyView.setText(userInfo.getCompany());
		}
		birthView.setText(userInfo.getBirthday());
		if (!StringUtils.isEmpty(userInfo.getCity_name())) {
			cityView.setText(userInfo.getCity_name());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_save:
				saveProfile();
				break;
			// Each text dialog opens filled with the row's current text. Confirm updates both the
			// view and userInfo, and cancel leaves both unchanged.
			case R.id.rl_nickname: {
				EditTextDialog editTextDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
					@Override
					public void onConfirm(String inputText) {
						nicknameView.setText(inputText);
						userInfo.setNickname(inputText);
					}

					@Override
					public void onCancel() {

					}
				});
				editTextDialog.setInputText(nicknameView.getText().toString());
				editTextDialog.show();
			}

			break;
			case R.id.iv_avatar:
				pickAvatar();
				break;
			case R.id.rl_signature: {
				EditTextDialog editTextDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
					@Override
					public void onConfirm(String inputText) {
						signatureView.setText(inputText);
						userInfo.setSignature(inputText);
					}

					@Override
					public void onCancel() {

					}
				});
				editTextDialog.setInputText(signatureView.getText().toString());
				editTextDialog.setInputHint("简单介绍一下你自己");
				editTextDialog.setInputLines(3);
				editTextDialog.show();
			}

			break;
			case R.id.rl_pet_experience: {
				EditTextDialog editTextDialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
					@Override
					public void onConfirm(String inputText) {
						companyView.setText(inputText);
						userInfo.setCompany(inputText);
					}

					@Override
					public void onCancel() {
					}
				});
				editTextDialog.setInputText(companyView.getText().toString());
				editTextDialog.setContentText(getString(R.string.company_hint), View.VISIBLE);
				editTextDialog.show();
			}
			break;
			case R.id.rl_city: {
				Intent intent = new Intent(context, ChooseDistrictActivity.class);
				intent.putExtra("is_city", true);
				startActivityForResult(intent, REQUEST_CHOOSE_CITY);
			}
			break;
			case R.id.rl_birth:
				birthPicker.show();
				break;
			case R.id.rl_gender:
				// Only the "male" value maps to 1; every other value from the dialog becomes 2.
				OptionDialog.showGenderDialog(context, false, new DataCallback() {
					@Override
					public void onData(Object data) {
						String gender = data.toString();
						if (gender.equals("male")) {
							userInfo.setGender(1);
							genderView.setText("男生");
						} else {
							userInfo.setGender(2);
							genderView.setText("女生");
						}
					}
				}).show();
				break;
		}
	}

	private void saveProfile() {
		// Company is the one field checked here; when it is empty, nothing is sent.
		if (StringUtils.isEmpty(userInfo.getCompany())) {
			ToastUtil.showToast(context, "请填写工作公司");
			return;
		}
		HashMap<String, String> values = new HashMap<>();
		values.put("gender", String.valueOf(userInfo.getGender()));
		values.put("signature", userInfo.getSignature());
		values.put("city_name", userInfo.getCity_name());
		values.put("city_code", userInfo.getCity_code());
		values.put("birthday", userInfo.getBirthday());
		values.put("company", userInfo.getCompany());
		values.put("nickname", userInfo.getNickname());
		// Holds the storage key set by UploadResultCallback after a successful upload, or else the
		// value loaded at start.
		values.put("avatar_url", userInfo.getAvatar_url());

		ApiService client = new ApiClient(this);
		String url = "https://www.app.example/API/index.php?r=userInfo/update";
		client.postUrl(values, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
					}
				});
			}

			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(data);
							if (json.getInt("return_code") == 1000) {
								JSONObject resData = new JSONObject(json.getString("data"));
								// This local userInfo shadows the field. The server's parsed copy
								// replaces the app-wide user before the screen closes with
								// RESULT_OK.
								UserInfo userInfo = JsonUtils.parseObject(resData.getString("user_info"), new UserInfo());
								YMApplication.getInstance().setUserInfo(userInfo);
								Intent intent = new Intent();
								setResult(RESULT_OK, intent);
								finish();
							} else {
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception ex) {

						}
					}
				});
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// These codes match the ones passed to requestPermissions in pickAvatar. On a grant,
		// pickAvatar runs again to check the next permission or to open the picker.
		switch (requestCode) {
			case 1002:
				if (PermissionUtils.isGranted(grantResults)) {
					pickAvatar();
				} else {
					ToastUtil.showToast(context, "调用拍摄功能需要授予存储权限");
				}
				break;
			case 1004:
				if (PermissionUtils.isGranted(grantResults)) {
					pickAvatar();
				} else {
					ToastUtil.showToast(context, "调用拍摄功能需要授予摄像头权限");
				}
				break;
		}
	}

	private void uploadAvatar() {
		// 以时间戳区分图片
		int userId = userInfo.getUid();
		// Spreads avatars over folders by uid and keeps them apart by upload second. For example,
		// uid 1234567 gives avatar/12/1234/avatar_<seconds>.png, where <seconds> is the current
		// epoch time in seconds.
		String key = "avatar/" + (userId / 100000) + "/" + (userId / 1000) + "/avatar_" + System.currentTimeMillis() / 1000 + ".png";
		HashMap<String, String> values = new HashMap<>();
		values.put("key", key);
		ApiClient client = new ApiClient(context);
		// The same key goes with the token request and is carried in AvatarUploadCallback to the
		// upload, so both use one key.
		client.getQiniuToken(values, new AvatarUploadCallback(this, key));
	}
}
