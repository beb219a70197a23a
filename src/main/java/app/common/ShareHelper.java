package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.util.ToastUtil;

import com.evtavia.mobile.bean.ShareBean;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The share board: lets the user send a ShareBean (title, content, link) to a WeChat chat or to
 * Moments through the WeChat SDK.
 */
public class ShareHelper {

    public static final String[] TARGETS = {"微信好友", "微信朋友圈"};

    public Activity activity;
    public ShareBean shareBean;
    public IWXAPI api;

    public ShareHelper(Activity activity) {
        this(activity, null);
    }

    public ShareHelper(Activity activity, ShareBean shareBean) {
        this.activity = activity;
        this.shareBean = shareBean;
        api = WXAPIFactory.createWXAPI(activity, SocialSdkSetup.WX_APP_ID, true);
        api.registerApp(SocialSdkSetup.WX_APP_ID);
    }

    public void openShareBoard() {
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(TARGETS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(which == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void show() {
        openShareBoard();
    }

    /**
     * Sends the share bean as a web page to the given WeChat scene. Returns false when there is
     * nothing to share or WeChat is not installed.
     */
    public boolean share(int scene) {
        if (shareBean == null) {
            return false;
        }
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(activity, "您还没有安装微信");
            return false;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareBean.getLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareBean.getTitle();
        msg.description = shareBean.getContent();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        return api.sendReq(req);
    }
}
