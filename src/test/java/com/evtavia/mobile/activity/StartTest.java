/*
 * Robolectric tests that drive the app's start flow end to end: the splash, the privacy and
 * permission dialogs of the welcome screen, SMS and phone-bind login, profile completion, the main
 * screen, deep-link parameters and the parameters every request carries. Each test opens
 * activities through the AppTest helpers and clicks views. It calls settle() so queued work and
 * requests can finish, then checks the started intent, the latest toast, AppSettings and the rows
 * the test backend stored. Some tests point the app at a throwaway local server by rewriting the
 * app.api.host system property, and they stop that server when done. AppSettings and YMApplication
 * are reached through getInstance(), so a test sets the state it relies on before opening a
 * screen.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.AppSettings;
import app.ui.dialog.EditTextDialog;
import app.util.Navigator;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.auth.LoginBindActivity;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.common.SplashActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    /**
     * Marks the privacy hint as accepted so the welcome screen goes on to its permission and page
     * flow instead of stopping at the privacy dialog. AppSettings.init runs first with the
     * Robolectric application because the test may not have opened any activity yet.
     */
    private static void privacyConfirmed() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        AppSettings.getInstance().setPrivacyHint(true);
    }

    @Test
    public void splashWithoutUserOpensWelcome() {
        // No loginAs call comes first, so no user is stored and the splash routes to the welcome
        // screen.
        SplashActivity splash = open(SplashActivity.class, null);
        assertEquals(WelcomeActivity.class.getName(), started(splash));
    }

    @Test
    public void splashWithStoredUserOpensMainWithJobsFromBackend() {
        // loginAs(1) stores user 1 and its token. The splash then starts MainActivity, and opening
        // that exact intent lets the job list load from the backend into the content frame.
        loginAs(1);
        SplashActivity splash = open(SplashActivity.class, null);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = open(MainActivity.class, next);
        // texts() gathers the text of the view tree. The gathered text is also the assertion
        // message, so a failure prints everything that was displayed.
        String shown = texts(main.findViewById(R.id.fl_content));
        assertTrue(shown, shown.contains("电子厂普工") && shown.contains("包装工") && shown.contains("高薪岗位"));
    }

    @Test
    public void privacyDialogConfirmStoresFlagAndCancelClosesWelcome() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // OK in the privacy dialog stores the hint flag and keeps the welcome screen open.
        // settle() lets the download-log request reach the backend, whose first row records device
        // "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_ok_btn).performClick();
        settle();
        assertTrue(AppSettings.getInstance().isPrivacyHint());
        assertFalse(welcome.isFinishing());
        assertEquals("1", backend.table("download_log").get(0).get("device").getAsString());

        // The flag is reset so that a fresh welcome screen shows the dialog again. Cancel then
        // finishes that activity without storing the flag.
        AppSettings.getInstance().setPrivacyHint(false);
        WelcomeActivity again = open(WelcomeActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.flat_dialog_cancel_btn).performClick();
        assertTrue(again.isFinishing());
        assertFalse(AppSettings.getInstance().isPrivacyHint());
    }

    @Test
    public void permissionDeniedShowsHintThatOpensSettingsOrCloses() {
        privacyConfirmed();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // Delivers a denied coarse-location result directly under request code 1003. The hint
        // dialog that follows must mention the location use.
        welcome.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(texts(hint.getWindow().getDecorView()).contains("地理位置"));
        // btn_set starts the system's application-details settings page. btn_cancel on the same
        // dialog then finishes the welcome screen.
        hint.findViewById(R.id.btn_set).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started(welcome));
        hint.findViewById(R.id.btn_cancel).performClick();
        assertTrue(welcome.isFinishing());

        // A grant moves on to the next missing permission.
        WelcomeActivity other = open(WelcomeActivity.class, null);
        // The permission is granted on the shadow application as well as reported in the result
        // array, so any check of the granted state agrees with the result. The follow-up request
        // is read back from the shadow activity under code 1002.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        other.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1002, shadowOf(other).getLastRequestedPermission().requestCode);
    }

    @Test
    public void welcomePagesLeadToLogin() {
        privacyConfirmed();
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        // With the default market row there are four pages. After setCurrentItem(2), the third
        // page view is attached to the pager, indicator 2 uses icon_circle_main and indicator 0
        // uses icon_circle_grey.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        assertEquals(pager, welcome.pageViews.get(2).getParent());
        assertEquals(R.drawable.icon_circle_main, shadowOf(welcome.indicators.get(2).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_circle_grey, shadowOf(welcome.indicators.get(0).getDrawable()).getCreatedFromResId());
        // enter_register starts the login screen and also finishes the welcome screen.
        welcome.findViewById(R.id.enter_register).performClick();
        assertEquals(LoginActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());

        // While the market reviews the app (status 1) the next start shows one page only.
        backend.table("market").get(0).addProperty("status", 1);
        open(WelcomeActivity.class, null);
        assertTrue(AppSettings.getInstance().isMarketCheck());
        assertEquals(1, ((ViewPager) open(WelcomeActivity.class, null).findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void smsLoginKeepsUserAndTokenAndOpensMain() {
        LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        // A full 11-digit number is entered before requesting the code. settle() lets the code
        // request finish so backend.smsCode can return the code sent to that number.
        login.findViewById(R.id.btn_code_send).performClick();
        settle();
        ((EditText) login.findViewById(R.id.verify_code)).setText(backend.smsCode("13800000001"));
        // iv_check is toggled before submitting, as in the empty-code test below.
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), started(login));

        // A restart reads the user and token back from storage; the token is a live session.
        YMApplication app = YMApplication.getInstance();
        // Clearing the cached user, the loaded flag and the in-memory token imitates a restart.
        // getUserInfo() then has to reload uid 1 from storage.
        app.userInfo = null;
        app.userLoaded = false;
        app.token = null;
        assertEquals(1, app.getUserInfo().getUid());
        // The last click_log row is read because earlier requests may also have added rows. A uid
        // of 1 there shows the request went out with the reloaded credentials.
        open(MainActivity2.class, null).reportClick(2);
        settle();
        List<JsonObject> clicks = backend.table("click_log");
        assertEquals(1, clicks.get(clicks.size() - 1).get("uid").getAsInt());
        // The code countdown's Timer ticks every second for good: stopped, it redraws no screen of a later test.
        login.countdownTimer.cancel();
    }

    @Test
    public void loginRefusesBadPhoneAndEmptyCodeWithoutRequest() {
        LoginActivity login = open(LoginActivity.class, null);
        // served counts the requests the backend has answered. It is read before any click so the
        // final comparison proves that none of the refusals sent a request.
        int served = backend.served.get();
        EditText phone = login.findViewById(R.id.phone);
        // Both an empty number and a seven-digit number are refused with the same toast.
        for (String bad : new String[]{"", "1380000"}) {
            phone.setText(bad);
            login.findViewById(R.id.btn_code_send).performClick();
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        }
        phone.setText("13800000001");
        login.findViewById(R.id.iv_check).performClick();
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // settle() runs before served is compared, so any request that had been queued would
        // already have been counted.
        settle();
        assertEquals(served, backend.served.get());
        assertNull(started(login));
    }

    @Test
    public void weixinLoginIsRefusedWithoutTheService() {
        LoginActivity login = open(LoginActivity.class, null);
        // Calls the WeChat login path directly with a made-up code. It must end in a toast, start
        // nothing and leave no stored user.
        login.loginByWeixinCode("wx-code");
        settle();
        assertEquals("微信登录不可用", ShadowToast.getTextOfLatestToast());
        assertNull(started(login));
        assertNull(YMApplication.getInstance().getUserInfo());
    }

    @Test
    public void incompleteProfileOpensRegInfoWhichSavesToBackend() throws Exception {
        // User 3's backend record makes requireRegInfo return true and start RegInfoActivity,
        // whose nickname field is filled from that user.
        loginAs(3);
        MainActivity2 from = open(MainActivity2.class, null);
        assertTrue(Navigator.requireRegInfo(from, 0, ""));
        Intent next = nextStarted(from);
        assertEquals(RegInfoActivity.class.getName(), next.getComponent().getClassName());
        RegInfoActivity reg = open(RegInfoActivity.class, next);
        assertEquals("王强", ((TextView) reg.findViewById(R.id.tv_nickname)).getText().toString());

        // Each field is set through its own control: gender through the male button, company
        // through the text dialog, the avatar through pickImage, which also uploads it, and the
        // city by answering the picker's intent with a code and a name.
        reg.findViewById(R.id.rl_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_male).performClick();
        reg.findViewById(R.id.rl_company).performClick();
        EditTextDialog company = (EditTextDialog) ShadowDialog.getLatestDialog();
        company.editText.setText("苏州精密机械");
        company.okButton.performClick();
        pickImage(reg, reg.findViewById(R.id.avatar));
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.rl_city).performClick();
        // receiveResult needs the intent RegInfoActivity actually started, so nextStarted fetches
        // the city picker request that rl_city started.
        shadowOf(reg).receiveResult(nextStarted(reg), Activity.RESULT_OK, new Intent().putExtra("city_code", "440300").putExtra("city_name", "深圳"));
        reg.findViewById(R.id.btn_submit).performClick();
        settle();

        // user(3) reads the stored backend record. The avatar key has the avatar/0/0/ prefix, the
        // uploaded bytes equal the local file at avatarFilePath, and gender "1" matches both the
        // male choice and the cached user's gender of 1.
        JsonObject record = user(3);
        assertTrue(record.get("avatar_url").getAsString().startsWith("avatar/0/0/avatar_"));
        assertArrayEquals(Files.readAllBytes(Paths.get(reg.avatarFilePath)), backend.files.get(record.get("avatar_url").getAsString()));
        assertEquals("1", record.get("gender").getAsString());
        assertEquals("苏州精密机械", record.get("company").getAsString());
        assertEquals("440300", record.get("city_code").getAsString());
        assertEquals("深圳", record.get("city_name").getAsString());
        assertEquals(1, YMApplication.getInstance().getUserInfo().getGender());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginBindSetsThePhoneOfTheUser() throws Exception {
        loginAs(1);
        LoginBindActivity bind = open(LoginBindActivity.class, null);
        ((EditText) bind.findViewById(R.id.phone)).setText("13900000009");
        // An answer that is not JSON fails the request with the connection text.
        String host = System.getProperty("app.api.host");
        // The previous host is kept in a local variable before answering() overwrites the
        // property. It is put back after the server stops, so the second code request reaches the
        // usual backend.
        HttpServer other = answering("oops".getBytes(StandardCharsets.UTF_8));
        bind.findViewById(R.id.btn_code_send).performClick();
        settle();
        other.stop(0);
        System.setProperty("app.api.host", host);
        assertEquals(bind.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
        // The second click sends the code through the usual backend, so smsCode can return it for
        // the verify field.
        bind.findViewById(R.id.btn_code_send).performClick();
        settle();
        ((EditText) bind.findViewById(R.id.verify_code)).setText(backend.smsCode("13900000009"));
        bind.findViewById(R.id.btn_register).performClick();
        settle();
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // Binding reports RESULT_OK to the caller, and the backend's user 1 now holds the new
        // telphone.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals("13900000009", user(1).get("telphone").getAsString());
        bind.countdownTimer.cancel();
    }

    @Test
    public void mainShowsUnreadBadgeAndSwitchesPages() {
        loginAs(1);
        MainActivity main = open(MainActivity.class, null);
        // The badge text is the unread count shown for user 1, here 3.
        assertEquals("3", main.messageBadge.getText().toString());
        ((View) main.tabViews[MainActivity.TAB_SERVICE].getParent()).performClick();
        settle();
        assertTrue(main.pages[MainActivity.TAB_SERVICE].isVisible());
        assertFalse(main.pages[MainActivity.TAB_JOB].isVisible());
        assertTrue(texts(main.pages[MainActivity.TAB_SERVICE].getView()).contains("岗位推荐"));
    }

    @Test
    public void expiredSessionReturnsToWelcomeAndClearsUser() {
        loginAs(1);
        // A token unknown to the backend makes the main screen's request fail as an expired
        // session. The app then starts the welcome screen and drops the stored user.
        YMApplication.getInstance().setToken("forgotten");
        MainActivity main = open(MainActivity.class, null);
        assertEquals(WelcomeActivity.class.getName(), started(main));
        assertNull(YMApplication.getInstance().getUserInfo());
    }

    @Test
    public void linkParamsAreSavedAsShareOrInstall() {
        privacyConfirmed();
        // A view intent whose link carries a spreader uid and type is saved as the share values.
        // The install uid stays empty because no install callback has run yet.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://link.example/open?spreaderUid=7&spreaderType=2&params=job_5&customerUid=9"));
        SplashActivity splash = open(SplashActivity.class, link);
        assertEquals("7", AppSettings.getInstance().getShareUid());
        assertEquals("job_5", AppSettings.getInstance().getShareParam());
        assertEquals("", AppSettings.getInstance().getInstallUid());

        HashMap<String, String> install = new HashMap<>();
        install.put("spreaderUid", "8");
        install.put("spreaderType", "1");
        // onInstall is called on the splash's listener directly. Its uid and type are saved as the
        // install values.
        splash.umLinkListener.onInstall(install, Uri.EMPTY);
        assertEquals("8", AppSettings.getInstance().getInstallUid());
        assertEquals("1", AppSettings.getInstance().getInstallType());

        // Without a spreader type nothing is saved.
        install.remove("spreaderType");
        install.put("spreaderUid", "9");
        // spreaderUid is now 9 but spreaderType is absent, so the share uid keeps the 7 saved from
        // the link.
        splash.umLinkListener.onLink("/open", install);
        assertEquals("7", AppSettings.getInstance().getShareUid());
    }

    @Test
    public void itemConfigAppliesOnlyASuccessAnswer() throws Exception {
        // The first open of MainActivity2 loads the item config from the usual backend. The second
        // job type name and the two joining types are checked against it.
        open(MainActivity2.class, null);
        assertEquals("技工", AppSettings.getInstance().getJobList().get(1).getName());
        assertEquals(2, AppSettings.getInstance().getJoiningType().size());

        // Another code leaves the lists as they are, even with empty lists in its data.
        JsonObject data = new JsonObject();
        for (String key : new String[]{"job_type", "joining_type", "joining_invest"}) {
            data.add(key, new JsonArray());
        }
        // A failure answer with return_code 1001 whose data field, sent as a JSON string, holds
        // empty lists for all three keys.
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", 1001);
        answer.addProperty("return_info", "失败");
        answer.addProperty("data", data.toString());
        HttpServer other = answering(answer.toString().getBytes(StandardCharsets.UTF_8));
        // This open requests the config from the local server. The job and invest lists keep their
        // earlier sizes of three.
        open(MainActivity2.class, null);
        other.stop(0);
        assertEquals(3, AppSettings.getInstance().getJobList().size());
        assertEquals(3, AppSettings.getInstance().getJoiningInvest().size());
    }

    /** A server on this machine that answers every request with body; the app is pointed at it. */
    private static HttpServer answering(byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which getAddress() reads back for the host
        // property.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // Every path gets status 200 with the fixed body. A positive length sets the
            // Content-Length, and close() ends the exchange.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        // The property redirects the app's later requests. Callers stop the server when done and,
        // where later requests need the usual backend, restore the previous value.
        System.setProperty("app.api.host", "http://127.0.0.1:" + other.getAddress().getPort());
        return other;
    }

    @Test
    public void requestsCarryTokenUidAndAppVersion() {
        // Before any login, a click report carries its type and appVersion 595 but no token or
        // uid.
        MainActivity2 screen = open(MainActivity2.class, null);
        screen.reportClick(4);
        settle();
        Map<String, String> sent = backend.lastParams;
        assertEquals("4", sent.get("type"));
        assertEquals("595", sent.get("appVersion"));
        assertFalse(sent.containsKey("token") || sent.containsKey("uid"));

        // loginAs returns the token it stored. The next request carries that token and uid "2".
        String token = loginAs(2);
        screen.reportClick(4);
        settle();
        assertEquals(token, backend.lastParams.get("token"));
        assertEquals("2", backend.lastParams.get("uid"));
    }
}
