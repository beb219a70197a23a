/*
 * Shows an exposure ID built from the intent and a contact email fetched from the server, each
 * with a button that copies it to the clipboard. loadEmail shows a loading indicator and posts an
 * empty request. On status 1000 it stores the email in the field the copy button reads, and the
 * indicator is dismissed on both success and failure. onCreate runs initViews before loadEmail
 * because the response callback writes into emailView.
 */
package com.evtavia.mobile.activity.complain;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ComplainAppealActivity extends MainActivity2 implements View.OnClickListener{

	public Context context;
    public TextView idView;
    public TextView emailView;
    
    public String exposureId="";
    /**
     * Stays empty until a successful response arrives, so pressing the email button before then
     * copies an empty string.
     */
    public String email="";
    
    /**
     * The argument becomes the copied text; the clip's description is always the fixed string
     * Label.
     */
    private void copyToClipboard(String label)
    {
        ClipboardManager clip = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板
        ClipData data = ClipData.newPlainText("Label", label);
        clip.setPrimaryClip(data);
        ToastUtil.show(context, "复制成功");
    }
	private void loadEmail()
	{
		showLoading();
		
		Map<String, String> requestParam = new HashMap<String, String>();
		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(requestParam, "https://www.service.example/API/index.php?r=complain/appeal", new ResultCallback<String>(){
			@Override
			public void onFailure(String code, final String message){
				ComplainAppealActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						ToastUtil.show(context, message);
						dismissProgress();
					}
				});
			}
			
			@Override
			public void onSuccess(final String response){
				ComplainAppealActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						try{
							JSONObject json = new JSONObject(response);
							int rspStatus = json.getInt("return_code");
							// Any status other than 1000 leaves the email field and its view
							// unchanged and shows no message.
							if (rspStatus == 1000){
								JSONObject data = new JSONObject(json.getString("data"));
								email=data.getString("email");
								emailView.setText("邮箱地址："+email);
							}
						}
						catch (Exception ex){
							
						}
						// Pairs with showLoading at the start of loadEmail; it runs even when
						// parsing throws, so the indicator cannot stay up after a response.
						dismissProgress();
					}
				});
			}
		});
	}
	private void initViews(){
		context = this;
		
		idView=(TextView)findViewById(R.id.tv_id);
		emailView=(TextView)findViewById(R.id.tv_email);
		
		// String concatenation, not addition: an id extra of 42 gives "101342", and a missing
		// extra gives "10130".
		exposureId="1013"+getIntent().getIntExtra("id", 0);
		idView.setText("曝光ID："+exposureId);
		
		findViewById(R.id.btn_email).setOnClickListener(this);
		findViewById(R.id.btn_id).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email:
			copyToClipboard(email);
			break;
		case R.id.btn_id:
			copyToClipboard(exposureId);
			break;
		}
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_appeal);
        initViews();
        loadEmail();
    }
}
