package app.common;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sets up the WeChat SDK once the privacy terms are accepted. The SDK talks to the WeChat app;
 * without it, registration returns false.
 */
public class SocialSdkSetup {

    // The same app id as WeChatShare.
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static IWXAPI wxApi;

    public static void initSdk(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
    }

    /**
     * Registers the app with WeChat. Returns whether WeChat accepted it.
     */
    public static boolean configurePlatforms() {
        if (wxApi == null) {
            return false;
        }
        return wxApi.registerApp(WX_APP_ID);
    }
}
