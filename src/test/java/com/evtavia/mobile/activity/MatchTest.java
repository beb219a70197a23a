package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.forum.detail.ForumSquareFragment;
import app.ui.dialog.EditTextDialog;
import app.ui.main.ForumFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Match profiles: the 脱单交友 entry, welcome, identity, profile form, index and settings. */
public class MatchTest extends AppTest {

    /** The match record of a user in the stand-in, or null. */
    protected JsonObject match(int uid) {
        for (JsonObject row : backend.table("matches")) {
            if (row.get("uid").getAsInt() == uid) return row;
        }
        return null;
    }

    /** Drags the pull-to-refresh view from its start (down) or from its end (up) and lets go. */
    protected void pull(View view, boolean fromEnd) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {400, fromEnd ? 300 : 500, fromEnd ? 0 : 800, fromEnd ? 0 : 800};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** Types into the edit dialog that a click opened and confirms it. */
    protected static void typeIn(String text) {
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText(text);
        dialog.okButton.performClick();
    }

    protected static String shown(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }

    @Test
    public void dateEntryOfTheForumTabOpensTheScreenOfTheUsersStatus() {
        loginAs(3);
        MainActivity main = open(MainActivity.class, null);
        main.showTab(MainActivity.TAB_FORUM);
        settle();
        ForumSquareFragment square = ((ForumFragment) main.pages[MainActivity.TAB_FORUM]).forumFragment;
        View entry = square.getView().findViewById(R.id.rl_comment);
        entry.performClick();
        settle();
        assertEquals(MatchWelcomeActivity.class.getName(), started(main));
        loginAs(63);
        entry.performClick();
        settle();
        assertEquals(MatchUpdateActivity.class.getName(), started(main));
        loginAs(1);
        entry.performClick();
        settle();
        assertEquals(MatchIndexActivity.class.getName(), started(main));
    }

    @Test
    public void welcomeShowsOpenProfilesAndACardOpensItFromWelcome() {
        loginAs(3);
        MatchWelcomeActivity welcome = open(MatchWelcomeActivity.class, null);
        String text = shown(welcome);
        assertTrue(text, text.contains("实名认证，资料人工审核") && text.contains("涛哥") && text.contains("芳芳"));
        assertFalse(text, text.contains("婷婷") || text.contains("磊子"));
        welcome.gridView.performItemClick(null, 0, 0);
        Intent detail = nextStarted(welcome);
        assertEquals(66, detail.getIntExtra("to_uid", 0));
        assertTrue(detail.getBooleanExtra("from_welcome", false));
    }

    @Test
    public void joinOpensTheIndexWithAnIdentityAndAsksForOneWithout() {
        loginAs(62);
        MatchWelcomeActivity welcome = open(MatchWelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_join).performClick();
        settle();
        assertEquals(MatchIndexActivity.class.getName(), started(welcome));
        assertTrue(welcome.isFinishing());
        assertEquals(1, match(62).get("status").getAsInt());

        loginAs(3);
        welcome = open(MatchWelcomeActivity.class, null);
        welcome.findViewById(R.id.btn_join).performClick();
        settle();
        assertEquals("开通前请先完成实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(MatchIdentifyActivity.class.getName(), started(welcome));
        assertNull(match(3));
    }

    @Test
    public void identityCreatesTheProfileAndGoesOnToTheForm() {
        loginAs(3);
        MatchIdentifyActivity identify = open(MatchIdentifyActivity.class, null);
        identify.findViewById(R.id.rl_name).performClick();
        typeIn("王强");
        identify.findViewById(R.id.rl_number).performClick();
        typeIn("32050219900512123X");
        identify.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("认证成功，最后完善一下个人信息", ShadowToast.getTextOfLatestToast());
        assertEquals(MatchUpdateActivity.class.getName(), started(identify));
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
        identify.findViewById(R.id.btn_submit).performClick();
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        identify.findViewById(R.id.rl_name).performClick();
        typeIn("王强");
        identify.findViewById(R.id.rl_number).performClick();
        typeIn("3205021990");
        identify.findViewById(R.id.btn_submit).performClick();
        assertEquals("身份证格式有误，请检查", ShadowToast.getTextOfLatestToast());
        identify.findViewById(R.id.rl_number).performClick();
        typeIn("99050219900512123X");
        identify.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals("身份证号码有误", ShadowToast.getTextOfLatestToast());
        assertNull(match(3));
    }
}
