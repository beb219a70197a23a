package app.common;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * Object exposed to page scripts. A script call is passed to the hosting screen as the
 * ACTION_CALL_ANDROID broadcast with the value in the "data" extra (WebCommonActivity shows it as
 * the title; AgentIndexActivity opens the moment list on "pyq").
 */
public class JsBridge {

    public static final String ACTION_CALL_ANDROID = "com.evtavia.mobile.ACTION_CALL_ANDROID";

    public Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void callAndroid(String data) {
        Intent intent = new Intent(ACTION_CALL_ANDROID);
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", data);
        context.sendBroadcast(intent);
    }
}
