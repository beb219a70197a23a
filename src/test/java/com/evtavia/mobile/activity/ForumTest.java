/*
 * Drives the 社区 tab through forumTab(uid). Its ForumFragment pages are follow (circleFragment,
 * pager item 0), square (forumFragment, item 1, shown first) and mate (mateFragment, item 2).
 * Tests tap rows and entries, then check which activity main or a child screen started, by class
 * name and extras, and the backend tables after joins, likes and posts. The data shown depends on
 * who is logged in: user 1 belongs to circle 1 and follows others, 20 follows nothing, 21 has no
 * circle, and 3 has an incomplete profile. Pages are loaded in turn with last_updated_time cursors
 * read from backend.lastParams.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.forum.detail.CircleMateFragment;
import app.forum.detail.ForumFollowFragment;
import app.forum.detail.ForumSquareFragment;
import app.main.fragment.TopicListFragment;
import app.ui.main.ForumFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.circle.CircleFollowActivity;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.circle.CircleTopicActivity;
import com.evtavia.mobile.activity.circle.CircleTopicChooseActivity;
import com.evtavia.mobile.activity.circle.CircleTopicPageActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.complain.ComplainIndexActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.jober.JoberSquareActivity;
import com.evtavia.mobile.activity.message.NotificationListActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.MyActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 社区 tab: its square, follow and mate pages, their badges and entries. */
public class ForumTest extends ForumTestBase {

    @Test
    public void tabsSwitchPagesAndClearTheirBadges() {
        ForumFragment forum = forumTab(1);
        // forum/postNum: user 1 follows 李娜 (posts 100, 101) and circle 2 (post 4); 赵刚 posted in user 1's circle.
        assertEquals("3", forum.circleNum.getText().toString());
        // The mate badge shows 1, and the pager opens on the square at item 1.
        assertEquals("1", forum.mateNum.getText().toString());
        assertEquals(1, forum.pager.getCurrentItem());

        // Tapping the follow tab moves to item 0, hides its badge and loads the follow page.
        tap(forum.circleTabWrap);
        assertEquals(0, forum.pager.getCurrentItem());
        assertEquals(View.GONE, forum.circleNum.getVisibility());
        assertEquals("月薪六千起，可培训", forum.circleFragment.posts.get(0).getContent());

        // A swipe keeps the tabs in step and loads the mate page once.
        forum.pager.setCurrentItem(2);
        // settle lets the page-change callback run before currentTab and the mate page are read.
        settle();
        assertEquals(2, forum.currentTab);
        assertEquals(View.GONE, forum.mateNum.getVisibility());
        assertEquals("上海精工电子", forum.mateFragment.nameText.getText().toString());
    }

    @Test
    public void noticeAndMyOpenTheirScreens() {
        ForumFragment forum = forumTab(1);
        // The notice and my icons each start their screen from main.
        forum.getView().findViewById(R.id.rl_notice).performClick();
        assertEquals(NotificationListActivity.class.getName(), started(main));
        forum.getView().findViewById(R.id.iv_my).performClick();
        assertEquals(MyActivity.class.getName(), started(main));
    }

    @Test
    public void publishFromForumHomePicksATopicThenOpensTheSquarePublisher() {
        ForumFragment forum = forumTab(1);
        // The publish entry first starts ForumTopicListActivity, which follow opens as main's next
        // screen.
        forum.publishWrap.performClick();
        ForumTopicListActivity topics = follow(main, ForumTopicListActivity.class);
        TopicListFragment hot = topics.fragments.get(0);
        assertEquals("求职经验", hot.topics.get(0).getTopic_name());
        // Picking row 0 (topic 11, 求职经验) starts the publisher for a square post with that topic
        // and closes the topic list.
        tapRow(hot.listView, 0);
        Intent publish = nextStarted(topics);
        assertEquals(ForumPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertTrue(publish.getBooleanExtra("is_square", false));
        assertEquals(11, publish.getIntExtra("topic_id", 0));
        assertTrue(topics.isFinishing());
    }

    @Test
    public void publishAndLikeNeedACompleteProfile() {
        // User 3's profile is incomplete, so publishing toasts and starts RegInfoActivity instead.
        ForumFragment forum = forumTab(3);
        forum.publishWrap.performClick();
        assertEquals("请您先完善基本信息", toast());
        assertEquals(RegInfoActivity.class.getName(), started(main));

        // A like on a square row is stopped the same way, before any request.
        int likes = backend.table("likes").size();
        row(forum.forumFragment.postList, at(forum.forumFragment.posts, 1)).findViewById(R.id.ll_like).performClick();
        settle();
        assertEquals(RegInfoActivity.class.getName(), started(main));
        assertEquals(likes, backend.table("likes").size());
    }

    @Test
    public void squareLoadsPageByPageAndRefreshes() throws Exception {
        ForumSquareFragment square = forumTab(1).forumFragment;
        int total = backend.table("posts").size();
        // The first page holds 10 posts.
        assertEquals(10, square.posts.size());
        pullByListener(square.refreshLayout, false);
        // The load-more cursor is the updated_time of the tenth post, the last on the first page.
        assertEquals(String.valueOf(square.posts.get(9).getUpdated_time()), backend.lastParams.get("last_updated_time"));
        // One load brings in every post, and the loop checks that updated_time never increases
        // down the list, with equal values allowed.
        assertEquals(total, square.posts.size());
        for (int i = 1; i < total; i++) {
            assertTrue(square.posts.get(i - 1).getUpdated_time() >= square.posts.get(i).getUpdated_time());
        }

        // Marking post 3 deleted in the backend and then refreshing drops it: the list is back to
        // 10, and at finds no index for pid 3.
        postRow(3).addProperty("is_delete", 1);
        pullByListener(square.refreshLayout, true);
        assertEquals(10, square.posts.size());
        assertEquals(-1, at(square.posts, 3));
        // The circle count shows the number of rows in the circles table.
        assertEquals(String.valueOf(backend.table("circles").size()), square.circleCountView.getText().toString());
    }

    @Test
    public void squareRowsLikeAndOpenPostsProfilesCirclesAndTopics() {
        ForumSquareFragment square = forumTab(1).forumFragment;
        // Post 1 is of circle 1 (topic 新人报到), post 3 a square post of topic 求职经验.
        int one = at(square.posts, 1);
        // A like raises post 1 from 2 to 3 likes and stores a likes row for uid 1; a second tap
        // takes it back to 2.
        tap(row(square.postList, one).findViewById(R.id.ll_like));
        assertEquals(1, square.posts.get(one).getIs_like());
        assertEquals(3, square.posts.get(one).getLike_num());
        assertTrue(backend.table("likes").stream().anyMatch(l -> l.has("pid") && l.get("pid").getAsInt() == 1 && l.get("uid").getAsInt() == 1));
        tap(row(square.postList, one).findViewById(R.id.ll_like));
        assertEquals(2, square.posts.get(one).getLike_num());

        // The row is built once and its parts are clicked in turn: content opens pid 1, the avatar
        // opens the author's profile, the circle row opens CircleIndexActivity, and the topic name
        // opens CircleTopicActivity for topic 1.
        View row = row(square.postList, one);
        row.findViewById(R.id.ll_content).performClick();
        assertEquals(1, nextStarted(main).getIntExtra("pid", 0));
        row.findViewById(R.id.iv_avatar).performClick();
        assertEquals(1, nextStarted(main).getIntExtra("p_uid", 0));
        row.findViewById(R.id.rl_circle).performClick();
        assertEquals(CircleIndexActivity.class.getName(), started(main));
        row.findViewById(R.id.wrap_topic_name).performClick();
        Intent topic = nextStarted(main);
        assertEquals(CircleTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topic_id", 0));
        // A square post's row opens the topic page for its topic, 11, instead.
        row(square.postList, at(square.posts, 3)).findViewById(R.id.rl_square).performClick();
        Intent page = nextStarted(main);
        assertEquals(CircleTopicPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(11, page.getIntExtra("topic_id", 0));
    }

    @Test
    public void squareShowsHotTopicsAndMyCircleCard() {
        ForumSquareFragment square = forumTab(1).forumFragment;
        // Two hot topics load, and tapping index 1 opens the page of topic 13.
        assertEquals(2, square.topics.size());
        assertEquals("厂里趣事", square.topics.get(1).getTopic_name());
        tapRow(square.topicGrid, 1);
        Intent page = nextStarted(main);
        assertEquals(CircleTopicPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(13, page.getIntExtra("topic_id", 0));

        assertEquals("上海精工电子", square.nameView.getText().toString());
        // The card shows user 1's circle with its member and post counts, and opens that circle by
        // id 1.
        assertEquals("工友 2  帖子 2", square.postNumView.getText().toString());
        square.myCircleLayout.performClick();
        assertEquals(1, nextStarted(main).getIntExtra("circle_id", 0));
    }

    @Test
    public void squareCardStaysEmptyWithoutACircle() {
        // User 21 has no circle; the hot topics still load while the card's name stays empty.
        ForumSquareFragment square = forumTab(21).forumFragment;
        assertEquals(2, square.topics.size());
        assertEquals("", square.nameView.getText().toString());
    }

    @Test
    public void squareEntriesOpenTheirScreens() {
        // vloger_open is set on user 1 before the tab opens, so the vlogger entry is shown.
        user(1).addProperty("vloger_open", 1);
        ForumSquareFragment square = forumTab(1).forumFragment;
        View v = square.getView();
        v.findViewById(R.id.rl_topic).performClick();
        Intent topics = nextStarted(main);
        assertEquals(ForumTopicListActivity.class.getName(), topics.getComponent().getClassName());
        // The topic entry asks for the detailed topic list through view_detail.
        assertTrue(topics.getBooleanExtra("view_detail", false));
        v.findViewById(R.id.rl_search).performClick();
        assertEquals(CircleSearchActivity.class.getName(), started(main));
        v.findViewById(R.id.rl_group).performClick();
        assertEquals(ComplainIndexActivity.class.getName(), started(main));
        v.findViewById(R.id.rl_job).performClick();
        assertEquals(JoberSquareActivity.class.getName(), started(main));
        assertEquals(View.VISIBLE, square.vlogerLayout.getVisibility());
        square.vlogerLayout.performClick();
        Intent web = nextStarted(main);
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
        // The web URL must end with the token sent in the last request and uid 1.
        assertTrue(web.getStringExtra("web_url").endsWith("/Agent/recruit/landpage/token/" + backend.lastParams.get("token") + "/uid/1"));
    }

    @Test
    public void followPageListsFollowedPostsPageByPage() throws Exception {
        ForumFragment forum = forumTab(1);
        tap(forum.circleTabWrap);
        ForumFollowFragment page = forum.circleFragment;
        // User 1 has three followed posts, one followed user and one followed circle.
        assertEquals(3, page.posts.size());
        assertEquals("华彩印务宿舍四人间，有空调", page.posts.get(2).getContent());
        assertEquals("1", page.userCountView.getText().toString());
        assertEquals("1", page.circleCountView.getText().toString());
        // The cursor is the last post's created_time; the next page is empty and keeps the list.
        pullByListener(page.refreshLayout, false);
        assertEquals("1699990500", backend.lastParams.get("last_updated_time"));
        assertEquals(3, page.posts.size());

        // Showing 社区 again reloads the page with what changed meanwhile.
        backend.table("circle_follows").add(new com.google.gson.JsonParser().parse("{\"uid\": 1, \"circle_id\": \"1\"}").getAsJsonObject());
        // Leaving for the job tab and coming back triggers the reload; the new follow of circle 1,
        // whose id is stored as the string "1", adds a fourth post and a second circle.
        tap((View) main.tabViews[MainActivity.TAB_JOB].getParent());
        tap((View) main.tabViews[MainActivity.TAB_FORUM].getParent());
        assertEquals(4, page.posts.size());
        assertEquals("2", page.circleCountView.getText().toString());
    }

    @Test
    public void followPageWithNothingFollowedShowsItsHint() {
        // User 20 follows nothing, so the empty view shows its hint.
        ForumFragment forum = forumTab(20);
        tap(forum.circleTabWrap);
        assertEquals(View.VISIBLE, forum.circleFragment.emptyView.getVisibility());
        assertTrue(texts(forum.circleFragment.emptyView).contains("您关注的厂圈和用户还没有更新帖子"));
    }

    @Test
    public void followPageOpensFollowedUsersAndCircles() {
        ForumFragment forum = forumTab(1);
        tap(forum.circleTabWrap);
        // The user count opens FollowListActivity for user 1 with relation 1, and the circle count
        // opens CircleFollowActivity.
        forum.circleFragment.getView().findViewById(R.id.rl_num_user).performClick();
        Intent users = nextStarted(main);
        assertEquals(FollowListActivity.class.getName(), users.getComponent().getClassName());
        assertEquals(1, users.getIntExtra("p_uid", 0));
        assertEquals(1, users.getIntExtra("relation", 0));
        forum.circleFragment.getView().findViewById(R.id.rl_num_circle).performClick();
        assertEquals(CircleFollowActivity.class.getName(), started(main));
    }

    /**
     * Opens the tab for uid and switches to the mate page through its tab, so the page has loaded
     * when it is returned.
     */
    private CircleMateFragment mateTab(int uid) {
        ForumFragment forum = forumTab(uid);
        tap(forum.mateTabWrap);
        return forum.mateFragment;
    }

    @Test
    public void matePageShowsMyCirclePinnedFirstAndPages() throws Exception {
        CircleMateFragment mate = mateTab(1);
        // User 1 is in circle 1, so its card shows and the join button is hidden.
        assertEquals(View.VISIBLE, mate.circleLayout.getVisibility());
        assertFalse(mate.getView().findViewById(R.id.btn_join).isShown());
        assertEquals("2", mate.followText.getText().toString());
        assertEquals("2", mate.postCountText.getText().toString());
        // The grid holds two topics, and moreTopics ends with an extra link entry after the real
        // topic.
        assertEquals(2, mate.topics.size());
        assertEquals("宿舍生活", mate.moreTopics.get(0).getTopic_name());
        assertEquals("更多厂圈话题>>", mate.moreTopics.get(1).getTopic_name());
        // The first post is pid 2, and topList holds three pinned items, with a notice first.
        assertEquals(2, mate.posts.get(0).getPid());
        assertEquals(3, mate.topList.size());
        assertEquals("工资发放通知", mate.topList.get(0).getTitle());
        // Loading more sends circle_id 1 with cursor 1699995000, finds nothing further and keeps
        // two posts.
        pullByListener(mate.refreshLayout, false);
        assertEquals("1", backend.lastParams.get("circle_id"));
        assertEquals("1699995000", backend.lastParams.get("last_updated_time"));
        assertEquals(2, mate.posts.size());
    }

    @Test
    public void matePageWithoutCircleSuggestsOneAndJoinsIt() {
        CircleMateFragment mate = mateTab(21);
        // User 21 has no circle: the empty layout shows, publishing is hidden, and a guessed
        // circle is offered.
        assertEquals(View.VISIBLE, mate.emptyLayout.getVisibility());
        assertEquals(View.GONE, mate.publishLayout.getVisibility());
        assertEquals("上海立讯精密", mate.guessNameText.getText().toString());
        // Tapping the suggestion asks for confirmation; confirming sets the user's circle_id to 3
        // and shows that circle's card.
        mate.getView().findViewById(R.id.rl_guess_circle).performClick();
        assertTrue(dialogText().contains("您选择的在职的厂圈为：上海立讯精密"));
        confirm();
        assertEquals(3, user(21).get("circle_id").getAsInt());
        assertEquals(View.VISIBLE, mate.circleLayout.getVisibility());
        assertEquals("上海立讯精密", mate.nameText.getText().toString());
    }

    @Test
    public void joinButtonPicksACircleThroughTheSearch() {
        CircleMateFragment mate = mateTab(21);
        // Join starts CircleSearchActivity for a result with is_need_return. The picker's row 0 is
        // handed back to main, which asks to confirm 上海精工电子 and then joins circle 1.
        mate.getView().findViewById(R.id.btn_join).performClick();
        Intent search = lastStartedForResult(main);
        assertTrue(search.getBooleanExtra("is_need_return", false));
        CircleSearchActivity picker = open(CircleSearchActivity.class, search);
        tapRow(picker.mateGrid, 0);
        shadowOf(main).receiveResult(search, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(dialogText().contains("上海精工电子"));
        confirm();
        assertEquals(1, user(21).get("circle_id").getAsInt());
        assertEquals("上海精工电子", mate.nameText.getText().toString());
    }

    @Test
    public void quitMyCircleAfterItsConfirm() {
        CircleMateFragment mate = mateTab(1);
        // Quitting asks first; confirming sets circle_id to 0 and shows the empty layout.
        tap(mate.quitButton);
        assertTrue(dialogText().contains("退出后将不再是上海精工电子圈的工友"));
        confirm();
        assertEquals(0, user(1).get("circle_id").getAsInt());
        assertEquals(View.VISIBLE, mate.emptyLayout.getVisibility());
        // The quit circle's controls hide with it, and no suggestion shows before one has loaded.
        assertFalse(mate.quitButton.isShown());
        assertFalse(mate.getView().findViewById(R.id.rl_guess_circle).isShown());
        // Without a circle the check answers its message instead of the dialog.
        tap(mate.quitButton);
        assertEquals("您还没有加入厂圈", toast());
    }

    @Test
    public void shareMyCircleEndsAtTheAbsentWeChat() {
        CircleMateFragment mate = mateTab(1);
        // Sharing requests share data with is_circle 1 and circle_id 1; choosing the first target
        // toasts that WeChat is not installed, which ends the path under Robolectric.
        tap(mate.shareButton);
        assertEquals("1", backend.lastParams.get("is_circle"));
        assertEquals("1", backend.lastParams.get("circle_id"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("您还没有安装微信", toast());
    }

    @Test
    public void publishInMyCircleThroughItsTopicsRefreshesTheMatePage() {
        CircleMateFragment mate = mateTab(1);
        // Publishing from the mate page goes through CircleTopicChooseActivity, which lists three
        // topics; row 1 is topic 2.
        tap(mate.publishLayout);
        CircleTopicChooseActivity choose = follow(main, CircleTopicChooseActivity.class);
        assertEquals(3, choose.topics.size());
        tapRow(choose.listView, 1);
        ForumPublishActivity publish = follow(choose, ForumPublishActivity.class);
        // The publisher opens with the circle already filled in, so only content is needed.
        assertEquals("上海精工电子", publish.circleNameView.getText().toString());
        publish.contentEdit.setText("工资条什么时候发");
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        JsonObject post = backend.table("posts").get(backend.table("posts").size() - 1);
        assertEquals(1, post.get("circle_id").getAsInt());
        assertEquals(2, post.get("topic_id").getAsInt());
        // The mate page reloads after publishing, and the new post sits at index 1, after the
        // first post.
        assertEquals("工资条什么时候发", mate.posts.get(1).getContent());
    }

    @Test
    public void mateGridsAndPinnedItemsOpenTopicsPostsAndPages() {
        CircleMateFragment mate = mateTab(1);
        // Cate grid row 0 opens CircleTopicActivity for circle 1, and topic grid row 1 asks for
        // the detailed topic list.
        tapRow(mate.cateGridView, 0);
        Intent topic = nextStarted(main);
        assertEquals(CircleTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("circle_id", 0));
        tapRow(mate.topicGridView, 1);
        assertTrue(nextStarted(main).getBooleanExtra("view_detail", false));
        // The three pinned items open different targets: post info, topic 1, and a web page URL.
        tapRow(mate.topListView, 0);
        assertEquals(ForumPostInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        tapRow(mate.topListView, 1);
        assertEquals(1, nextStarted(main).getIntExtra("topic_id", 0));
        tapRow(mate.topListView, 2);
        assertEquals("https://www.app.example/circle/1/map", nextStarted(main).getStringExtra("web_url"));
    }

    @Test
    public void spreaderRowShowsItsTextAndOpensThePage() {
        CircleMateFragment mate = mateTab(1);
        // The spreader row shows its invite text and opens a web page whose URL ends with the
        // spreader path.
        assertEquals("邀请工友入圈领奖励", mate.shareInviteText.getText().toString());
        mate.circleShareLayout.performClick();
        assertTrue(nextStarted(main).getStringExtra("web_url").endsWith("/Spreader/index/index"));
    }

    /**
     * Finds the user's row in matches by uid, matched as a string, so its status can be changed in
     * place.
     */
    private JsonObject matchOf(int uid) {
        return row("matches", "uid", String.valueOf(uid));
    }

    @Test
    public void datingEntryOpensTheMatchScreenForMyStatus() {
        ForumSquareFragment square = forumTab(1).forumFragment;
        // User 1's starting record opens MatchIndexActivity; status 0 opens the welcome screen and
        // -1 the update screen.
        View entry = square.getView().findViewById(R.id.rl_comment);
        tap(entry);
        assertEquals(com.evtavia.mobile.activity.match.MatchIndexActivity.class.getName(), started(main));
        matchOf(1).addProperty("status", 0);
        tap(entry);
        assertEquals(com.evtavia.mobile.activity.match.MatchWelcomeActivity.class.getName(), started(main));
        matchOf(1).addProperty("status", -1);
        tap(entry);
        assertEquals(com.evtavia.mobile.activity.match.MatchUpdateActivity.class.getName(), started(main));
        // A user without a match record is welcomed too.
        loginAs(3);
        tap(entry);
        assertEquals(com.evtavia.mobile.activity.match.MatchWelcomeActivity.class.getName(), started(main));
    }

    @Test
    public void myReferralsOpenByMyReferrerState() {
        CircleMateFragment mate = mateTab(1);
        // With no jobers row for user 1, the button asks for employee verification, and confirming
        // starts JoberAuthActivity for circle 1.
        View jober = mate.getView().findViewById(R.id.btn_jober);
        tap(jober);
        assertTrue(dialogText().contains("需要在这里进行员工认证"));
        confirm();
        Intent auth = nextStarted(main);
        assertEquals(com.evtavia.mobile.activity.jober.JoberAuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(1, auth.getIntExtra("circle_id", 0));

        // A copy of jobers row 1 given uid 1 makes the next tap start a screen carrying the circle
        // name. verify_status is changed after the record is added, so the table must hold this
        // same object for the change to route to JoberMyActivity.
        JsonObject record = backend.table("jobers").get(1).deepCopy();
        record.addProperty("uid", 1);
        backend.table("jobers").add(record);
        tap(jober);
        assertEquals("上海精工电子", nextStarted(main).getStringExtra("circle_name"));
        record.addProperty("verify_status", 0);
        tap(jober);
        assertEquals(com.evtavia.mobile.activity.jober.JoberMyActivity.class.getName(), started(main));
    }
}
