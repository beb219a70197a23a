/*
 * Drives the match screens under Robolectric against the backend tables. Each test logs in as
 * users whose matches rows differ, then checks what each screen shows, which toast it raises,
 * which activity it starts and what it writes back to the matches row. Screens are often opened
 * one after another within a test, and the login may switch users partway through, so a later
 * check can read state written by an earlier step. Checks that follow a backend answer come after
 * settle(), while some field checks are read straight after the click.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import app.ui.dialog.ConfirmDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.activity.match.MatchIdentifyActivity;
import com.evtavia.mobile.activity.match.MatchIndexActivity;
import com.evtavia.mobile.activity.match.MatchPhotoActivity;
import com.evtavia.mobile.activity.match.MatchRequestActivity;
import com.evtavia.mobile.activity.match.MatchSettingActivity;
import com.evtavia.mobile.activity.match.MatchUpdateActivity;
import com.evtavia.mobile.activity.match.MatchVisitActivity;
import com.evtavia.mobile.activity.match.MatchWelcomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Match profiles: the 脱单交友 entry, welcome, identity, profile form, index and settings. */
public class MatchTest extends MatchTestBase {

    @Test
    public void welcomeShowsOpenProfilesAndACardOpensItFromWelcome() {
        // User 3's welcome grid lists 涛哥 and 芳芳 but leaves out 婷婷 and 磊子, and its first cell
        // belongs to uid 66.
        loginAs(3);
        MatchWelcomeActivity welcome = open(MatchWelcomeActivity.class, null);
        String text = shown(welcome);
        assertTrue(text, text.contains("实名认证，资料人工审核") && text.contains("涛哥") && text.contains("芳芳"));
        assertFalse(text, text.contains("婷婷") || text.contains("磊子"));
        // Tapping cell 0 starts the detail screen with to_uid 66 and from_welcome set to true.
        welcome.gridView.performItemClick(null, 0, 0);
        Intent detail = nextStarted(welcome);
        assertEquals(66, detail.getIntExtra("to_uid", 0));
        assertTrue(detail.getBooleanExtra("from_welcome", false));
    }

    @Test
    public void joinOpensTheIndexWithAnIdentityAndAsksForOneWithout() {
        // User 62 already has an identity. Joining starts the index, finishes the welcome screen
        // so that back does not return to it, and sets the matches row status to 1.
        loginAs(62);
        MatchWelcomeActivity welcome = open(MatchWelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_join).performClick();
        settle();
        assertEquals(MatchIndexActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());
        assertEquals(1, match(62).get("status").getAsInt());

        // User 3 has no identity. Joining asks for one by toast and starts the identity screen,
        // and no matches row is created yet.
        loginAs(3);
        welcome = open(MatchWelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_join).performClick();
        settle();
        assertEquals("开通前请先完成实名认证", toast());
        assertEquals(MatchIdentifyActivity.class.getName(), started(welcome));
        assertNull(match(3));
    }

    @Test
    public void identityCreatesTheProfileAndGoesOnToTheForm() {
        loginAs(3);
        MatchIdentifyActivity identify = open(MatchIdentifyActivity.class, null);
        // Name and number are entered through edit dialogs that their rows open, and typeInDialog
        // answers the latest dialog.
        identify.findViewById(R.id.rl_name).performClick();
        typeInDialog("王强");
        identify.findViewById(R.id.rl_number).performClick();
        typeInDialog("32050219900512123X");
        identify.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("认证成功，最后完善一下个人信息", toast());
        assertEquals(MatchUpdateActivity.class.getName(), started(identify));
        // Only the name and the number were typed. The row also gets id_area and gender, and its
        // status stays 0 until a join sets it to 1.
        JsonObject row = match(3);
        assertEquals("王强", row.get("id_name").getAsString());
        assertEquals("江苏", row.get("id_area").getAsString());
        assertEquals(1, row.get("gender").getAsInt());
        assertEquals(0, row.get("status").getAsInt());
    }

    @Test
    public void identityChecksItsFieldsAndTheNumber() {
        loginAs(3);
        MatchIdentifyActivity identify = open(MatchIdentifyActivity.class, null);
        // An empty form is refused first, with 信息填写不完整.
        identify.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息填写不完整", toast());
        identify.findViewById(R.id.rl_name).performClick();
        typeInDialog("王强");
        identify.findViewById(R.id.rl_number).performClick();
        typeInDialog("3205021990");
        identify.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证格式有误，请检查", toast());
        identify.findViewById(R.id.rl_number).performClick();
        typeInDialog("99050219900512123X");
        identify.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("身份证号码有误", toast());
        assertNull(match(3));
    }

    @Test
    public void profileFormLoadsTheProfileAndSubmitsItsEditsForReview() {
        loginAs(1);
        MatchUpdateActivity update = open(MatchUpdateActivity.class, null);
        String text = shown(update);
        // User 1's stored profile fills the form: education, height with its cm suffix, self
        // introduction and WeChat id all appear on screen.
        assertTrue(text, text.contains("大专") && text.contains("175cm") && text.contains("上海电子厂技术员") && text.contains("zhangming88"));
        update.findViewById(R.id.rl_education).performClick();
        // Education picks are stored one above their list position, so item 3 is saved as
        // education 4.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        update.findViewById(R.id.rl_self).performClick();
        typeInDialog("在苏州做模具，爱爬山");
        update.findViewById(R.id.rl_weixin).performClick();
        typeInDialog("ming_suzhou");
        update.findViewById(R.id.rl_city).performClick();
        // The city row starts CityChooseActivity for a result. Sending back city_code 320500 and
        // city_name 苏州 replaces choosing in that screen, and the two values land in loc_city_code
        // and loc_city_name.
        Intent city = shadowOf(update).getNextStartedActivityForResult().intent;
        assertEquals(CityChooseActivity.class.getName(), city.getComponent().getClassName());
        shadowOf(update).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city_code", "320500").putExtra("city_name", "苏州"));
        update.findViewById(R.id.btn_submit).performClick();
        settle();
        JsonObject row = match(1);
        assertEquals(4, row.get("education").getAsInt());
        assertEquals("在苏州做模具，爱爬山", row.get("self_introduce").getAsString());
        assertEquals("ming_suzhou", row.get("weixin").getAsString());
        assertEquals("苏州", row.get("loc_city_name").getAsString());
        assertEquals("320500", row.get("loc_city_code").getAsString());
        // Submitting edits puts the profile back into review: check_status becomes 3 and the
        // submit button reads 信息审核中.
        assertEquals(3, row.get("check_status").getAsInt());
        assertEquals("信息审核中", update.submitButton.getText().toString());
    }

    @Test
    public void profileFormChecksCoverFieldsAndNicknameAndShowsAFailedReview() {
        // Checks run in a fixed order. User 65 has no cover, so the cover message comes first.
        // User 1 has a cover, so its emptied nickname is named next, and after that an emptied
        // counter field gives the general incomplete message.
        loginAs(65);
        MatchUpdateActivity update = open(MatchUpdateActivity.class, null);
        update.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传封面图", toast());

        loginAs(1);
        // The backend row is changed before the form opens, so the form loads the empty nickname.
        match(1).addProperty("nickname", "");
        update = open(MatchUpdateActivity.class, null);
        update.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写昵称", toast());
        update.findViewById(R.id.rl_nickname).performClick();
        typeInDialog("明哥");
        update.findViewById(R.id.rl_counter).performClick();
        typeInDialog("");
        update.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息未填写完整", toast());
        update.findViewById(R.id.rl_counter).performClick();
        typeInDialog("真诚就好");
        update.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("明哥", match(1).get("nickname").getAsString());

        // User 63's row carries a failed review, and the form shows its reason after 信息审核失败.
        loginAs(63);
        update = open(MatchUpdateActivity.class, null);
        assertTrue(shown(update).contains("信息审核失败：封面图不清晰"));
    }

    @Test
    public void coverIsUploadedAndAFirstProfileGoesToReviewOnceItsEducationIsChosen() throws Exception {
        loginAs(65);
        // User 65's status is set to 0 before the form opens. This submission ends with the long
        // first-time toast rather than the button text checked for user 1.
        match(65).addProperty("status", 0);
        MatchUpdateActivity update = open(MatchUpdateActivity.class, null);
        update.findViewById(R.id.rl_cover).performClick();
        // The cover row first shows a notice. Its btn_know button leads on to picking an image,
        // after which coverUrl holds the upload key and the backend files map holds the file under
        // that key.
        pickImage(update, ShadowDialog.getLatestDialog().findViewById(R.id.btn_know));
        assertTrue(update.coverUrl, update.coverUrl.startsWith("match/info/5/65/pet_"));
        assertTrue(backend.files.containsKey(update.coverUrl));
        update.findViewById(R.id.rl_nickname).performClick();
        typeInDialog("刚子");
        update.findViewById(R.id.rl_height).performClick();
        // Picks are indices into the dialog lists. Height item 30 is stored as 170, income item 2
        // as 3, and education item 1 as 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(30);
        update.findViewById(R.id.rl_income).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        update.findViewById(R.id.rl_self).performClick();
        typeInDialog("上海汽配厂装配工");
        update.findViewById(R.id.rl_counter).performClick();
        typeInDialog("勤快顾家");
        update.findViewById(R.id.rl_city).performClick();
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("city_code", "310100").putExtra("city_name", "上海"));
        update.findViewById(R.id.btn_submit).performClick();
        settle();
        // Education is checked after the other fields: with everything else filled, the submit is
        // refused with 请选择学历 and check_status stays 0.
        assertEquals("请选择学历", toast());
        assertEquals(0, match(65).get("check_status").getAsInt());
        update.findViewById(R.id.rl_education).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        update.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("提交成功，1个工作日内审核完毕，审核成功后即可进入脱单交友专区", toast());
        JsonObject row = match(65);
        // The saved cover_image equals the coverUrl kept by the form.
        assertEquals(update.coverUrl, row.get("cover_image").getAsString());
        assertEquals("刚子", row.get("nickname").getAsString());
        assertEquals(170, row.get("height").getAsInt());
        assertEquals(3, row.get("income").getAsInt());
        assertEquals(2, row.get("education").getAsInt());
        assertEquals(3, row.get("check_status").getAsInt());
    }

    @Test
    public void coverNeedsTheCamera() {
        loginAs(65);
        MatchUpdateActivity update = open(MatchUpdateActivity.class, null);
        update.findViewById(R.id.rl_cover).performClick();
        // The notice's button leads to the camera permission. A denial passed with request code
        // 1004 gives the camera toast and leaves coverUrl null.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_know).performClick();
        update.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍摄功能需要授予摄像头权限", toast());
        assertNull(update.coverUrl);
    }

    @Test
    public void indexListsProfilesByTabPagesOnAndOpensOne() {
        loginAs(1);
        MatchIndexActivity index = open(MatchIndexActivity.class, null);
        String text = shown(index);
        // User 1's default tab lists 芳芳, 静静 and 娜娜 with a city, and leaves out 涛哥, 阿明 and 婷婷.
        assertTrue(text, text.contains("芳芳") && text.contains("静静") && text.contains("娜娜") && text.contains("苏州"));
        assertFalse(text, text.contains("涛哥") || text.contains("阿明") || text.contains("婷婷"));
        index.findViewById(R.id.tv_home).performClick();
        settle();
        text = shown(index);
        assertTrue(text, text.contains("涛哥") && text.contains("娜娜"));
        // Choosing the tv_home tab reloads the list with is_home=1, and 涛哥 now appears.
        assertEquals("1", backend.lastParams.get("is_home"));
        // Loading more sends last_id 1700002000 and load_count 4. With nothing further to load,
        // the screen toasts no_more_data.
        pull(index.refreshLayout, true);
        assertEquals("1700002000", backend.lastParams.get("last_id"));
        assertEquals("4", backend.lastParams.get("load_count"));
        assertEquals(index.getString(R.string.no_more_data), toast());
        // After the reload, row 0 is uid 66, the same profile the welcome grid put first.
        index.listView.performItemClick(null, 0, 0);
        Intent detail = nextStarted(index);
        assertEquals(MatchDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(66, detail.getIntExtra("to_uid", 0));
    }

    @Test
    public void indexButtonsOpenTheirScreensOnceTheProfileIsFilledIn() {
        // User 65's basic information is not filled in, so the photo button starts nothing and
        // shows a ConfirmDialog instead. Only its OK button starts the profile form.
        loginAs(65);
        MatchIndexActivity index = open(MatchIndexActivity.class, null);
        index.findViewById(R.id.ll_photo).performClick();
        assertNull(nextStarted(index));
        ConfirmDialog gate = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有完善基本信息", gate.titleText.getText().toString());
        gate.okButton.performClick();
        assertEquals(MatchUpdateActivity.class.getName(), started(index));

        loginAs(1);
        index = open(MatchIndexActivity.class, null);
        // buttons and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.ll_basic, R.id.ll_photo, R.id.ll_collect, R.id.iv_setting};
        Class<?>[] screens = {MatchUpdateActivity.class, MatchPhotoActivity.class, MatchRequestActivity.class, MatchSettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            index.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), started(index));
        }
    }

    @Test
    public void visitorBadgeShowsNewVisitsUntilTheVisitorsAreSeen() {
        loginAs(1);
        // The index is built with a controller rather than open() so that the same instance can be
        // paused and resumed later.
        ActivityController<MatchIndexActivity> controller = Robolectric.buildActivity(MatchIndexActivity.class).setup();
        settle();
        MatchIndexActivity index = controller.get();
        // User 1 has a new visit, so the badge is visible.
        assertEquals(View.VISIBLE, index.visitNewView.getVisibility());
        index.findViewById(R.id.ll_visit).performClick();
        assertEquals(MatchVisitActivity.class.getName(), started(index));
        // Opening the visit list marks the visits seen in match_visits. Resuming the index
        // re-reads them and hides the badge.
        open(MatchVisitActivity.class, null);
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, index.visitNewView.getVisibility());
        assertEquals(0, backend.table("match_visits").get(0).get("is_new").getAsInt());
    }

    @Test
    public void settingShowsTheStatusAndClosingHidesTheProfile() {
        loginAs(62);
        MatchSettingActivity setting = open(MatchSettingActivity.class, null);
        // User 62's status reads 已关闭.
        assertEquals("已关闭", setting.statusText.getText().toString());

        loginAs(1);
        // The index is opened first so the test can check that closing finishes it together with
        // the setting screen.
        MatchIndexActivity index = open(MatchIndexActivity.class, null);
        setting = open(MatchSettingActivity.class, null);
        assertEquals("已开启", setting.statusText.getText().toString());
        // Tapping the status row only asks for confirmation. The row status changes to 0 once OK
        // is pressed.
        setting.findViewById(R.id.rl_status).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认要关闭", confirm.titleText.getText().toString());
        confirm.okButton.performClick();
        settle();
        assertEquals(0, match(1).get("status").getAsInt());
        assertTrue(setting.isFinishing() && index.isFinishing());
    }
}
