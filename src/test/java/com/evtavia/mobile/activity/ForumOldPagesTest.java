/*
 * Robolectric tests open forum screens directly, either as activities given the extras they read
 * or as fragments added to a MainActivity2 host. They check what those screens load from the
 * backend, the request parameters recorded in backend.lastParams, and the intents and dialogs
 * their taps produce. hosted builds a new host for each fragment and keeps it in a field, so
 * intents started by a fragment are read from the latest host. Users differ by their data: user 1
 * belongs to a circle and has follows, user 21 has no circle, and user 3 lacks a complete profile.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import app.activity.MainActivity2;
import app.forum.detail.ForumDetailFragment;
import app.ui.dialog.KefuDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.circle.CircleManagerApplyActivity;
import com.evtavia.mobile.activity.common.CityChooseActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.company.CompanyIndexActivity;
import com.evtavia.mobile.activity.forum.ForumCategoryActivity;
import com.evtavia.mobile.activity.forum.ForumFollowActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumTopicActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Forum screens that no code starts, opened with the extras their code reads. */
public class ForumOldPagesTest extends ForumTestBase {

    /**
     * Replaced on every hosted call; tests read started intents from it, so it must be the
     * activity holding the fragment under test.
     */
    private MainActivity2 host;

    /** The fragment on a screen of its own, as a host would add it. */
    private <T extends Fragment> T hosted(T fragment) {
        host = open(MainActivity2.class, null);
        // commitNow adds the fragment synchronously into the activity's content container, so its
        // view exists before settle lets its loads finish; the same object is returned for field
        // access.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    @Test
    public void managerApplyShowsItsPictureOrWhyNot() {
        loginAs(1);
        CircleManagerApplyActivity apply = open(CircleManagerApplyActivity.class, null);
        // Opening sends r=circle/managerApply; the button's dialog shows the QR image url taken
        // from the first mall_config row.
        assertEquals("circle/managerApply", backend.lastParams.get("r"));
        apply.findViewById(R.id.btn_open).performClick();
        settle();
        KefuDialog kefu = (KefuDialog) ShadowDialog.getLatestDialog();
        assertEquals("添加客服进行圈主咨询或者申请", kefu.hintView.getText().toString());
        assertEquals(backend.table("mall_config").get(0).get("weixin_img").getAsString(), kefu.qrImageUrl);

        // User 21 has no circle, so the same screen answers with the join-first toast instead.
        loginAs(21);
        open(CircleManagerApplyActivity.class, null);
        assertEquals("请先加入厂圈", toast());
    }

    @Test
    public void followedPostsPageByPidAndOpen() throws Exception {
        loginAs(1);
        ForumFollowActivity page = open(ForumFollowActivity.class, null);
        assertEquals(3, page.posts.size());
        assertEquals(101, page.posts.get(0).getPid());
        // The more-page request carries last_id 4 and brings nothing new, so the list stays at 3
        // posts; row 1 then opens pid 100.
        pullByListener(page.refreshScrollView, false);
        assertEquals("4", backend.lastParams.get("last_id"));
        assertEquals(3, page.posts.size());
        tapRow(page.postListView, 1);
        assertEquals(100, nextStarted(page).getIntExtra("pid", 0));
    }

    @Test
    public void categoryListsThePostsOfItsTopics() throws Exception {
        loginAs(1);
        ForumCategoryActivity page = open(ForumCategoryActivity.class, new Intent()
                .putExtra("cate_id", 6).putExtra("cate_name", "感情生活"));
        assertEquals("感情生活", page.pageTitle.getText().toString());
        assertEquals(1, page.posts.size());
        assertEquals("厂里食堂今天有红烧肉", page.posts.get(0).getContent());
        // Giving post 3 topic 13 changes only the backend, so the page shows it after the next
        // pull, going from 1 post to 2.
        postRow(3).addProperty("topic_id", 13);
        pullByListener(page.refreshScrollView, true);
        assertEquals(2, page.posts.size());
        tapRow(page.postListView, 0);
        assertEquals(ForumPostInfoActivity.class.getName(), started(page));
    }

    @Test
    public void detailPageOfTheSquareShowsPostsCategoriesAndGroups() throws Exception {
        loginAs(1);
        // Tab type 1 loads a first page of 10 posts, 2 categories and the group entry, whose text
        // ends with the number of rows in circles.
        ForumDetailFragment page = hosted(new ForumDetailFragment(1));
        assertEquals(10, page.posts.size());
        assertEquals(2, page.categories.size());
        assertEquals(View.VISIBLE, page.weixinLayout.getVisibility());
        assertTrue(page.weixinNumView.getText().toString().endsWith("" + backend.table("circles").size()));
        // The grid mixes kinds: item 0 is topic 11 and opens ForumTopicActivity, while item 1 is a
        // category and opens ForumCategoryActivity with its name.
        tapRow(page.topicGrid, 0);
        Intent topic = nextStarted(host);
        assertEquals(ForumTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(11, topic.getIntExtra("topic_id", 0));
        tapRow(page.topicGrid, 1);
        Intent category = nextStarted(host);
        assertEquals(ForumCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("感情生活", category.getStringExtra("cate_name"));
        // The more-page request sends the updated_time of the tenth post, the last one loaded, and
        // afterwards every post in the table is in the list.
        pullByListener(page.refreshLayout, false);
        assertEquals(String.valueOf(page.posts.get(9).getUpdated_time()), backend.lastParams.get("last_updated_time"));
        assertEquals(backend.table("posts").size(), page.posts.size());
    }

    @Test
    public void detailPageOfFollowsShowsFollowedPostsAndCounts() {
        loginAs(1);
        // Tab type 2 shows the followed posts and the follow counts: 1 company and 2 joinings.
        ForumDetailFragment page = hosted(new ForumDetailFragment(2));
        assertEquals(3, page.posts.size());
        assertEquals("1", page.followCompanyView.getText().toString());
        assertEquals("2", page.followJoiningView.getText().toString());
        tapRow(page.postListView, 0);
        assertEquals(101, nextStarted(host).getIntExtra("pid", 0));

        // The page that the system makes anew, as after a rotation, keeps its tab.
        ActivityController<MainActivity2> screen = Robolectric.buildActivity(MainActivity2.class).setup();
        // The fragment is added to a separate host that is then recreated; the restored fragment
        // is looked up by container id because it is a new instance, and it must still report
        // tabType 2 and load the same 3 posts.
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ForumDetailFragment(2)).commitNow();
        screen.recreate();
        settle();
        ForumDetailFragment again = (ForumDetailFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(2, again.tabType);
        assertEquals(3, again.posts.size());
    }

    @Test
    public void detailPageOfMyCircleShowsItOrCirclesToJoin() {
        loginAs(1);
        // Tab type 3 for a circle member shows the circle and hides the join layout; grid item 1
        // opens topic 2.
        ForumDetailFragment page = hosted(new ForumDetailFragment(3));
        assertEquals(2, page.posts.size());
        assertEquals("上海精工电子", page.circleNameView.getText().toString());
        assertEquals(View.GONE, page.circleJoinLayout.getVisibility());
        tapRow(page.circleCategoryGrid, 1);
        assertEquals(2, nextStarted(host).getIntExtra("topic_id", 0));

        // For user 21, who has no circle, the join layout shows instead, and its grid offers 2
        // circles.
        loginAs(21);
        ForumDetailFragment none = hosted(new ForumDetailFragment(3));
        assertEquals(View.VISIBLE, none.circleJoinLayout.getVisibility());
        assertEquals(View.GONE, none.circleLayout.getVisibility());
        assertEquals(2, none.circleGridView.getAdapter().getCount());
    }

    @Test
    public void joinButtonAsksForACityAndUpdateSetsTheCircle() {
        loginAs(21);
        ForumDetailFragment page = hosted(new ForumDetailFragment(3));
        page.getView().findViewById(R.id.btn_join).performClick();
        // Join starts CityChooseActivity for a result with REQUEST_CODE_CITY; no result is
        // delivered here, and updateCircle(3) is called directly.
        org.robolectric.shadows.ShadowActivity.IntentForResult city = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CityChooseActivity.class.getName(), city.intent.getComponent().getClassName());
        assertEquals(ForumDetailFragment.REQUEST_CODE_CITY, city.requestCode);
        page.updateCircle(3);
        settle();
        // updateCircle writes circle 3 both to the backend user row and to the application's
        // cached user info, then shows that circle in place of the join layout.
        assertEquals(3, user(21).get("circle_id").getAsInt());
        assertEquals(3, YMApplication.getInstance().getUserInfo().getCircle_id());
        assertEquals(View.GONE, page.circleJoinLayout.getVisibility());
        assertEquals("上海立讯精密", page.circleNameView.getText().toString());
    }

    @Test
    public void detailPageSharesTheInviteAndOpensItsEntries() {
        loginAs(1);
        ForumDetailFragment page = hosted(new ForumDetailFragment(1));
        tap(page.inviteView);
        // The invite tap sends is_circle=1; choosing item 0 of the share dialog ends at the
        // not-installed toast.
        assertEquals("1", backend.lastParams.get("is_circle"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("您还没有安装微信", toast());
        View v = page.getView();
        // Pairs of a clickable view id and the activity class it must start. ll_follow_user is
        // checked separately because its intent is judged by its p_uid extra, which is the
        // logged-in user 1.
        Object[][] entries = {{R.id.rl_complain, CompanyIndexActivity.class}, {R.id.ll_follow_company, CompanyFollowActivity.class},
            {R.id.ll_follow_joining, JoiningFollowActivity.class}, {R.id.tv_post_more, ForumTopicListActivity.class}};
        for (Object[] entry : entries) {
            v.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), started(host));
        }
        v.findViewById(R.id.ll_follow_user).performClick();
        assertEquals(1, nextStarted(host).getIntExtra("p_uid", 0));
    }

    @Test
    public void weixinGroupDialogShowsTheGroupAndEndsAtTheAbsentWeChat() {
        loginAs(1);
        ForumDetailFragment page = hosted(new ForumDetailFragment(1));
        page.weixinLayout.performClick();
        settle();
        app.ui.dialog.WeixinGroupDialog group = (app.ui.dialog.WeixinGroupDialog) ShadowDialog.getLatestDialog();
        assertEquals("qr/group1.png", group.groupUrl);
        // The download service is bound before the download tap, and settleUntil waits for the
        // toast because the download ends asynchronously; here it fails.
        bindDownloadService();
        tap(group.downloadButton);
        settleUntil(() -> toast() != null);
        assertEquals("下载失败~", toast());
        // The jump button starts an intent for the messenger's package and dismisses the group
        // dialog.
        group.jumpButton.performClick();
        assertEquals("com.tencent.mm", nextStarted(host).getComponent().getPackageName());
        org.junit.Assert.assertFalse(group.isShowing());
    }

    @Test
    public void oldMatchPageListsMatchesAndOpensItsScreens() throws Exception {
        loginAs(1);
        app.forum.detail.ForumMatchFragment page = hosted(new app.forum.detail.ForumMatchFragment());
        assertTrue(page.matches.size() > 0);
        // 推荐 lists the other gender.
        assertTrue(page.matches.stream().allMatch(m -> m.getGender() == 2));
        // The home tab resends the list request with is_home=1.
        tap(page.homeTab);
        assertEquals("1", backend.lastParams.get("is_home"));
        // The settings and visit entries open their match screens, and row 0 starts an intent
        // whose to_uid is that row's uid.
        page.settingButton.performClick();
        assertEquals(com.evtavia.mobile.activity.match.MatchSettingActivity.class.getName(), started(host));
        page.getView().findViewById(R.id.ll_visit).performClick();
        assertEquals(com.evtavia.mobile.activity.match.MatchVisitActivity.class.getName(), started(host));
        tapRow(page.listView, 0);
        assertEquals(page.matches.get(0).getUid(), nextStarted(host).getIntExtra("to_uid", 0));
    }

    @Test
    public void oldMatchPageJoinsOrAsksForTheProfile() {
        loginAs(3);
        app.forum.detail.ForumMatchFragment page = hosted(new app.forum.detail.ForumMatchFragment());
        // For user 3 the settings button opens a dialog asking for the profile first, while the
        // join button opens MatchIdentifyActivity.
        page.settingButton.performClick();
        assertTrue(dialogText().contains("您还没有完善基本信息"));
        tap(page.getView().findViewById(R.id.btn_join));
        assertEquals(com.evtavia.mobile.activity.match.MatchIdentifyActivity.class.getName(), started(host));

        // User 62 can join directly, and the tap sets that user's matches row to status 1; hosted
        // replaces host, so page now refers to the new fragment.
        loginAs(62);
        page = hosted(new app.forum.detail.ForumMatchFragment());
        tap(page.getView().findViewById(R.id.btn_join));
        assertEquals(1, row("matches", "uid", "62").get("status").getAsInt());
    }
}
