/*
 * Shows the promoter application screen. onCreate binds the views and posts to the spreader/apply
 * endpoint. Its reply supplies a page URL for the embedded WebView and an is_need_audit flag,
 * stored in auditStatus, which sets the open button's label. On a tap, the flag decides whether
 * onClick shows an AssistantDialog or posts to spreader/create. A successful create opens
 * SpreaderIndexActivity, marks the cached user as a spreader and closes this screen. Every network
 * callback moves back to the UI thread before touching views or showing toasts.
 */
package com.evtavia.mobile.activity.spreader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.AssistantDialog;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;

import java.util.HashMap;

import org.json.JSONObject;

public class SpreaderApplyActivity extends MainActivity2 implements View.OnClickListener {
    public Context context;
    public WebView webView;
    public TextView openButton;
    public ImageView image;
    /**
     * Copied from is_need_audit by loadSpreaderStatus. Only the value 1 routes taps to the dialog,
     * so any other value lets a tap call createSpreader, including the default 0 before the status
     * reply arrives.
     */
    public int auditStatus;

    /**
     * Static bridge that lets the anonymous callback in loadSpreaderStatus reach the private
     * loadWebPage, with the activity passed in explicitly.
     */
    public static void loadLinkUrl(SpreaderApplyActivity spreaderApplyActivity, String link_url) {
        spreaderApplyActivity.loadWebPage(link_url);
    }

    /**
     * Loads url into the WebView, enables JavaScript and attaches two clients: a WebViewClient
     * that defers to default handling, and a WebChromeClient whose only added work is closing the
     * progress indicator.
     */
    private void loadWebPage(String url) {
        this.webView.loadUrl(url);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Hide the progress indicator once the page has almost finished loading
                if (newProgress > 98) {
                    // Progress runs from 0 to 100, so this fires on both 99 and 100, and
                    // dismissProgress can be called more than once per load.
                    dismissProgress();
                }

                super.onProgressChanged(webView, newProgress);
            }
        });
    }

    /**
     * Posts an empty parameter map to spreader/create and handles the reply on the UI thread. Only
     * return_code 1000 counts as success; any other code shows the server's return_info. A reply
     * that cannot be parsed, or lacks a key read here, shows a fixed failure toast.
     */
    private void createSpreader() {
        ApiClient apiClient = new ApiClient(this.context);
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.app-host.example/API/index.php?r=spreader/create";
        apiClient.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rootObject = new JSONObject(content);
                            int return_code = rootObject.getInt("return_code");
                            if (return_code == 1000) {
                                // On success the order is: start SpreaderIndexActivity, set
                                // is_spreader to 1 on the user info held by the YMApplication
                                // instance, show the confirmation toast, then finish, so Back does
                                // not return to this screen.
                                Intent intent = new Intent(context, SpreaderIndexActivity.class);
                                context.startActivity(intent);
                                YMApplication.getInstance().getUserInfo().setIs_spreader(1);
                                ToastUtil.show(context, "推广权限开通成功！推广后台 我的->推广赚钱 进入");
                                finish();
                            } else {
                                String return_info = rootObject.getString("return_info");
                                ToastUtil.show(context, return_info);
                            }


                        } catch (Exception e) {
                            ToastUtil.show(context, "开通失败，请稍后重试");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                    }
                });
            }
        });
    }

    /**
     * On return_code 1000 the data field is read as a string and parsed again, which accepts
     * either a nested object or a JSON-encoded string. Then link_url goes to the WebView, and
     * is_need_audit sets auditStatus and the button label.
     */
    private void loadSpreaderStatus() {
        ApiClient apiClient = new ApiClient(this.context);
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.app-host.example/API/index.php?r=spreader/apply";
        apiClient.postUrl(params, url, new ResultCallback<String>() {

            @Override
            public void onSuccess(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject rootObject = new JSONObject(content);
                            String return_info;

                            int return_code = rootObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObject = new JSONObject(rootObject.getString("data"));
                                String link_url = dataObject.getString("link_url");
                                loadLinkUrl(SpreaderApplyActivity.this, link_url);

                                auditStatus = dataObject.getInt("is_need_audit");
                                // A value of 0 gets the direct-open label and any other value gets
                                // the consult label, while onClick sends only the value 1 to the
                                // dialog.
                                if (auditStatus == 0) {
                                    openButton.setText("开通推广赚钱权限");
                                } else {
                                    openButton.setText("咨询/开通推广赚钱权限");
                                }

                            } else {
                                return_info = rootObject.getString("return_info");
                                ToastUtil.show(context, return_info);
                            }
                        } catch (Exception e) {
                            // A missing link_url leaves the WebView unloaded. A missing
                            // is_need_audit, read after the load has started, leaves the page
                            // loading but auditStatus and the label unchanged.
                            ToastUtil.show(context, "数据加载失败，请稍后重试");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, message);
                    }
                });
            }
        });
    }

    /**
     * Must run after setContentView, since every lookup is by id in the inflated layout. context
     * is set here and used by all later callbacks.
     */
    private void initViews() {
        this.context = this;
        this.image = (ImageView) this.findViewById(R.id.iv_img);
        this.openButton = (TextView) this.findViewById(R.id.btn_open);
        this.findViewById(R.id.btn_open).setOnClickListener(this);
        this.webView = (WebView) this.findViewById(R.id.web_view);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_open) {
            // With auditStatus 1 no request is sent; an AssistantDialog with a fixed message is
            // shown instead.
            if (this.auditStatus == 1) {
                AssistantDialog assistantDialog = new AssistantDialog(this.context, "请在微信联系您的专属职场经纪人，咨询/开通推广赚钱权限");
                assistantDialog.show();
            } else {
                this.createSpreader();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must exist before initViews looks up views, and the status
        // callback writes to openButton and webView, which initViews assigns.
        this.setContentView(R.layout.activity_spreader_apply);
        this.initViews();
        this.loadSpreaderStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
