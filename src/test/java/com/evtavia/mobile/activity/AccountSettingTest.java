/*
 * Runs the settings screens against the test backend. The tests cover WeChat and phone bind
 * status, phone binding through LoginBindActivity, the version check and its download, cache,
 * logout and account deletion. They also cover the blacklist with its paging, feedback, and the
 * about page's links and cooperation dialog. Each test logs in first and reads results from
 * backend rows, toasts and the intents the screens start. Tests that reach a host the backend does
 * not serve wait with settleUntil for the failure toast.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.LoginBindActivity;
import com.evtavia.mobile.activity.common.SplashActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;
import com.evtavia.mobile.activity.my.AboutYouMaoActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.setting.FeedbackActivity;
import com.evtavia.mobile.activity.setting.SettingActivity;
import com.evtavia.mobile.activity.setting.UserBlackListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (binding, version, cache, logout), the blacklist, feedback and the about page. */
public class AccountSettingTest extends AccountTestBase {

    @Test
    public void bindStatusComesFromTheUsersRecord() {
        // User 2's record has both a WeChat id and a phone, so both rows read 已绑定 and tapping them
        // only toasts.
        loginAs(2);
        SettingActivity bound = open(SettingActivity.class, null);
        assertEquals("已绑定", bound.wxStatusText.getText().toString());
        assertEquals("已绑定", bound.telStatusText.getText().toString());
        bound.wxBindLayout.performClick();
        assertEquals("微信号已绑定", ShadowToast.getTextOfLatestToast());
        bound.telBindLayout.performClick();
        assertEquals("手机号已绑定", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindAPhoneThroughTheBindScreen() {
        loginAs(1);
        // Removing telphone from the stored record before the screen opens makes the status 未绑定
        // and lets the tap open the bind screen.
        user(1).remove("telphone");
        SettingActivity setting = open(SettingActivity.class, null);
        assertEquals("未绑定", setting.telStatusText.getText().toString());
        setting.telBindLayout.performClick();
        Intent next = nextStarted(setting);
        assertEquals(LoginBindActivity.class.getName(), next.getComponent().getClassName());

        LoginBindActivity bind = open(LoginBindActivity.class, next);
        ((EditText) bind.findViewById(R.id.phone)).setText("13800000021");
        // The backend issues a code on send, and smsCode reads it back, so the verify field holds
        // the code just sent.
        bind.findViewById(R.id.btn_code_send).performClick();
        settle();
        ((EditText) bind.findViewById(R.id.verify_code)).setText(backend.smsCode("13800000021"));
        bind.findViewById(R.id.btn_register).performClick();
        settle();
        // The bind screen ends with RESULT_OK and the record now has the number; the settings
        // screen redraws from its own result, here with no data.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13800000021", user(1).get("telphone").getAsString());
        shadowOf(setting).receiveResult(next, Activity.RESULT_OK, null);
        assertEquals("已绑定", setting.telStatusText.getText().toString());
        // The code countdown's Timer ticks every second for good: stopped, it redraws no screen of a later test.
        bind.countdownTimer.cancel();
    }

    @Test
    public void weChatBindEndsAtTheAbsentWeChatApp() {
        // No WeChat app is installed, so the bind attempt starts nothing and the record gets no
        // wx_openid.
        loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        assertEquals("未绑定", setting.wxStatusText.getText().toString());
        setting.wxBindLayout.performClick();
        settle();
        assertNull(nextStarted(setting));
        assertEquals("未绑定", setting.wxStatusText.getText().toString());
        assertFalse(user(1).has("wx_openid"));
    }

    @Test
    public void versionCheckOffersTheNewerVersionOrSaysItIsTheLatest() {
        // The download service is bound first because the update button starts a download; the
        // offer shows the server's newer version and its notes.
        bindDownloadService();
        loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.versionLayout.performClick();
        settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        String shown = texts(offer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("有新版本可更新") && shown.contains("新增岗位收藏，修复已知问题"));
        assertEquals("更新", ((TextView) offer.findViewById(R.id.flat_dialog_ok_btn)).getText().toString());
        // The new version's download ends at the absent file host, and its progress dialog closes.
        offer.findViewById(R.id.flat_dialog_ok_btn).performClick();
        assertTrue(setting.downloadDialog.isShowing());
        // The failure toast arrives asynchronously, so the test waits for it before checking that
        // the progress dialog has closed.
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
        assertFalse(setting.downloadDialog.isShowing());

        // With version_latest at 595, the server no longer offers a newer version and the check
        // only toasts.
        backend.table("app_version").get(0).addProperty("version_latest", 595);
        setting.versionLayout.performClick();
        settle();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheOnlySaysSo() {
        loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.rl_cache).performClick();
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutEndsTheSessionAndRestartsTheApp() {
        // loginAs answers the session token, which is kept so it can be replayed after logout.
        String token = loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.logoutButton.performClick();
        settle();
        Intent next = nextStarted(setting);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP exactly, so any added flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertNull(YMApplication.getInstance().getUserInfo());

        // The old token is no session any more: the next request answers 999 and opens Welcome.
        loginAs(2);
        // Putting user 1's old token under user 2's login makes the screen's first request use the
        // ended session.
        YMApplication.getInstance().setToken(token);
        SettingActivity again = open(SettingActivity.class, null);
        assertEquals(WelcomeActivity.class.getName(), started(again));
        assertNull(YMApplication.getInstance().getUserInfo());
    }

    /**
     * Deleting asks first and, once confirmed, goes to the splash screen like logout. With the
     * backend stopped, logout only toasts about the network and the user info is kept.
     */
    @Test
    public void deleteAccountAsksThenLogsOutAndAnAbsentNetworkSaysSo() {
        loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.logoffButton.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确定注销账户？"));
        confirm();
        assertEquals(SplashActivity.class.getName(), started(setting));

        loginAs(1);
        SettingActivity offline = open(SettingActivity.class, null);
        backend.stop();
        offline.logoutButton.performClick();
        settle();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
        assertNotNull(YMApplication.getInstance().getUserInfo());
    }

    @Test
    public void blacklistShowsMyBlockedUsersAndOpensTheirPages() {
        // User 1 has blocked two users, and item position 1 opens uid 11's page. User 2 has
        // blocked nobody, so the empty view shows and the list is hidden.
        loginAs(1);
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.rl_user_black).performClick();
        assertEquals(UserBlackListActivity.class.getName(), started(setting));
        UserBlackListActivity list = open(UserBlackListActivity.class, null);
        String shown = texts(list.listView);
        assertTrue(shown, shown.contains("孙丽") && shown.contains("王强"));
        list.listView.getRefreshableView().performItemClick(null, 1, 0);
        Intent next = nextStarted(list);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("p_uid", 0));

        loginAs(2);
        UserBlackListActivity empty = open(UserBlackListActivity.class, null);
        assertTrue(texts(empty.emptyView).contains("暂时没有黑名单"));
        assertEquals(View.GONE, empty.listView.getVisibility());
    }

    @Test
    public void blacklistPullUpAddsTheNextPageAndKeepsItAtTheEnd() {
        // Ten rows blocking uid 10 join user 1's two, 12 in all. The first page holds 10, and
        // pull-up sends last_id 10 and adds 2. A further pull-up adds none while the list stays
        // shown, and pulling down reloads only the first 10.
        for (int bid = 3; bid < 13; bid++) {
            JsonObject row = backend.table("blacklist").get(0).deepCopy();
            row.addProperty("bid", bid);
            row.addProperty("b_uid", 10);
            backend.table("blacklist").add(row);
        }
        loginAs(1);
        UserBlackListActivity list = open(UserBlackListActivity.class, null);
        assertEquals(10, list.blackList.size());
        pull(list.listView, true);
        assertEquals("10", backend.lastParams.get("last_id"));
        assertEquals(12, list.blackList.size());
        pull(list.listView, true);
        assertEquals(12, list.blackList.size());
        assertEquals(View.VISIBLE, list.listView.getVisibility());
        pull(list.listView, false);
        assertEquals(10, list.blackList.size());
    }

    @Test
    public void feedbackIsSavedAndAnEmptyOneRefused() {
        loginAs(1);
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // The empty send is refused at once; the filled one is saved as fb_content and closes the
        // screen.
        feedback.btnSend.performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        feedback.editText.setText("夜班岗位太少");
        feedback.btnSend.performClick();
        settle();
        assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        assertNotNull(row("feedbacks", "uid", "1", "fb_content", "夜班岗位太少"));
    }

    @Test
    public void aboutPageOpensTheAgreementAndPrivacyPages() {
        loginAs(1);
        AboutYouMaoActivity about = open(AboutYouMaoActivity.class, null);
        // The agreement row opens WebCommonActivity with the service's agreement URL, the privacy
        // row passes its own title, and the web screen built from the first intent shows the
        // agreement title.
        about.findViewById(R.id.rl_agreement).performClick();
        Intent page = nextStarted(about);
        assertEquals(WebCommonActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.service-host.example/u.php/Index/mobile/agreement", page.getStringExtra("web_url"));
        about.findViewById(R.id.rl_privacy).performClick();
        assertEquals("隐私政策", nextStarted(about).getStringExtra("web_title"));
        WebCommonActivity web = open(WebCommonActivity.class, page);
        assertTrue(texts(web.getWindow().getDecorView()).contains("用户协议"));
    }

    @Test
    public void cooperateDialogLoadsTheQrCodeAndEndsAtTheAbsentWeChat() {
        // The dialog gets its QR path from the backend. Saving the image fails at the absent host,
        // so agent_clicks stays empty. The jump button then starts WeChat's launcher activity and
        // closes the dialog.
        bindDownloadService();
        loginAs(1);
        AboutYouMaoActivity about = open(AboutYouMaoActivity.class, null);
        about.findViewById(R.id.rl_cooperate).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("商务合作"));
        assertEquals("setting/cooperate_qr.png", ((app.ui.dialog.CooperateDialog) dialog).weixinUrl);
        // Saving the QR ends at the absent image host; only a saved QR logs the click.
        dialog.findViewById(R.id.btn_download).performClick();
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
        assertTrue(backend.table("agent_clicks").isEmpty());
        dialog.findViewById(R.id.btn_jump).performClick();
        assertEquals("com.tencent.mm.ui.LauncherUI", nextStarted(about).getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }
}
