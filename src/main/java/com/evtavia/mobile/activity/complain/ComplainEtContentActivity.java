/*
 * Lets the user edit a block of text and hand it back to the caller. The field starts with the
 * "content" extra, and the send button returns the current text under the same key with RESULT_OK,
 * then closes the screen.
 */
package com.evtavia.mobile.activity.complain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

public class ComplainEtContentActivity extends MainActivity2{
	public EditText contentEdit;
	public TextView sendButton;
	
	public Context context;
	
	public TextView titleView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_et_content);
		initViews();
	}

	private void initViews() {
		context = this;
		
		titleView = (TextView) findViewById(R.id.tv_page_title);
		
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentEdit.setText(getIntent().getStringExtra("content"));
		
		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnTouchListener(ToastUtil.TOUCH_LISTENER);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No check is made here, so an empty field is returned as an empty string with
				// RESULT_OK.
				String content = contentEdit.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("content", content);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
}
