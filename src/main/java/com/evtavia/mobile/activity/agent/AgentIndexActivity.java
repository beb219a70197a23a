/*
 * Hosts the agent home page in a WebView, building its URL from the logged-in user's token and
 * uid. Links whose scheme is https and whose host is the agent site load inside the WebView, and
 * all others are handed to the system through ACTION_VIEW. The page can call a JsBridge exposed as
 * "Android". A broadcast receiver is registered at the end of initWebView and unregistered in
 * onDestroy; when its "data" extra is "pyq", it opens the moment list screen. The back key steps
 * back through the WebView history before leaving the activity.
 */
package com.evtavia.mobile.activity.agent;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.JsBridge;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.UserInfo;

public class AgentIndexActivity extends MainActivity2 {

    public Context context;

    public WebView webView;

    public TextView titleView;

    /**
     * Final, so the same instance that initWebView registers is the one onDestroy unregisters.
     */
    public final CallReceiver callReceiver = new CallReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agent_index);
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(callReceiver);
    }

    /**
     * 初始化布局层
     */
    private void initWebView() {
        context = this;

        UserInfo user = YMApplication.getInstance().getUserInfo();
        String token= YMApplication.getInstance().getToken();
        // The token and the uid are added to the URL as path segments.
        String address = "https://www.agent-app.example/u.php/Agent/index/index"+"/token/"+token+"/uid/"+user.getUid();
        titleView = (TextView) findViewById(R.id.web_title);
        webView = (WebView)findViewById(R.id.web_view);
        showProgress("加载中....");

        webView.loadUrl(address);
        // The title passed in the intent is shown until onPageFinished replaces it with the page's
        // own title.
        titleView.setText(getIntent().getStringExtra("web_title"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                titleView.setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Both the scheme and the host must match, so an http link to the same host is
                // also sent outside.
                if (!"https".equals(uri.getScheme()) || !"www.agent-app.example".equals(uri.getHost())) {
                    // Pages outside the agent site open in another app, not in this WebView.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No app can open this link.
                    }
                    // Returning true stops the WebView from loading the link, even when no app
                    // could open it.
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only progress values of 99 and 100 dismiss the dialog; the check can pass more
                // than once per load.
                if (newProgress > 98){
                    dismissProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Gives the page's JavaScript access to the JsBridge under the name Android.
        webView.addJavascriptInterface(new JsBridge(this), "Android");

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtavia.mobile.ACTION_CALL_ANDROID");

        registerReceiver(callReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public class CallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent==null){
                return;
            }
            final String data = intent.getStringExtra("data");
            // A missing or empty "data" extra is ignored.
            if (data==null || data.equals("")){
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //处理回调
                    if (data.equals("pyq")){
                        //跳转到CRM朋友圈
                        Intent intent = new Intent(AgentIndexActivity.this.context, AgentMomentListActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
