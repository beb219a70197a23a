/*
 * Wraps the WeChat OpenSDK IWXAPI to share webpages, share mini-program cards and launch a mini
 * program. The constructor creates the API for the given activity and registers the app id. It
 * also registers a broadcast receiver that registers the id again whenever WeChat broadcasts its
 * refresh intent. Both share methods follow the same path: they wrap a media object in a
 * WXMediaMessage, copy the title and description from a CpShare, attach a thumbnail decoded from a
 * drawable resource, and hand a SendMessageToWX.Req to sendReq. The launch method builds its page
 * path from the current user's uid.
 */
package app.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.ToastUtil;

import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpShare;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatShare {
    public Context context;
    public IWXAPI api;

    /**
     * The activity is kept as the context so later share calls can decode thumbnail drawables; the
     * receiver below uses this instance's api.
     */
    public WeChatShare(Activity context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        // register to wx
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp("YOUR_WX_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * wxScene picks the destination and is passed straight into the request, for example
     * SendMessageToWX.Req.WXSceneSession; icon is a drawable resource id that is decoded as the
     * thumbnail.
     */
    public void shareWebpage(int wxScene, CpShare cpShare, int icon) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = cpShare.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = cpShare.getTitle();
        msg.description = cpShare.getDescription();
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), icon);
        msg.thumbData = ToastUtil.bitmapToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is used as the transaction id, so two requests sent in
        // the same millisecond carry the same id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = wxScene;
        api.sendReq(req);
    }

    /**
     * The card always opens the fixed release-build page path; only the link, title, description
     * and thumbnail vary from call to call.
     */
    public void shareMiniProgram(CpShare cpShare, int icon) {
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        miniProgram.webpageUrl = cpShare.getLink(); // 兼容低版本的网页链接
        miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
        miniProgram.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        miniProgram.path = "/pages/community/square/square";            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgram);

        msg.title = cpShare.getTitle();
        msg.description = cpShare.getDescription();
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), icon);
        msg.thumbData = ToastUtil.bitmapToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Unlike shareWebpage, the scene here is fixed to a chat session and cannot be chosen by
        // the caller.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * atype 2 opens the business page and atype 3 the brand page; both ignore shopid. Any other
     * atype opens the index page with cid set to shopid. Example: atype 1, shopid 42, uid 7 gives
     * "/pages/index/index?cid=42&aid=7&at=1". The current user info must be non-null, because its
     * uid is read.
     */
    public void launchMiniProgram(int atype, int shopid) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_SHOP_MINI_PROGRAM_ID"; // 填小程序原始id
        if (atype == 2) {
            req.path = "/pages/circle/business/business?aid=" + YMApplication.getInstance().getUserInfo().getUid()+"&at=1";
        } else if(atype == 3) {
            req.path = "/pages/circle/brand/brand?aid=" + YMApplication.getInstance().getUserInfo().getUid()+"&at=1";
        }else {
            req.path = "/pages/index/index?cid=" + shopid + "&aid=" + YMApplication.getInstance().getUserInfo().getUid() + "&at=1";//拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

}
