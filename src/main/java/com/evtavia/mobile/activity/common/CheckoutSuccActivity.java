/*
 * Shows the payment-success screen and refreshes the cached user data as soon as it opens.
 * initViews reads is_recharge to switch the result text, and the button only closes the screen.
 * loadUserInfo posts an empty parameter map. When return_code is 1000, it parses data.user_info
 * into a UserInfo and stores it, along with coupon_num, in the YMApplication instance; other codes
 * show return_info. Both callbacks run on the UI thread and end by dismissing the loading
 * indicator shown at the start.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 交费成功
 */
public class CheckoutSuccActivity extends MainActivity2 {
	public TextView resultText;
	public boolean isRecharge;
	public Context context;

	private void loadUserInfo() {
		// The loading indicator shown here is dismissed in every callback path, including the
		// parse-failure catch.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		ApiService api = new ApiClient(this);
		api.postUrl(params,
				"https://www.petcare.example/API/index.php?r=userInfo/afterPay",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.show(context, message);
								dismissProgress();
							}
						});
					}

					@Override
					public void onSuccess(final String result) {
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject json = new JSONObject(result);
									if (json.getInt("return_code") == 1000) {
										// 用户信息
										JSONObject data = new JSONObject(json
												.getString("data"));
										UserInfo userInfo = (UserInfo) JsonUtils
												.parseObject(
														data.getString("user_info"),
														new UserInfo());
										YMApplication.getInstance().setUserInfo(userInfo);
										YMApplication.getInstance().setCouponNum(
												data.getInt("coupon_num"));
									} else {
										ToastUtil.show(context,
												json.getString("return_info"));
									}
								} catch (Exception e) {
									// Any JSON or parsing exception, such as a missing data key,
									// lands here, and the stored user info is left as it was.
									ToastUtil.show(context, "用户信息更新失败");
								}
								dismissProgress();
							}
						});
					}
				});
	}

	private void initViews() {
		context = this;
		// Without the extra, the result text from the layout stays as it is.
		isRecharge = getIntent().getBooleanExtra("is_recharge", false);
		resultText = (TextView) findViewById(R.id.tv_result);
		// 充值文本：充值成功
		if (isRecharge) {
			resultText.setText("充值成功");
		}
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_succ);
		initViews();
		// 更新用户信息
		loadUserInfo();
	}
}
