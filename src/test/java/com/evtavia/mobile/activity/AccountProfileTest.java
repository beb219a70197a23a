/*
 * Drives ProfileActivity against the test backend as a signed-in user who views another user's
 * page or their own. Each test checks what the page shows, which screen and extras each tap
 * starts, and which backend rows change. Every test calls loginAs before profile(uid), so the page
 * loads as that user. Taps that reach the backend are followed by settle() or confirm() before
 * rows or texts are read. The more() helper reaches the blacklist, report and share rows through
 * the dialog that moreLayout opens.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.jober.JoberDetailActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.message.WeixinApplyActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.activity.my.ProfileUpdateActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's page (ProfileActivity): posts, circles, follow, blacklist, report, share, WeChat request, likes, edit. */
public class AccountProfileTest extends AccountTestBase {

    /**
     * Opens the page for the given uid through the p_uid extra, the same key that the follow list
     * and the blacklist screen put on the intents they start for a profile.
     */
    private ProfileActivity profile(int uid) {
        return open(ProfileActivity.class, new Intent().putExtra("p_uid", uid));
    }

    /**
     * Taps moreLayout, then the row with the given view id inside the newest dialog; no other
     * dialog may open in between, or the lookup lands in the wrong one.
     */
    private static void more(ProfileActivity page, int row) {
        page.moreLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /**
     * User 1 already follows user 2, so the button reads 已关注; the three counts are user 2's fans,
     * follows and likes as the fixture holds them.
     */
    @Test
    public void otherUsersPageShowsPostsCirclesAndHowIStandToThem() {
        loginAs(1);
        ProfileActivity page = profile(2);
        String shown = texts(page.getWindow().getDecorView());
        // Passing the joined text as the message prints the whole page when a string is missing;
        // the check covers the title, two posts, two circles and the current workplace circle.
        assertTrue(shown, shown.contains("李娜的主页") && shown.contains("厂里包吃住，周末双休") && shown.contains("招聘印刷学徒")
                && shown.contains("深圳印务圈") && shown.contains("宝安普工圈") && shown.contains("在职厂区：【深圳印务圈】"));
        assertEquals("已关注", page.followButton.getText().toString());
        assertEquals("3", page.fanNumView.getText().toString());
        assertEquals("1", page.followNumView.getText().toString());
        assertEquals("2", page.likeNumView.getText().toString());

        ListView posts = page.findViewById(R.id.lv_post);
        // Position 1 is the second post, pid 101, and the pid extra is what the post screen loads.
        posts.performItemClick(null, 1, 0);
        Intent next = nextStarted(page);
        assertEquals(ForumPostInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("pid", 0));
    }

    /**
     * Each link is checked through the intent it starts: the employee line carries user 2 as
     * jober_uid, the circle-mate row carries circle 100, and the second grid circle carries 101.
     */
    @Test
    public void profileLinksOpenTheirScreens() {
        loginAs(1);
        ProfileActivity page = profile(2);
        assertEquals("已完成员工认证，并发布2个进厂内推岗位", page.joberView.getText().toString());
        page.joberView.performClick();
        Intent jober = nextStarted(page);
        assertEquals(JoberDetailActivity.class.getName(), jober.getComponent().getClassName());
        assertEquals(2, jober.getIntExtra("jober_uid", 0));
        page.findViewById(R.id.ll_circle_mate).performClick();
        assertEquals(100, nextStarted(page).getIntExtra("circle_id", 0));
        page.circleGridView.performItemClick(null, 1, 0);
        Intent circle = nextStarted(page);
        assertEquals(CircleIndexActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(101, circle.getIntExtra("circle_id", 0));
        page.fanLayout.performClick();
        assertEquals(JoiningFollowActivity.class.getName(), started(page));
        page.followingLayout.performClick();
        Intent follows = nextStarted(page);
        assertEquals(FollowListActivity.class.getName(), follows.getComponent().getClassName());
        assertEquals(2, follows.getIntExtra("p_uid", 0));
        page.likeLayout.performClick();
        assertEquals(CompanyFollowActivity.class.getName(), started(page));
        page.avatarView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A post deleted on its page comes back as RESULT_OK with its pid and leaves the list.
        page.postListView.performItemClick(null, 0, 0);
        // Item 0 is pid 100; answering its start with RESULT_OK and pid 100 drops it from posts in
        // memory, leaving only 101.
        shadowOf(page).receiveResult(nextStarted(page), Activity.RESULT_OK, new Intent().putExtra("pid", 100));
        assertEquals(1, page.posts.size());
        assertEquals(101, page.posts.get(0).getPid());
        // Deleted (as forumPost/delete marks it), the post stays out of the page when it loads again.
        row("posts", "pid", "100").addProperty("is_delete", 1);
        // A freshly opened page is checked here, so the result depends on the reload honouring
        // is_delete, not on the in-memory removal above.
        assertEquals(101, profile(2).posts.get(0).getPid());
    }

    /**
     * Ten copies of the first post (pids 110 to 119) join the user's two fixture posts, 12 in all:
     * 10 fill the first page, pull-up asks with last_id 117 and adds the other 2, and a further
     * pull-up adds none and toasts.
     */
    @Test
    public void pullUpLoadsTheUsersNextPostsUntilNoneAreLeft() {
        for (int pid = 110; pid < 120; pid++) {
            JsonObject post = backend.table("posts").get(0).deepCopy();
            post.addProperty("pid", pid);
            post.addProperty("content", "第" + pid + "帖");
            backend.table("posts").add(post);
        }
        loginAs(1);
        ProfileActivity page = profile(2);
        ListView posts = page.findViewById(R.id.lv_post);
        assertEquals(10, posts.getAdapter().getCount());
        pull(page.refreshView, true);
        assertEquals("117", backend.lastParams.get("last_id"));
        assertEquals(12, posts.getAdapter().getCount());
        pull(page.refreshView, true);
        assertEquals(12, posts.getAdapter().getCount());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Unfollowing asks first and following does not; the shown fan count stays 3 through both, and
     * user 1's own page counts the restored follow as 1.
     */
    @Test
    public void followAndUnfollowChangeTheRecordAndLeaveTheJoiningCount() {
        loginAs(1);
        ProfileActivity page = profile(2);
        page.followLayout.performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否要取消关注"));
        confirm();
        assertNull(row("follows", "uid", "1", "f_uid", "2"));
        assertEquals("+ 关注", page.followButton.getText().toString());
        assertEquals("3", page.fanNumView.getText().toString());

        page.followLayout.performClick();
        settle();
        assertNotNull(row("follows", "uid", "1", "f_uid", "2"));
        assertEquals("已关注", page.followButton.getText().toString());
        assertEquals("3", page.fanNumView.getText().toString());
        assertEquals("1", profile(1).followNumView.getText().toString());
    }

    @Test
    public void followAndLikeNeedACompleteProfile() {
        // User 3's profile is incomplete, so both follow and like send the user to RegInfoActivity
        // and write no follows or likes row.
        loginAs(3);
        ProfileActivity page = profile(2);
        page.followLayout.performClick();
        settle();
        assertEquals("请您先完善基本信息", ShadowToast.getTextOfLatestToast());
        assertEquals(RegInfoActivity.class.getName(), started(page));
        assertNull(row("follows", "uid", "3"));
        ListView posts = page.findViewById(R.id.lv_post);
        // getView builds a fresh row for position 0, so its like button can be tapped without
        // laying out the list.
        posts.getAdapter().getView(0, null, posts).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(RegInfoActivity.class.getName(), started(page));
        assertNull(row("likes", "uid", "3"));
    }

    /**
     * Blocking flips the button to 已拉黑 and hides chat. While blocked, tapping follow leaves the
     * follows to user 2 at 2. A reopened page still reads the blacklist row, and unblocking shows
     * 已关注 again because user 1's follow was kept.
     */
    @Test
    public void blockAndUnblockFromTheMoreDialog() {
        loginAs(1);
        ProfileActivity page = profile(2);
        page.moreLayout.performClick();
        assertEquals("加入黑名单", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_black)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.black_wrap).performClick();
        confirm();
        assertEquals("黑名单加入成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(row("blacklist", "uid", "1", "b_uid", "2"));
        assertEquals("已拉黑", page.followButton.getText().toString());
        assertEquals(View.GONE, page.chatLayout.getVisibility());
        page.followLayout.performClick();
        settle();
        assertEquals(2, backend.table("follows").stream().filter(r -> r.get("f_uid").getAsInt() == 2).count());

        ProfileActivity again = profile(2);
        assertEquals("已拉黑", again.followButton.getText().toString());
        more(again, R.id.black_wrap);
        settle();
        assertEquals("黑名单取消成功", ShadowToast.getTextOfLatestToast());
        assertNull(row("blacklist", "uid", "1", "b_uid", "2"));
        assertEquals("已关注", again.followButton.getText().toString());
        assertEquals(View.VISIBLE, again.chatLayout.getVisibility());
    }

    @Test
    public void reportSendsTheChosenReasonAboutTheUser() {
        loginAs(1);
        ProfileActivity page = profile(2);
        // The report is stored against the user: node_id is the reported uid 2, node_type is 1,
        // and the tapped reason's text becomes the content.
        more(page, R.id.report_wrap);
        ShadowDialog.getLatestDialog().findViewById(R.id.guanggao_wrap).performClick();
        settle();
        assertEquals("举报成功！我们会尽快核实并处理~", ShadowToast.getTextOfLatestToast());
        assertNotNull(row("reports", "uid", "1", "content", "广告", "node_id", "2", "node_type", "1"));
    }

    @Test
    public void shareShowsThePosterOfTheUser() {
        loginAs(1);
        ProfileActivity page = profile(2);
        more(page, R.id.share_wrap);
        // Share shows a popup window rather than a dialog, so it is found through the
        // application's latest popup; it must carry the user's name, title and city.
        PopupWindow poster = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(poster.isShowing());
        String shown = texts(poster.getContentView());
        assertTrue(shown, shown.contains("李娜") && shown.contains("招聘专员") && shown.contains("深圳"));
    }

    /**
     * User 1 has no earlier request to user 2, so chat opens WeixinApplyActivity at once; user 10
     * already has one, so a dialog asks first and only confirming opens the screen with p_uid 10.
     */
    @Test
    public void weixinRequestOpensAtOnceOrAfterConfirmingARepeat() {
        loginAs(1);
        ProfileActivity page = profile(2);
        page.chatLayout.performClick();
        settle();
        Intent next = nextStarted(page);
        assertEquals(WeixinApplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("p_uid", 0));

        ProfileActivity asked = profile(10);
        asked.chatLayout.performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("已发送过申请"));
        confirm();
        assertEquals(10, nextStarted(asked).getIntExtra("p_uid", 0));
    }

    @Test
    public void likeAndUnlikeAPostOfTheList() {
        loginAs(1);
        ProfileActivity page = profile(2);
        ListView posts = page.findViewById(R.id.lv_post);
        // Liking writes a likes row. The row is rebuilt after settle so the new count 2 shows.
        // Tapping again removes the like, and the stored like_num falls back to 1.
        posts.getAdapter().getView(0, null, posts).findViewById(R.id.ll_like).performClick();
        settle();
        assertNotNull(row("likes", "uid", "1", "pid", "100"));
        View first = posts.getAdapter().getView(0, null, posts);
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_like_num)).getText().toString());
        first.findViewById(R.id.ll_like).performClick();
        settle();
        assertNull(row("likes", "uid", "1", "pid", "100"));
        assertEquals(1, backend.table("posts").get(0).get("like_num").getAsInt());
    }

    @Test
    public void ownPageEditsTheProfileWithTheFullRecord() {
        loginAs(10);
        ProfileActivity page = profile(10);
        // On one's own page the follow button reads 编辑资料 and opens the edit screen; the page has
        // already loaded the full record into the app's user info, which is why is_agent and
        // birthday are set.
        assertEquals("编辑资料", page.followButton.getText().toString());
        page.followLayout.performClick();
        assertEquals(ProfileUpdateActivity.class.getName(), started(page));
        assertEquals(1, YMApplication.getInstance().getUserInfo().getIs_agent());
        assertEquals("1988/1/5", YMApplication.getInstance().getUserInfo().getBirthday());

        YMApplication.getInstance().getUserInfo().setNickname("赵敏敏");
        // A RESULT_OK from the edit screen makes the page redraw the nickname from the app's user
        // info, not from the result, so an empty intent is enough.
        shadowOf(page).receiveResult(new Intent(page, ProfileUpdateActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("赵敏敏", page.nicknameView.getText().toString());
    }
}
