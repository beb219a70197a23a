/*
 * A general-purpose screen for editing one text value and posting it to a URL chosen by the
 * caller. initViews reads everything from the Intent: two parameter names (iname and cname), the
 * target url, the hint, the initial text (dcvalue), a numeric id (idvalue, default 0) and the page
 * title (ptitle). submit sends the id under the first name and the edited text under the second.
 * On return_code 1000 it returns the text as the content extra with RESULT_OK and finishes;
 * otherwise it shows return_info. An empty field blocks submission before any request is made.
 */
package com.evtavia.mobile.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 通用文本编辑并提交
 */
public class CmEditTextActivity extends MainActivity2 {
	public EditText contentEdit;
	public TextView titleText;
	public Context context;
	public String nameKey, cnameKey, url, hint, defaultValue;
	public int idValue;
	public TextView sendButton;

	private void submit() {
		// 参数
		HashMap<String, String> params = new HashMap<String, String>();
		// The id is sent as a decimal string, and it is 0 when the idvalue extra is absent.
		params.put(nameKey, "" + idValue);
		params.put(cnameKey, contentEdit.getText().toString());
		ApiClient client = new ApiClient(this);
		client.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.show(context, message);
					}
				});
			}

			@Override
			public void onSuccess(String result) {
				try {
					// The response is parsed on the callback thread, but its fields are read on
					// the UI thread.
					final JSONObject json = new JSONObject(result);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								int returnCode = json.getInt("return_code");
								if (returnCode == 1000) {
									ToastUtil.show(context, "提交成功");
									Intent data = new Intent();
									// The returned content is read from the field again at success
									// time rather than taken from the request.
									data.putExtra("content", contentEdit
											.getText().toString());
									setResult(RESULT_OK, data);
									finish();
								} else {
									ToastUtil.show(context,
											json.getString("return_info"));
								}
							} catch (Exception e) {
								ToastUtil.show(context, "提交失败");
							}
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}

	private void initViews() {
		context = this;
		nameKey = getIntent().getStringExtra("iname");
		cnameKey = getIntent().getStringExtra("cname");
		url = getIntent().getStringExtra("url");
		hint = getIntent().getStringExtra("hint");
		defaultValue = getIntent().getStringExtra("dcvalue");
		idValue = getIntent().getIntExtra("idvalue", 0);
		titleText = (TextView) findViewById(R.id.tv_page_title);
		titleText.setText(getIntent().getStringExtra("ptitle"));
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setText(defaultValue);
		contentEdit.setHint(hint);
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnTouchListener(ToastUtil.touchListener);
		sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the exact empty string is rejected; whitespace-only text still gets
				// submitted.
				if (contentEdit.getText().toString().equals("")) {
					ToastUtil.show(context, "提交内容不能为空");
				} else {
					submitForActivity(CmEditTextActivity.this);
				}
			}
		});
	}

	/**
	 * Static entry point the click listener uses to reach the private submit.
	 */
	public static void submitForActivity(CmEditTextActivity cls) {
		cls.submit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_edittext);
		initViews();
	}
}
