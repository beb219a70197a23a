/*
 * Collects an Alipay account and name and submits a withdrawal request. On create,
 * loadWithdrawAccount fetches the saved account details, the available money and the bill ids; it
 * stores money and billIds in fields and reveals the form. submitWithdraw later sends those two
 * fields together with the typed account details. A progress indicator covers the submit request,
 * and a successful submit closes the screen.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.KefuDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WithdrawAccount;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提交提现申请
 */
public class BusinessWithdrawActivity extends MainActivity2{
	
	public TextView coinText,serviceText;
	public EditText accountInput, nameInput;
	public LinearLayout wrapShow;
	
	/**
	 * Set only by the success path of loadWithdrawAccount, and sent unchanged as the "money" and
	 * "bill_ids" parameters.
	 */
	public String money,billIds;
	
	public Context context;
	
	public static void triggerSubmit(BusinessWithdrawActivity activity) {
		activity.submitWithdraw();
	}
	
	/**
	 * Returns early with a toast if either field is empty. Only after both checks pass does it
	 * show the progress indicator and post the request.
	 */
	private void submitWithdraw() {
		if (accountInput.getText().toString().equals("")){
			ToastUtil.showToast(context, "请输入支付宝账号");
			return ;
		}
		if (nameInput.getText().toString().equals("")){
			ToastUtil.showToast(context, "请输入支付宝账号姓名");
			return ;
		}
		
		// The progress indicator is shown after validation, so the early returns never leave it
		// visible. Every callback path calls dismissProgress.
		showProgress(getResources().getString(R.string.waiting));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account",accountInput.getText().toString());
		params.put("account_name",nameInput.getText().toString());
		params.put("money", money);
		params.put("bill_ids", billIds);

		ApiClient api = new ApiClient(BusinessWithdrawActivity.this);
		api.postUrl(params,
				"https://www.shop.example/API/index.php?r=business/withdrawCreate",
				new ResultCallback<String>() {
			
					@Override
					public void onFailure(String code, String msg) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ToastUtil.showToast(context, msg);
								dismissProgress();
							}
						});
					}

					@Override
					public void onSuccess(final String strResult) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(strResult);
									int return_code = json.getInt("return_code");
									if (return_code == 1000) {
										ToastUtil.showToast(context,"提交成功，所填写金额会在1~2个工作日内打入指定账户");
										// Only success closes the screen. On server errors and
										// exceptions the screen stays open with the inputs kept.
										finish();
									} else {
										ToastUtil.showToast(context,json.getString("return_info"));
									}
								} catch (Exception e) {
									// A parse failure does not show whether the server accepted
									// the request, so the message points the user to the
									// withdrawal log instead of reporting a failure.
									ToastUtil.showToast(context, "提交结果未知，请稍后查看提现记录");
								}
								dismissProgress();
							}
						});
					}
				});
	}
	
	/**
	 * Unlike submitWithdraw, this request shows no progress indicator. wrapShow is made visible
	 * only on the success path, and failures only show a toast.
	 */
	private void loadWithdrawAccount() {
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient api = new ApiClient(BusinessWithdrawActivity.this);
		api.postUrl(params,
				"https://www.shop.example/API/index.php?r=business/withdrawCheck",
				new ResultCallback<String>() {

					@Override
					public void onFailure(String code, String msg) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showToast(context, msg);
							}
						});
					}

					@Override
					public void onSuccess(final String strResult) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject json = new JSONObject(strResult);
									int return_code = json
											.getInt("return_code");
									if (return_code == 1000) {
										JSONObject innerJson = new JSONObject(
												json.getString("data"));
										WithdrawAccount account = JsonUtils.parseObject(innerJson.getString("withdraw"), new WithdrawAccount());
										// Stored as a string because it is sent back unchanged as
										// a request parameter. coinText displays the same string.
										money = account.getMoney_available()+"";
										billIds = account.getBill_ids();
										wrapShow.setVisibility(View.VISIBLE);
										// Pre-fills the inputs with the saved account details; the
										// user can edit them before submitting.
										accountInput.setText(account.getAlipay_account());
										nameInput.setText(account.getAlipay_name());
										coinText.setText(money);
									} else {
										ToastUtil.showToast(context,
												json.getString("return_info"));
									}
								} catch (Exception e) {
									ToastUtil.showToast(context, "提现信息加载失败，请稍后重试");
								}
							}
						});
					}
				});
	}
	
	private void initViews() {
		context = BusinessWithdrawActivity.this;
		wrapShow = (LinearLayout) findViewById(R.id.wrap_show); 
		accountInput = (EditText) findViewById(R.id.et_account);
		nameInput = (EditText) findViewById(R.id.et_name);
		coinText = (TextView) findViewById(R.id.tv_coin);
		findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				triggerSubmit(BusinessWithdrawActivity.this);
			}
		});
		serviceText = (TextView) findViewById(R.id.tv_kefu);
		serviceText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KefuDialog dialog = new KefuDialog(BusinessWithdrawActivity.this);
				dialog.setHintText("添加客服解决提现问题");
				dialog.show();
			}
		});
		
		// setFlags replaces all paint flags with the underline flag and so clears anti-aliasing,
		// which the next line turns back on.
		serviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		serviceText.getPaint().setAntiAlias(true);//抗锯齿
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spreader_withdraw);
		initViews();
		loadWithdrawAccount();
	}
}
