/*
 * Static helpers that start app screens. Each packs its arguments into Intent extras under fixed
 * string keys that the target activity has to read with the same names. Some helpers check the
 * signed-in user held by YMApplication: no user leads to LoginActivity, and a user whose gender is
 * 0 leads to RegInfoActivity. promptProfileUpdate reads static status fields of ForumMatchFragment
 * and shows a confirm dialog. installApk hands a downloaded package to the system installer and
 * then kills the app's own process.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import app.forum.detail.ForumMatchFragment;
import app.ui.dialog.ConfirmDialog;

import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentBannerActivity;
import com.evtavia.mobile.activity.agent.AgentPageActivity;
import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.business.DevelopDetailActivity;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.circle.CircleTopicActivity;
import com.evtavia.mobile.activity.circle.CircleTopicPageActivity;
import com.evtavia.mobile.activity.common.PageDetailActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.forum.ForumTopicActivity;
import com.evtavia.mobile.activity.mall.MallProductListActivity;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.activity.match.MatchUpdateActivity;
import com.evtavia.mobile.activity.message.ChatActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.video.VideoPlayerActivity;
import com.evtavia.mobile.bean.CpDevelop;
import com.evtavia.mobile.bean.UserInfo;

import java.io.File;
import java.util.List;

/**
 * 页面跳转
 *
 */
public class Navigator {

    public static void openChat(Context context, int toUid, String toNickname, int fromType) {
        // Extras are keyed to_uid, from_type and to_nickname. openSupportChat reuses to_uid and
        // to_nickname but leaves from_type unset.
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("to_uid", toUid)
                .putExtra("from_type", fromType)
                .putExtra("to_nickname", toNickname));
    }

    /**
     * 打开客服聊天页面
     */
    public static void openSupportChat(Context context) {
        // Addresses support as uid 0 with a fixed display name, so the chat screen gets no
        // from_type extra from this path.
        context.startActivity(new Intent(context, ChatActivity.class)
                .putExtra("to_uid", 0)
                .putExtra("to_nickname", "官方客服"));
    }

    /**
     * 打开登录注册页面
     */
    public static void openLoginOrRegister(Context context) {
        // No user opens login, and a user with gender 0 opens registration info. Any other user
        // gets nothing. Unlike requireRegInfo it shows no toast, passes no type or params and
        // returns nothing the caller can test.
        if (YMApplication.getInstance().getUserInfo() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            if (YMApplication.getInstance().getUserInfo().getGender() == 0) {
                context.startActivity(new Intent(context, RegInfoActivity.class));
            }
        }
    }

    public static void openForumPost(Context context, int pid) {
        Intent intent = new Intent(context, ForumPostInfoActivity.class);
        intent.putExtra("pid", pid);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a post-info activity is already in the task, the
        // activities above it are finished and the intent goes to that instance instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static boolean promptProfileUpdate(final Context context) {
        // matchStatus 2 is checked before checkStatus 2, so when both hold only the first dialog
        // appears. The method returns true whenever a dialog was shown, so callers can stop their
        // own action. Both dialogs open MatchUpdateActivity on OK and do nothing on cancel.
        if(ForumMatchFragment.matchStatus == 2){
            ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    context.startActivity(new Intent(context, MatchUpdateActivity.class));
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setTitleText("您还没有完善基本信息", 0);
            dialog.setOkButton("去完善", 0);
            dialog.show();
            return true;

        }else if(ForumMatchFragment.checkStatus == 2){
            ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    context.startActivity(new Intent(context, MatchUpdateActivity.class));
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.setTitleText("您的个人资料审核失败，请修改", 0);
            dialog.setOkButton("去修改", 0);
            dialog.show();
            return true;
        }
        return false;
    }

    public static boolean ensureProfileComplete(Context context){
        // Same as requireRegInfo with type 0 and empty params. True means the user was sent to
        // login or to registration info.
        return requireRegInfo(context, 0, "");
    }

    public static void openProfile(Context context, int puid) {
        // The profile owner's id goes under p_uid, the same key openFollowList uses.
        context.startActivity(new Intent(context, ProfileActivity.class).putExtra("p_uid", puid));
    }

    public static void openCircleTopicPage(Context context, int topicId) {
        context.startActivity(new Intent(context, CircleTopicPageActivity.class).putExtra("topic_id", topicId));
    }

    public static void openForumTopic(Context context, int topicId) {
        context.startActivity(new Intent(context, ForumTopicActivity.class).putExtra("topic_id", topicId));
    }

    public static void openProductDetail(Context context, int id) {
        // The product id is stored under pid, the same key openForumPost uses for a post id; only
        // the target class tells them apart.
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("pid", id));
    }

    /**
     * 社区页面
     * @param cid 圈子id
     */
    public static void openCircle(Context context, int cid) {
        // addFlags keeps any existing flags and adds CLEAR_TOP, so an open circle index screen in
        // the task is reused rather than stacked.
        context.startActivity(new Intent(context, CircleIndexActivity.class)
                .putExtra("circle_id", cid).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );
    }

    /**
     * Returns true when it has redirected: to login if there is no user, or, with a toast, to
     * RegInfoActivity if gender is 0. In the second case type and params are forwarded as extras
     * for that screen. False means the user is complete and the caller may go on.
     */
    public static boolean requireRegInfo(Context context, int type, String params) {
        UserInfo userInfo = YMApplication.getInstance().getUserInfo();
        if (userInfo == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return true;
        }
        if (userInfo.getGender() == 0) {
            ToastUtil.show(context, "请您先完善基本信息");
            Intent intent = new Intent(context, RegInfoActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("params", params);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static void openForumPublish(Context context) {
        // type 2 is the publish mode used here. openSquarePublish and openForumPublishFromMate
        // both pass type 0.
        context.startActivity(new Intent(context, ForumPublishActivity.class).putExtra("type", 2));
    }

    public static void openVideoPlayer(Context c, String url) {
        // The url is passed under video_path, not under a url key.
        c.startActivity(new Intent(c, VideoPlayerActivity.class).putExtra("video_path", url));
    }

    public static void openAgentBanner(Context context, int tid) {
        Intent intent = new Intent(context, AgentBannerActivity.class);
        // The tid argument is stored under the key from.
        intent.putExtra("from", tid);
        context.startActivity(intent);
    }

    public static void openCircleTopic(Context context, int circleId, String circleName, int topicId) {
        context.startActivity(new Intent(context, CircleTopicActivity.class).putExtra("circle_id", circleId).putExtra("circle_name", circleName).putExtra("topic_id", topicId));
    }

    public static void openAgentPage(Context context) {
        context.startActivity(new Intent(context, AgentPageActivity.class));
    }

    public static void openWebPage(Context context, String title, String url) {
        context.startActivity(new Intent(context, WebCommonActivity.class).putExtra("web_title", title).putExtra("web_url", url));
    }

    public static void openCompanyDetail(Context context, int id) {
        context.startActivity(new Intent(context, CompanyDetailActivity.class).putExtra("company_id", id));
    }

    public static void openMallProductList(Context context, int id) {
        context.startActivity(new Intent(context, MallProductListActivity.class).putExtra("cate_id", id));
    }

    public static void openSquarePublish(Context context, int topicId, String topicName) {
        // is_square true with type 0 marks this publish variant; no circle extras are set.
        context.startActivity(new Intent(context, ForumPublishActivity.class).putExtra("is_square", true).putExtra("topic_id", topicId).putExtra("topic_name", topicName).putExtra("type", 0));
    }

    public static void openTokenWebPage(Context context, String title, String url) {
        UserInfo userInfo = YMApplication.getInstance().getUserInfo();
        // Token and uid are appended as path segments. For example, a base ".../page" becomes
        // ".../page/token/<token>/uid/<uid>". userInfo is dereferenced directly, so a signed-in
        // user is required before calling.
        context.startActivity(new Intent(context, WebCommonActivity.class)
                .putExtra("web_title", title)
                .putExtra("web_url", url + "/token/" + YMApplication.getInstance().getToken() + "/uid/" + userInfo.getUid())
        );
    }

    public static void openFollowList(Context context, int puid, int relation, String titleName) {
        context.startActivity(new Intent(context, FollowListActivity.class).putExtra("p_uid", puid).putExtra("relation", relation).putExtra("title_name", titleName));
    }

    public static void openWebPageUrl(Context context, String titile, String url) {
        // Uses the same extras as openWebPage; the url is passed through unchanged.
        context.startActivity(new Intent(context, WebCommonActivity.class).putExtra("web_title", titile).putExtra("web_url", url));
    }

    public static void openPageDetail(Context context, int pageId, String pageName) {
        context.startActivity(new Intent(context, PageDetailActivity.class).putExtra("page_id", pageId).putExtra("page_name", pageName));
    }

    public static void openForumPublishFromMate(Context context, int topicId, String topicName, int circleId, String circleName, boolean isFromMate) {
        // Unlike openSquarePublish, is_square is not set. Circle id and name plus the is_from_mate
        // flag are added alongside the topic.
        context.startActivity(new Intent(context, ForumPublishActivity.class).putExtra("topic_id", topicId).putExtra("topic_name", topicName).putExtra("circle_id", circleId).putExtra("circle_name", circleName).putExtra("is_from_mate", isFromMate).putExtra("type", 0));
    }

    public static void openDevelopDetail(Context context, CpDevelop develop) {
        // Copies name, url, price, status and cid of the CpDevelop into extras, so develop must be
        // non-null.
        context.startActivity(new Intent(context, DevelopDetailActivity.class).putExtra("title", develop.getName()).putExtra("url", develop.getUrl()).putExtra("price", develop.getPrice()).putExtra("status", develop.getStatus()).putExtra("cid", develop.getCid()));
    }

    /**
     * 安装下载好的版本文件
     */
    public static void installApk(final Context context, File targetFile) {
        // NEW_TASK is set because the context may not be an activity and the installer runs as its
        // own task.
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//适配安卓N
            //通过FileProvider创建一个content类型的Uri
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", targetFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Read and write access to the Uri is also granted explicitly to every package that
            // can handle this install intent, in addition to the read flag on the intent.
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, apkUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + targetFile.toString()),
                    "application/vnd.android.package-archive");
        }
        // The installer is started first and then the process is killed: after 1000 ms on O and
        // above, or at once below O. On pre-O devices no caller code after this call runs.
        context.startActivity(intent);

        // Android 8.0 及以上延迟一秒结束进程，以下直接结束
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // new Handler() binds to the calling thread's Looper, so this call needs a thread with
            // a Looper, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

}
