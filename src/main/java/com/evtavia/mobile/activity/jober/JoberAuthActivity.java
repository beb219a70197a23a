/*
 * Runs a verification form for a jober profile. On start it loads any existing record from the
 * server, fills the fields from it, and sets the submit button from the record's verify status.
 * Tapping one of three image views records which slot to fill, then takes a camera photo,
 * compresses it, gets an upload token from the server and uploads the file to Qiniu; when the
 * upload completes, that slot's view and URL field are updated. Text fields are edited through
 * dialogs, and the circle is picked on a search screen whose result arrives in onActivityResult.
 * Submit checks the required fields, posts them, and switches the button to its pending state on
 * success.
 */
package com.evtavia.mobile.activity.jober;

import android.support.annotation.NonNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.EditTextDialog;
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
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.bean.Jober;
import com.evtavia.mobile.bean.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class JoberAuthActivity extends MainActivity2 implements View.OnClickListener{
	/**
	 * Request code for the circle search screen; onActivityResult reads circle_id and circle_name
	 * from its result intent.
	 */
	public static final int REQUEST_CODE_CIRCLE=1001;

	/**
	 * imageSlot picks the image that the next upload fills: 0 card, 1 id, 2 other. It is captured
	 * when an upload starts and applied when that upload completes, in displayImage.
	 */
	public int imageSlot,circleId,retryCount;

	/**
	 * Hold the storage keys of uploaded images, or the URLs already on the loaded record; empty
	 * means none yet. submitAuth requires cardUrl and idUrl to be non-empty, while otherUrl is
	 * sent even when empty.
	 */
	public String cardUrl="",idUrl="",otherUrl="";
	public Context context;
	public boolean isFromCompany;
	public UserInfo userInfo;
	public Jober jober;
	
	/**
	 * Created on the first successful token fetch and reused for later uploads.
	 */
	public UploadManager uploader;
	
	
	//views
	public ImageView cardImageView,idImageView,otherImageView;
	public TextView submitButton,reasonView,jobView,jobTimeView,jobIntroView,genderView,serviceView,weixinView,selfIntroView,circleNameView;
	
	/**
	 * Views are bound before loadJoberInfo so that its callback can fill them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jober_auth);
		initViews();
		loadJoberInfo();
	}
	
	/**
	 * Only request code 1004, the one openCamera uses, is handled. On a grant the camera opens for
	 * the slot chosen before the request, because imageSlot is not touched in between.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode==1004){
			if(PermissionUtils.isGranted(grantResults)){
				openCamera();
			}else{
				ToastUtil.show(context, "调用拍摄功能需要授予摄像头权限");
			}
		}
	}
	
	private void initViews(){
		context=this;
		// Starts from the intent's circle_id, defaulting to 0; fillInfo and a circle picked on the
		// search screen later replace it.
		circleId=getIntent().getIntExtra("circle_id", 0);
		userInfo=YMApplication.getInstance().getUserInfo();
		isFromCompany=getIntent().getBooleanExtra("is_from_company", false);
		cardImageView=(ImageView) findViewById(R.id.iv_card);
		reasonView=(TextView) findViewById(R.id.tv_reason);
		idImageView=(ImageView) findViewById(R.id.iv_id);
		otherImageView=(ImageView) findViewById(R.id.iv_other);
		submitButton=(TextView) findViewById(R.id.btn_submit);
		jobView=(TextView) findViewById(R.id.tv_job);
		jobTimeView=(TextView) findViewById(R.id.tv_job_time);
		genderView=(TextView) findViewById(R.id.tv_gender);
		jobIntroView=(TextView) findViewById(R.id.tv_job_intro);
		serviceView=(TextView) findViewById(R.id.tv_service);
		weixinView=(TextView) findViewById(R.id.tv_weixin);
		selfIntroView=(TextView)findViewById(R.id.tv_self_intro);
		circleNameView=(TextView) findViewById(R.id.tv_circle_name);
		
		submitButton.setOnClickListener(this);
		findViewById(R.id.rl_job).setOnClickListener(this);
		findViewById(R.id.rl_job_time).setOnClickListener(this);
		findViewById(R.id.rl_job_intro).setOnClickListener(this);
		findViewById(R.id.rl_gender).setOnClickListener(this);
		findViewById(R.id.rl_self_intro).setOnClickListener(this);
		findViewById(R.id.rl_service).setOnClickListener(this);
		findViewById(R.id.rl_weixin).setOnClickListener(this);
		findViewById(R.id.rl_circle).setOnClickListener(this);
		findViewById(R.id.iv_card).setOnClickListener(this);
		findViewById(R.id.iv_id).setOnClickListener(this);
		findViewById(R.id.iv_other).setOnClickListener(this);
	}
	
	/**
	 * With camera permission the photo is taken at once; otherwise permission is requested with
	 * code 1004, and onRequestPermissionsResult calls this again on a grant.
	 */
	private void openCamera(){
		if(PermissionUtils.hasCameraPermission(context)){
			PhotoPicker.takePhoto(context);
		}else{
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1004);
		}
	}
	
	/**
	 * Statuses other than 0, 1 and 2 leave the button as it is. Status 0 labels the button as a
	 * resubmission when a record has been loaded, and as a first submission otherwise.
	 */
	private void updateSubmitButton(int status){//1：审核中，2：失败
		switch (status) {
		case 0:{
			if(jober!=null){
				submitButton.setText("修改提交审核");
			}else{
				submitButton.setText("提交审核");
			}
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.btn_full_main);
			break;
		}
		case 1:{
			submitButton.setText("资料审核中");
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.btn_full_grey);
			break;
		}
		case 2:{
			submitButton.setText("重新提交审核");
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.btn_full_main);
			break;
		}
		}
	}
	
	/**
	 * A record counts as existing only when it is non-null and its uid is not 0. Each image is
	 * shown, and its URL kept, only if the record's URL is non-empty, so an empty field leaves
	 * that slot blank and failing validation.
	 */
	private void fillInfo(){
		if(jober!=null&&jober.getUid()!=0){
			if(!com.qiniu.android.utils.StringUtils.isNullOrEmpty(jober.getAuth_card_url())){
				Glide.with(context).load(ImageUrls.smallThumbUrl(jober.getAuth_card_url())). into(cardImageView);
				cardUrl=jober.getAuth_card_url();
			}
			if(!com.qiniu.android.utils.StringUtils.isNullOrEmpty(jober.getAuth_id_url())){
				Glide.with(context).load(ImageUrls.smallThumbUrl(jober.getAuth_id_url())).into(idImageView);
				idUrl=jober.getAuth_id_url();
			}
			if(!com.qiniu.android.utils.StringUtils.isNullOrEmpty(jober.getAuth_other_url())){
				Glide.with(context).load(ImageUrls.smallThumbUrl(jober.getAuth_other_url())).into(otherImageView);
				otherUrl=jober.getAuth_other_url();
			}
			jobView.setText(jober.getJob_name());
			jobTimeView.setText(jober.getJob_time());
			jobIntroView.setText(jober.getJob_intro());
			serviceView.setText(jober.getService_intro());
			weixinView.setText(jober.getWeixin());
			selfIntroView.setText(jober.getSelf_intro());
			circleId=jober.getCircle_id();
			circleNameView.setText(jober.getCircle_name());
			// The rejection reason is shown only for status 2.
			if(jober.getVerify_status()==2){
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText(jober.getVerify_reason());
			}
			updateSubmitButton(jober.getVerify_status());
		}else{
			// Without a record, the circle name comes from the launching intent, or is empty when
			// the extra is absent.
			circleNameView.setText(StringUtils.orEmpty(getIntent().getStringExtra("circle_name")));
		}
	}
	
	/**
	 * Requires the id photo, the card photo, the job name and the job time. The service and weixin
	 * texts are not sent.
	 */
	private void submitAuth(){
		if(StringUtils.isEmpty(idUrl)){
			ToastUtil.show(context, "请上传身份证照");
			return;
		}
		if(StringUtils.isEmpty(cardUrl)){
			ToastUtil.show(context, "请上传工牌照");
			return;
		}
		if(jobView.getText().toString().equals("")||jobTimeView.getText().toString().equals("")){
			ToastUtil.show(context, "信息未填写完整");
			return;
		}
		HashMap<String, String> maps = new HashMap<String, String>();
		// circleId is sent as a decimal string, so "0" goes out when no circle was set.
		maps.put("circle_id", circleId+"");
		maps.put("job_name", jobView.getText().toString());
		maps.put("job_time", jobTimeView.getText().toString());
		maps.put("auth_card_url", cardUrl);
		maps.put("auth_id_url", idUrl);
		maps.put("auth_other_url", otherUrl);
		// job_intro and self_intro are optional and are sent as typed, empty included.
		maps.put("job_intro", jobIntroView.getText().toString());
		maps.put("self_intro", selfIntroView.getText().toString());
		
		// Both callbacks switch to the UI thread before touching views or showing toasts.
		new ApiClient(context).postUrl(maps, "https://www.app-server.example/API/index.php?r=jober/update", new ResultCallback<String>() {
			
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						try {
							JSONObject object=new JSONObject(data);
							// 1000 is the success code. For any other code the server's
							// return_info is shown. A parse error shows a generic message, and the
							// progress indicator is still dismissed below.
							if(object.getInt("return_code")==1000){
								ToastUtil.show(context, "资料提交完毕，等待审核");
								updateSubmitButton(1);
							}else{
								ToastUtil.show(context, object.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.show(context, "提交状态未知，请稍后查看");
						}
						dismissProgress();
					}
					
				});
			}
			
			@Override
			public void onFailure(String errorCode, final String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, errorMessage);
						dismissProgress();
					}
				});
			}
		});
	}
	
	/**
	 * Posts with no parameters. On return code 1000 the data member is parsed as a JSON string and
	 * its circle_jober member becomes the jober record; other codes show return_info, and any
	 * parse error shows a load-failure toast.
	 */
	private void loadJoberInfo(){
		HashMap<String, String> maps = new HashMap<String, String>();
		new ApiClient(context).postUrl(maps, "https://www.app-server.example/API/index.php?r=jober/updateInfo", new ResultCallback<String>() {
			
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						try {
							JSONObject object=new JSONObject(data);
							if(object.getInt("return_code")==1000){
								JSONObject _data=new JSONObject(object.getString("data"));
								jober=JsonUtils.parseObject(_data.getString("circle_jober"),new Jober());
								// Status 0 opens JoberMyActivity and finishes this screen;
								// fillInfo still runs right after, in the same callback.
								if(jober.getVerify_status() == 0){
									startActivity(new Intent(context, JoberMyActivity.class));
									finish();
								}
								fillInfo();
							}else{
								ToastUtil.show(context, object.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.show(context, "资料加载失败");
						}
					}
					
				});
			}
			
			@Override
			public void onFailure(String errorCode, final String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, errorMessage);
					}
				});
			}
		});
	}
	
	/**
	 * Stores the given key in the field for the current imageSlot and shows its small thumbnail;
	 * any slot other than 0, 1 or 2 does nothing. For example, slot 1 sets idUrl and loads
	 * idImageView.
	 */
	private void displayImage(String path){
		switch (imageSlot) {
		case 0:{
			Glide.with(context).load(ImageUrls.smallThumbUrl(path)).into(cardImageView);
			cardUrl=path;
			break;
		}
		case 1:{
			Glide.with(context).load(ImageUrls.smallThumbUrl(path)).into(idImageView);
			idUrl=path;
			break;
		}
		case 2:{
			Glide.with(context).load(ImageUrls.smallThumbUrl(path)).into(otherImageView);
			otherUrl=path;
			break;
		}
		}
	}
	
	/**
	 * Builds an object key, fetches an upload token for it, then uploads the file to Qiniu,
	 * passing the token response body unchanged as the token.
	 */
	private void uploadImage(final String imagePath) {
		long currentTimeMillis = System.currentTimeMillis();
		// The slot is captured now because the user may tap another image before this upload
		// finishes.
		final int slot = imageSlot;
		// The key groups files by the last digit and the last two digits of the uid, with the time
		// in whole seconds: uid 1234 at 5000123 ms gives circle/jober/4/34/jober_5000.png. Two
		// uploads by one user within the same second produce the same key.
		final String key = "circle/jober/" + userInfo.getUid() % 10 + "/" + userInfo.getUid() % 100 + "/jober_"
				+ currentTimeMillis / 1000 + ".png";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);

		new ApiClient(context).getQiniuToken(params, new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String errorMessage) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(context, errorMessage);
								dismissProgress();
							}
						});
					}

					@Override
					public void onSuccess(final String data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (uploader == null) {
									uploader = new UploadManager();
								}

								uploader.put(imagePath, key, data, new UpCompletionHandler() {
											@Override
											public void complete(String uploadedKey, com.qiniu.android.http.ResponseInfo response, JSONObject result) {
												if (result != null) {
													// The captured slot is swapped in only for the
													// displayImage call and the current one is restored
													// afterwards, so a slot chosen meanwhile for the
													// next photo is kept.
													int current = imageSlot;
													imageSlot = slot;
													displayImage(key);
													imageSlot = current;
													// The temporary camera photo is deleted only after a
													// non-null result; on failure it stays and only a
													// toast is shown. dismissProgress runs in both
													// cases.
													PhotoPicker.deleteTempPhoto();
												} else {
													ToastUtil.show(context, "上传失败");
												}
												dismissProgress();
											}
										},
										null);
							}
						});
					}
				}
		);
	}
	
	
	/**
	 * Only RESULT_OK results are handled, so a cancelled photo or circle search changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			if(requestCode==PhotoPicker.REQUEST_CAMERA){
				String imagePath=PhotoPicker.tempPhotoPath;
				File file=new File(imagePath);
				if(file.exists()){
					try {
						// If compression throws, the uncompressed temp file is uploaded instead;
						// if the temp file does not exist, nothing is uploaded.
						imagePath=new id.zelory.compressor.Compressor(context).compressToFile(file).getPath();
					} catch (IOException e) {
					}
					uploadImage(imagePath);
				}
			}else if(requestCode==REQUEST_CODE_CIRCLE){
				// A missing circle_id in the result becomes 0, and a missing name shows as empty
				// text.
				circleId=data.getIntExtra("circle_id", 0);
				String circleName=data.getStringExtra("circle_name");
				circleNameView.setText(StringUtils.orEmpty(circleName));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_card:{
			// Each image tap stores its slot before opening the camera; this value decides which
			// field and view the finished upload fills.
			imageSlot=0;
			openCamera();
			break;
		}
		case R.id.iv_id:{
			imageSlot=1;
			openCamera();
			break;
		}
		case R.id.iv_other:{
			imageSlot=2;
			openCamera();
			break;
		}
		case R.id.btn_submit:{
			submitAuth();
			break;
		}
		case R.id.rl_circle:{
			// The picked circle comes back under REQUEST_CODE_CIRCLE.
			startActivityForResult(new Intent(context, CircleSearchActivity.class)
					.putExtra("is_need_return", true), REQUEST_CODE_CIRCLE);
			break;
		}
		// Each text row opens an EditTextDialog filled with the view's current text; confirming
		// replaces the text and cancelling leaves it unchanged. The job time and job name dialogs
		// are limited to one line, while the two intro dialogs are not.
		case R.id.rl_job_time:{
			EditTextDialog editdialog=new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String text) {
					jobTimeView.setText(text);
				}
				@Override
				public void onCancel() {}
			});
			editdialog.setTitleText("入职时间", View.VISIBLE);
			editdialog.setContentText("请填写您入职公司的时间，格式为xxxx年xx月，比如2013年12月", View.VISIBLE);
			editdialog.setInputText(jobTimeView.getText().toString());
			editdialog.setLineCount(1);
			editdialog.show();
			break;
		}
		case R.id.rl_job_intro:{
			EditTextDialog editdialog=new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String text) {
					jobIntroView.setText(text);
				}
				@Override
				public void onCancel() {}
			});
			editdialog.setTitleText("在职经历", View.VISIBLE);
			editdialog.setContentText("请填写您在这个公司在职的经历，比如都做过哪些岗位，对哪些岗位比较熟悉等", View.VISIBLE);
			editdialog.setInputText(jobIntroView.getText().toString());
			editdialog.show();
			break;
		}
		case R.id.rl_job:{
			EditTextDialog editdialog=new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String text) {
					jobView.setText(text);
				}
				@Override
				public void onCancel() {}
			});
			editdialog.setTitleText("当前职位", View.VISIBLE);
			editdialog.setContentText("请填写您目前在公司的职位名称", View.VISIBLE);
			editdialog.setInputText(jobView.getText().toString());
			editdialog.setLineCount(1);
			editdialog.show();
			break;
		}
		case R.id.rl_self_intro:{
			EditTextDialog editdialog=new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String text) {
					selfIntroView.setText(text);
				}
				@Override
				public void onCancel() {}
			});
			editdialog.setTitleText("个人简介", View.VISIBLE);
			editdialog.setContentText("介绍一下您老家哪里，目前年龄，所学专业，之前的工作经历等，求职者更倾向选择与自己相似的人", View.VISIBLE);
			editdialog.setInputText(selfIntroView.getText().toString());
			editdialog.show();
			break;
		}
		default:break;
		}
	}
}
