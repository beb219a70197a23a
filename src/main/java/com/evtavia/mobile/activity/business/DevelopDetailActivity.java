/*
 * Shows a detail page in a WebView from the "url" intent extra, titled with the "title" extra,
 * with a join button whose label depends on the "status" extra. Tapping join opens a confirm
 * dialog whose OK button calls launchMiniProgram with the id from the "cid" extra. The back key
 * steps through the web history before it leaves the screen.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.WeChatShare;
import app.ui.dialog.ConfirmDialog;

import com.evtavia.mobile.R;

/**
 * 详情界面(网页加载)
 */
public class DevelopDetailActivity extends MainActivity2{
	
	public WebView webView;

	public TextView titleView;
	public WeChatShare shareHelper;
	/**
	 * did comes from the "cid" extra and status from "status"; both default to 0 when the extra is
	 * absent.
	 */
	public int did,status;
	public String title;
	public Context context;
	
	public static void onJoinClicked(DevelopDetailActivity activity) {
		activity.showJoinDialog();
	}
	
	private void initViews() {
		context = DevelopDetailActivity.this;
		titleView = (TextView) findViewById(R.id.web_title);
		webView = (WebView) findViewById(R.id.web_view);
		
		did = getIntent().getIntExtra("cid",0);
		title = getIntent().getStringExtra("title");
		status = getIntent().getIntExtra("status",0);
		// The progress indicator stays up until the chrome client reports progress above 98, that
		// is 99 or 100.
		showProgress("加载中....");
		String h5Url = getIntent().getStringExtra("url");
		webView.loadUrl(h5Url);
		titleView.setText(title);
		
		webView.getSettings().setJavaScriptEnabled(true);//支持javaScript
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return super.shouldOverrideUrlLoading(view, url);
        	}
        });
        webView.setWebChromeClient(new WebChromeClient(){
        	
        	@Override
        	public void onProgressChanged(WebView view,int progress){
        		if (progress > 98) {//已经加载完毕
					dismissProgress();
				}
        		super.onProgressChanged(view, progress);
        	}
        });//加载进度变化
        
        TextView joinButton = (TextView) findViewById(R.id.btn_consult); 
        // Status 1 gets the free label. Any other status shows the "price" extra appended after
        // the ￥ sign.
        if (status == 1) {
        	joinButton.setText("立即加入社群【新人首单免费】");
        } else {
        	joinButton.setText("立即加入社群 ￥"+getIntent().getStringExtra("price"));
        }
		joinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onJoinClicked(DevelopDetailActivity.this);
			}
		});
	}
	
	/**
	 * 社群服务提示弹框
	 */
	private void showJoinDialog(){
		// A new WeChatShare is created each time the dialog opens, and the onOk callback uses it.
		shareHelper = new WeChatShare(this);
		ConfirmDialog dialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmListener() {
			
			@Override
			public void onOk() {
				// Passes 1 and the did read from the "cid" extra.
				shareHelper.launchMiniProgram(1, did);
			}
			
			@Override
			public void onCancel() {
			}
		});
		dialog.setTitleText("样例社区后续社群服务在样例社区小程序内进行", View.VISIBLE);
		// Hides the content text and the cancel button, so the dialog shows only its title and the
		// OK button.
		dialog.setContent("", View.GONE);
		dialog.setOkButton("跳转至小程序", View.VISIBLE);
		dialog.setCancelButton("", View.GONE);
		dialog.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_develop_detail);
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back steps one page back and returning true consumes the
		// key. Otherwise the event goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
