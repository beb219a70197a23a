/*
 * Checks the 我的 tab of MainActivity and the older MyActivity page, opened from the 招聘 tab's 我的
 * button. It covers the name, role blocks and rows each shows for different logged-in users, and
 * the screen or intent each click starts. myTab and myPage open fresh screens on every call, so a
 * login changed between calls shows on the next one. myTab also stores the MainActivity in main,
 * and the tab tests pass that to started and nextStarted, so myTab must come first. Users differ
 * by role: 1 has the spreader block, 10 the agent and manager blocks, 11 the partner block, and 3
 * lacks basic info.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentIndexActivityOld;
import com.evtavia.mobile.activity.agent.AgentPageActivity;
import com.evtavia.mobile.activity.auth.LoginActivity;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.common.WelcomeActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.job.JobInterviewActivity;
import com.evtavia.mobile.activity.job.ResumeUpdateActivity;
import com.evtavia.mobile.activity.joining.JoiningConsultActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.my.AboutYouMaoActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.setting.FeedbackActivity;
import com.evtavia.mobile.activity.setting.SettingActivity;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我的 tab (MyFragment) and the older 我的 page (MyActivity) opened from the 招聘 tab. */
public class AccountMyTest extends AccountTestBase {

    /**
     * Set by each myTab call; the tab's clicks start their screens from this activity.
     */
    private MainActivity main;

    /** MainActivity on its 我的 tab, and the tab's view. */
    private View myTab() {
        main = open(MainActivity.class, null);
        // Opens a new MainActivity each time and switches it to the 我的 tab.
        return showTab(MainActivity.TAB_MY);
    }

    /**
     * Clicks the parent of the tab's view, waits with settle(), and returns that tab page's root
     * view.
     */
    private View showTab(int tab) {
        ((View) main.tabViews[tab].getParent()).performClick();
        settle();
        return main.pages[tab].getView();
    }

    /** MyActivity as the 招聘 tab's 我的 button starts it. */
    private MyActivity myPage() {
        View jobs = open(MainActivity.class, null).pages[MainActivity.TAB_JOB].getView();
        jobs.findViewById(R.id.iv_my).performClick();
        // The started intent is checked to be for MyActivity and then used to open it, so the page
        // gets the extras the button set.
        Intent next = nextStarted((Activity) jobs.getContext());
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        return open(MyActivity.class, next);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks each view and checks the screen that it starts: id, class, ... */
    private static void opens(Activity from, View root, Object... idsAndClasses) {
        // Arguments alternate view id and class, so the array length must be even; each click is
        // checked by the name of the class it starts.
        for (int i = 0; i < idsAndClasses.length; i += 2) {
            root.findViewById((Integer) idsAndClasses[i]).performClick();
            assertEquals(((Class<?>) idsAndClasses[i + 1]).getName(), started(from));
        }
    }

    @Test
    public void myTabShowsTheUserAndTheBlocksOfTheirRoles() {
        loginAs(1);
        View tab = myTab();
        assertEquals("张明", text(tab, R.id.my_username));
        // For user 1 the second line reads 用户ID: 1, and only the spreader block is shown.
        assertEquals("用户ID: 1", text(tab, R.id.tv_user_type));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_block_spreader).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_block_agent).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_block_manager).getVisibility());

        loginAs(10);
        // User 10 shows both the agent and manager blocks, and the recruit row is hidden.
        View manager = myTab();
        assertEquals("赵敏", text(manager, R.id.my_username));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_block_agent).getVisibility());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.ll_block_manager).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.rl_recruit).getVisibility());

        // A later change of the user (e.g. a saved profile) shows when the tab comes back.
        YMApplication.getInstance().getUserInfo().setNickname("赵敏敏");
        // Leaving the tab and coming back makes it read the name again from the application's
        // user.
        showTab(MainActivity.TAB_JOB);
        assertEquals("赵敏敏", text(showTab(MainActivity.TAB_MY), R.id.my_username));
    }

    @Test
    public void marketCheckShowsTheUidAndHidesRows() {
        // With the market row's status at 1 and WelcomeActivity opened first, the name becomes
        // 用户ID：1 with a full-width colon, the fans and user type rows hide, and the profile row
        // starts nothing.
        backend.table("market").get(0).addProperty("status", 1);
        loginAs(1);
        open(WelcomeActivity.class, null);
        View tab = myTab();
        assertEquals("用户ID：1", text(tab, R.id.my_username));
        assertEquals(View.GONE, tab.findViewById(R.id.rl_fan).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_user_type).getVisibility());
        tab.findViewById(R.id.rl_profile).performClick();
        assertNull(started(main));
    }

    @Test
    public void portraitOpensMyProfileOrAsksForTheBasicInfoFirst() {
        loginAs(1);
        View tab = myTab();
        tab.findViewById(R.id.image_portrait).performClick();
        Intent next = nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // User 1's portrait opens that user's own profile with p_uid 1.
        assertEquals(1, next.getIntExtra("p_uid", 0));

        loginAs(3);
        // User 3 lacks basic info, so the profile row toasts and starts RegInfoActivity with type
        // 5.
        myTab().findViewById(R.id.rl_profile).performClick();
        assertEquals("请您先完善基本信息", ShadowToast.getTextOfLatestToast());
        Intent reg = nextStarted(main);
        assertEquals(RegInfoActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(5, reg.getIntExtra("type", 0));
    }

    @Test
    public void inviteCopiesTheDownloadLink() {
        loginAs(1);
        myTab().findViewById(R.id.rl_encourage).performClick();
        // The invite row opens a share dialog; confirming it copies the download link to the
        // clipboard and toasts 复制成功.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给好友"));
        confirm();
        assertEquals("https://www.app-host.example/index.php?r=1222345", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webRowsOpenTheirPagesWithTheSession() {
        // loginAs returns the session token, which the money row's URL carries as a path segment
        // after token, followed by uid 10.
        String token = loginAs(10);
        View tab = myTab();
        tab.findViewById(R.id.rl_money).performClick();
        Intent money = nextStarted(main);
        assertEquals(WebCommonActivity.class.getName(), money.getComponent().getClassName());
        assertEquals("https://www.app-host.example/u.php/Spreader/index/index/token/" + token + "/uid/10", money.getStringExtra("web_url"));
        tab.findViewById(R.id.ll_block_manager).performClick();
        assertEquals("经纪人主管后台", nextStarted(main).getStringExtra("web_title"));
        tab.findViewById(R.id.rl_recruit).performClick();
        // The recruit row is visible only for roles like user 1's; here it opens its landing page
        // URL without the session.
        assertEquals("http://www.app-host.example/u.php/Agent/recruit/landpage", nextStarted(main).getStringExtra("web_url"));
    }

    @Test
    public void myTabRowsOpenTheirScreens() {
        loginAs(1);
        View tab = myTab();
        // The fans row opens the user's own follow list, titled 我的关注, and the collect row's intent
        // carries type 3, the collected-posts list.
        tab.findViewById(R.id.rl_fan).performClick();
        Intent follows = nextStarted(main);
        assertEquals(FollowListActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(1, follows.getIntExtra("p_uid", 0));
        assertEquals("我的关注", follows.getStringExtra("title_name"));
        tab.findViewById(R.id.rl_collect).performClick();
        assertEquals(3, nextStarted(main).getIntExtra("type", 0));
        // Each remaining row is checked only by the class of the screen it starts.
        opens(main, tab, R.id.rl_feedback, FeedbackActivity.class, R.id.rl_about_youmao, AboutYouMaoActivity.class,
                R.id.iv_setting, SettingActivity.class, R.id.rl_resume, JobInterviewActivity.class,
                R.id.rl_deliver, ResumeUpdateActivity.class, R.id.rl_company_follow, CompanyFollowActivity.class,
                R.id.rl_joining_follow, JoiningFollowActivity.class, R.id.rl_consult, JoiningConsultActivity.class,
                R.id.zhuli_wrap, AgentPageActivity.class);
    }

    @Test
    public void olderMyPageShowsCompanyAndPartnerBlockAndOpensItsScreens() {
        // User 11 shows company 华南劳务 and the partner block, whose URL carries the session token.
        loginAs(11);
        MyActivity page = myPage();
        assertEquals("孙丽", text(page.getWindow().getDecorView(), R.id.my_username));
        assertEquals("华南劳务", page.userTypeView.getText().toString());
        assertEquals(View.VISIBLE, page.partnerBlock.getVisibility());
        assertEquals(View.GONE, page.managerBlock.getVisibility());
        page.partnerBlock.performClick();
        assertTrue(nextStarted(page).getStringExtra("web_url").startsWith("https://www.jobapp.example/u.php/Partner/index/index/token/"));
        // For this user the money row opens the spreader application; for user 10 below it opens
        // the spreader index.
        page.moneyLayout.performClick();
        assertEquals(SpreaderApplyActivity.class.getName(), started(page));
        page.agentBlock.performClick();
        assertEquals(AgentIndexActivityOld.class.getName(), started(page));
        page.fanLayout.performClick();
        // On this page the fans row passes an empty title, unlike the tab's 我的关注.
        assertEquals("", nextStarted(page).getStringExtra("title_name"));
        page.avatarView.performClick();
        assertEquals(11, nextStarted(page).getIntExtra("p_uid", 0));
        page.encourageLayout.performClick();
        confirm();
        assertEquals("https://www.jobapp.example/index.php?r=1222345", clip());
        // The back button finishes the page.
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());

        loginAs(10);
        MyActivity spreader = myPage();
        assertEquals("快聘人力", spreader.userTypeView.getText().toString());
        spreader.moneyLayout.performClick();
        assertEquals(SpreaderIndexActivity.class.getName(), started(spreader));
        spreader.managerBlock.performClick();
        assertEquals("经纪人主管后台", nextStarted(spreader).getStringExtra("web_title"));
    }

    @Test
    public void olderMyPageOfAnIncompleteUserShowsNoNameAndAsksForTheBasicInfo() {
        loginAs(3);
        MyActivity page = myPage();
        // User 3 has no name shown and no user type; the help row goes to RegInfoActivity, and the
        // profile row toasts before starting it with type 5.
        assertEquals("", page.usernameView.getText().toString());
        assertEquals(View.GONE, page.userTypeView.getVisibility());
        page.helpLayout.performClick();
        assertEquals(RegInfoActivity.class.getName(), started(page));
        page.profileLayout.performClick();
        assertEquals("请您先完善基本信息", ShadowToast.getTextOfLatestToast());
        assertEquals(5, nextStarted(page).getIntExtra("type", 0));

        // Logged out, the fans rows and the money row ask for the login.
        YMApplication.getInstance().setUserInfo(null);
        // The page is opened again after the user is cleared, so it reads the null user.
        MyActivity out = myPage();
        out.fanLayout.performClick();
        assertEquals(LoginActivity.class.getName(), started(out));
        out.moneyLayout.performClick();
        assertEquals(LoginActivity.class.getName(), started(out));
        // On the 我的 tab as well, the fans row starts the login when no one is logged in.
        myTab().findViewById(R.id.rl_fan).performClick();
        assertEquals(LoginActivity.class.getName(), started(main));
    }
}
