/*
 * Collects a real name and an ID number through two single-line edit dialogs, checks both locally,
 * then posts them to the create endpoint. showLoading runs before the request, and dismissProgress
 * runs on both the failure and the success paths. On return code 1000 the screen opens
 * MatchUpdateActivity and finishes; any other code shows the server's return_info.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.EditTextDialog;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MatchIdentifyActivity extends MainActivity2 implements View.OnClickListener{
	public TextView nameView;
	public TextView numberView;
	
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_identify);
		initViews();
	}

	private void initViews() {
		context = this;
		
		nameView=(TextView) findViewById(R.id.tv_name);
		numberView=(TextView) findViewById(R.id.tv_number);
		
		findViewById(R.id.rl_name).setOnClickListener(this);
		findViewById(R.id.rl_number).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	private void submitIdentify() {
		showLoading();
		
		HashMap<String, String> map = new HashMap<String, String>();
		// The name is sent exactly as shown, while the number is trimmed, matching the trimmed
		// length check in onClick.
		map.put("id_name", nameView.getText().toString());
		map.put("id_number", numberView.getText().toString().trim());
		
		ApiClient apiClient = new ApiClient(context);
		String url = "https://www.matchapp.example/API/index.php?r=match/create";
		apiClient.postUrl(map, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String error_number, String error_info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, error_info);
						dismissProgress();
					}
				});
			}

			@Override
			public void onSuccess(String resultBody) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress view is dismissed before parsing, so a parse exception
						// still leaves it closed.
						dismissProgress();
						
						try {
							JSONObject jsonResult = new JSONObject(resultBody);
							int return_code = jsonResult.getInt("return_code");
							if(return_code == 1000) {
								ToastUtil.showToast(context, "认证成功，最后完善一下个人信息");
								startActivity(new Intent(context, MatchUpdateActivity.class));
								// finish removes this screen from the back stack, so pressing back
								// from MatchUpdateActivity does not return here.
								finish();
							} else {
								ToastUtil.showToast(context, jsonResult.getString("return_info"));
							}
						} catch (Exception e) {
							// Any parse error, such as a reply without return_code, ends in this
							// generic toast.
							ToastUtil.showToast(context, "数据解析失败，请稍后重试");
							
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_name:
			//编辑姓名
						EditTextDialog.EditTextListener nameListener=new EditTextDialog.EditTextListener() {
							@Override
							public void onConfirm(String text) {
								nameView.setText(text);
							}			
							@Override
							public void onCancel() {}
						};
						
						EditTextDialog nameDialog = new EditTextDialog(context, nameListener);
						// The dialog opens with the current value filled in, so reopening it edits
						// the text instead of clearing it.
						nameDialog.setInputText(nameView.getText().toString());
						nameDialog.setInputLines(1);
						nameDialog.setTitleText("填写真实姓名", View.VISIBLE);
						nameDialog.show();
			break;
		case R.id.rl_number:
			//编辑身份证号
			EditTextDialog.EditTextListener numberListener=new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String text) {
					numberView.setText(text);
				}			
				@Override
				public void onCancel() {}
			};
			
			EditTextDialog numberDialog = new EditTextDialog(context, numberListener);
			numberDialog.setInputText(numberView.getText().toString());
			numberDialog.setInputLines(1);
			numberDialog.setTitleText("填写身份证号", View.VISIBLE);
			numberDialog.show();
			
			break;
		case R.id.btn_submit:
			//校验输入后提交认证
			if(nameView.getText().toString().equals("") || numberView.getText().toString().equals("")) {
				ToastUtil.showToast(context, "信息填写不完整");
				return;
			}
			// Only the trimmed length is checked: 17 or 19 characters are rejected and any 18
			// characters are accepted.
			if (numberView.getText().toString().trim().length() != 18) {
				ToastUtil.showToast(context, "身份证格式有误，请检查");
				return;
			}
			
			submitIdentify();
			break;
		}	
	}
}
