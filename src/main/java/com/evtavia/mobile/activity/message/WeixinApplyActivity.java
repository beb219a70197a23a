/*
 * Lets the user send an application to another user, whose id comes from the p_uid intent extra.
 * On creation it fetches a prefilled contact id from the server into weixinView. The user can edit
 * that id through a dialog and type a message, and the publish button posts both with to_uid. Both
 * network callbacks switch to the UI thread with runOnUiThread before touching views or showing
 * toasts. initViews must run before loadWeixin, because the callbacks use the context and
 * weixinView that it assigns.
 */
package com.evtavia.mobile.activity.message;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.EditTextDialog;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.SimpleReturn;

import java.util.HashMap;

import org.json.JSONObject;

public class WeixinApplyActivity extends MainActivity2 implements View.OnClickListener{
	public TextView weixinView;
	public EditText contentEdit;
	/**
	 * Target user id read from the p_uid extra. It is 0 when the extra is absent, since
	 * getIntExtra returns the given default.
	 */
	public int toUid;
	
	public Context context;
	
	/**
	 * Posts the typed message, the contact id shown in weixinView and toUid as form parameters. On
	 * return_code 1000 it toasts and closes the screen; any other code shows the server's
	 * return_info. onClick calls it only after both fields hold text.
	 */
	private void submitApply(){
		final String content = contentEdit.getText().toString();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		params.put("weixin", weixinView.getText().toString());
		params.put("to_uid", toUid+"");
		ApiClient apiClient = new ApiClient(this); 
		apiClient.postForResult(params,
				"https://www.service-host.example/API/index.php?r=notification/weixinApply",
				new ResultCallback<SimpleReturn>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
							}
						});
					}
					
					@Override
					public void onSuccess(final SimpleReturn result) {
						runOnUiThread(new Runnable() {
							public void run() {
								if(result.getReturn_code()==1000){
									ToastUtil.showToast(context, "申请发送成功，对方看到后若有意将主动加您留的微信号");
									finish();
								}else{
									ToastUtil.showToast(context, result.getReturn_info());
								}
							}
						});
					}
				});
	}
	
	/**
	 * Fetches the stored contact id with an empty parameter map. It parses the data field as its
	 * own JSON object from a string, then writes its weixin value into weixinView. Any return_code
	 * other than 1000 toasts return_info instead.
	 */
	private void loadWeixin(){
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient apiClient = new ApiClient(this); 
		apiClient.postUrl(params,
				"https://www.service-host.example/API/index.php?r=notification/weixin",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String errorCode, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.showToast(context, message);
							}
						});
					}
					
					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {
							public void run() {
								try{
									JSONObject jsonObject = new JSONObject(response);
									int returnCode = jsonObject.getInt("return_code");
									if(returnCode==1000){
										JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
										weixinView.setText(dataObject.getString("weixin"));
									}else{
										ToastUtil.showToast(context, jsonObject.getString("return_info"));
									}
								}catch(Exception ex){
								}
							}
						});
					}
				});
	}
	
	private void initViews(){
		context = this;
		toUid = getIntent().getIntExtra("p_uid", 0);
		AppSettings.init(context);
		
		findViewById(R.id.rl_weixin).setOnClickListener(this);
		weixinView = (TextView)findViewById(R.id.tv_weixin);
		contentEdit = (EditText)findViewById(R.id.et_content);
		findViewById(R.id.btn_publish).setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixin_apply);
		
		initViews();
		loadWeixin();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Opens an input dialog seeded with the current contact id. Confirming replaces
		// weixinView's text; cancelling keeps it.
		case R.id.rl_weixin:
			EditTextDialog dialog = new EditTextDialog(context, new EditTextDialog.EditTextListener() {
				public void onConfirm(String text) {
					weixinView.setText(text);
				}
				public void onCancel() { }
			});
			dialog.setTitleText("联系微信", View.VISIBLE);
			dialog.setContentText("您的微信号，用于对方联系您", View.VISIBLE);
			dialog.setInputText(weixinView.getText().toString());
			dialog.show();
			break;
		case R.id.btn_publish:
			// The checks run in order, so an empty contact id is reported before an empty message.
			// submitApply is reached only when both hold text.
			if(weixinView.getText().toString().equals("")){
				ToastUtil.showToast(context, "请填写微信");
				return;
			}else if(contentEdit.getText().toString().equals("")){
				ToastUtil.showToast(context, "请填写申请留言");
				return;
			}
			submitApply();
			break;
		}
	}
}
