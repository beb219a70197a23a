/*
 * Shows a titled web page in a WebView with JavaScript on, loading the path from the url extra
 * under a fixed base address, and offers a consult button that opens an assistant dialog. A
 * progress dialog covers the load, and the back key walks the page history before leaving the
 * screen.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.ui.dialog.AssistantDialog;

import com.evtavia.mobile.R;

/**
 * 我的收藏
 */
public class JobCollectionActivity extends MainActivity2 {
    public Context context;
    public TextView titleText;
    public WebView webView;

    private void initViews() {
        context = this;

        titleText = (TextView) findViewById(R.id.web_title);
        webView = (WebView) findViewById(R.id.web_view);

        // This progress dialog is dismissed only from onProgressChanged once progress passes 98,
        // that is at 99 or 100.
        showProgress("加载中....");

        String url = getIntent().getStringExtra("url");
        // The url extra is a relative path appended directly to the base address.
        webView.loadUrl("https://www.portal.example/u.php/Index/" + url);

        titleText.setText(getIntent().getStringExtra("title"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default keeps link navigation inside this WebView instead of
                // handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress > 98) {
                    dismissProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        findViewById(R.id.btn_consult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consult button only opens a dialog with fixed text; it sends no request.
                showAssistantDialog();
            }
        });
    }

    private void showAssistantDialog() {
        new AssistantDialog(context, "请在微信联系您的专属职场经纪人，咨询了解工作详情以及面试入职流程")
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_collection);
        initViews();
    }

    /**
     * 返回键监听，后退HTML
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the WebView's own history; only when there is none does the key reach
        // the activity and close it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
