/*
 * Displays the page named by the web_url extra in a WebView with JavaScript enabled and a JsBridge
 * object exposed to scripts as evtavia. The title starts as the web_title extra. It is replaced by
 * the page's own title when loading finishes, or by the data text of a
 * com.evtavia.mobile.ACTION_CALL_ANDROID broadcast. The receiver for that broadcast is registered
 * in initWebView and unregistered in onDestroy. The back key walks the WebView history before it
 * closes the screen.
 */
package com.evtavia.mobile.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.JsBridge;

import com.evtavia.mobile.R;

public class WebCommonActivity extends MainActivity2 {

    public WebView webView;
    public TextView titleView;
    public Context context;

    private void initWebView() {
        context = this;
        titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.web_view);
        // Closed by onProgressChanged once progress passes 98, that is at 99 or 100.
        showProgress("加载中....");
        String address = getIntent().getStringExtra("web_url");
        webView.loadUrl(address);
        Log.e("webUrl","address = " + address);
        String title = getIntent().getStringExtra("web_title");
        titleView.setText(title);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                titleView.setText(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegating to the default lets the WebView follow links itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress > 98) {
                    dismissProgress();
                }
                super.onProgressChanged(view, progress);
            }
        });

        JsBridge jsBridge = new JsBridge(this);
        webView.addJavascriptInterface(jsBridge, "evtavia");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evtavia.mobile.ACTION_CALL_ANDROID");
        // Matched by unregisterReceiver in onDestroy, so initWebView must run once per activity
        // instance.
        registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history first; only when there is no history does the activity
        // handle the key and close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, a missing data extra or an empty one leaves the title unchanged.
            if (intent == null) {
                return;
            }
            final String data = intent.getStringExtra("data");
            if (data != null) {
                if(data.equals("")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(data);
                    }
                });
            }
        }
    }

    /**
     * Created with the instance, before onCreate, so it exists both when initWebView registers it
     * and when onDestroy unregisters it.
     */
    public final ActionReceiver actionReceiver = new ActionReceiver();
}
