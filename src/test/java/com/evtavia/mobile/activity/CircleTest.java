/*
 * Drives the circle screens through Robolectric. Most tests log a seeded user in, open an activity
 * with its intent extras and tap its views. They then read the activity's public fields, the next
 * started intent, and the backend's tables and last request parameters. Navigation is checked by
 * reading the started intent rather than running the target screen. The exception is where a test
 * opens the target itself and hands its result back. Both the circle and circleTopic helpers call
 * loginAs before open, so a second call in one test can view the same screen as another user.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import app.ui.dialog.EditTextDialog;
import app.ui.main.ForumFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.circle.CircleFollowActivity;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.circle.CircleTopicActivity;
import com.evtavia.mobile.activity.circle.CircleTopicChooseActivity;
import com.evtavia.mobile.activity.circle.CircleTopicPageActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.jober.JoberIndexActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A circle's page, the followed circles, the circle search and the circle and square topic pages. */
public class CircleTest extends ForumTestBase {

    /**
     * Logs in before opening, so a second call in one test, as in
     * emptyCircleShowsItsHintOnlyToUsersWithACircle, views the same circle as a different user;
     * the circle id goes in as the circle_id int extra.
     */
    private CircleIndexActivity circle(int uid, int cid) {
        loginAs(uid);
        return open(CircleIndexActivity.class, new Intent().putExtra("circle_id", cid));
    }

    @Test
    public void circlePageShowsItsHeaderAndPostsPageByPage() throws Exception {
        CircleIndexActivity page = circle(1, 1);
        // The header shows circle 1's user and job counts as text, here 2 and 3, and the first of
        // its two posts is the pinned one, with is_top 1.
        assertEquals("上海精工电子", page.titleText.getText().toString());
        assertEquals("2", page.userCountText.getText().toString());
        assertEquals("3", page.jobCountText.getText().toString());
        assertEquals(2, page.posts.size());
        assertEquals(1, page.posts.get(0).getIs_top());
        // Pulling up asks for the next page with last_updated_time 1699995000; the list stays at
        // 2, so that page adds no rows.
        pullByListener(page.refreshLayout, false);
        assertEquals("1699995000", backend.lastParams.get("last_updated_time"));
        assertEquals(2, page.posts.size());
    }

    @Test
    public void emptyCircleShowsItsHintOnlyToUsersWithACircle() {
        // Circle 3 has no posts: user 1 sees the empty hint, while for user 21 the empty view is
        // hidden altogether.
        CircleIndexActivity page = circle(1, 3);
        assertTrue(texts(page.emptyView).contains("厂圈还没帖子"));
        assertEquals(View.GONE, circle(21, 3).emptyView.getVisibility());
    }

    @Test
    public void followAndUnfollowTheCircleRefreshTheFollowPage() {
        // The follow feed is loaded first so its size, 3, can be compared after each change;
        // following adds one post and unfollowing brings it back to 3, which shows the circle page
        // refreshes that feed.
        ForumFragment forum = forumTab(1);
        tap(forum.circleTabWrap);
        assertEquals(3, forum.circleFragment.posts.size());
        CircleIndexActivity page = open(CircleIndexActivity.class, new Intent().putExtra("circle_id", 1));
        assertEquals("+ 关注", page.followButton.getText().toString());
        // Both follow and unfollow pass through a confirmation dialog; the button label and the
        // circle_follows row are checked after confirm().
        tap(page.followLayout);
        assertTrue(dialogText().contains("关注后圈子帖子会在首页关注栏展示"));
        confirm();
        assertEquals("已关注", page.followButton.getText().toString());
        assertTrue(backend.table("circle_follows").stream().anyMatch(f -> f.get("uid").getAsInt() == 1 && f.get("circle_id").getAsInt() == 1));
        assertEquals(4, forum.circleFragment.posts.size());

        tap(page.followLayout);
        assertTrue(dialogText().contains("是否要取消关注此圈子"));
        confirm();
        assertEquals("+ 关注", page.followButton.getText().toString());
        assertEquals(3, forum.circleFragment.posts.size());
    }

    @Test
    public void publishInTheCircleThroughItsTopicsReloadsIt() {
        // Circle 3 starts empty, so after publishing the single post in page.posts is the new one;
        // its topic_id 1 comes from row 0 of the topic chooser, which got circle_id 3 from the
        // page.
        CircleIndexActivity page = circle(1, 3);
        tap(page.publishLayout);
        CircleTopicChooseActivity choose = follow(page, CircleTopicChooseActivity.class);
        assertEquals(3, choose.getIntent().getIntExtra("circle_id", 0));
        tapRow(choose.listView, 0);
        ForumPublishActivity publish = follow(choose, ForumPublishActivity.class);
        publish.contentEdit.setText("立讯今天招人");
        tap(publish.publishButton);
        assertEquals(1, page.posts.size());
        assertEquals("立讯今天招人", page.posts.get(0).getContent());
        assertEquals(1, page.posts.get(0).getTopic_id());
    }

    @Test
    public void gridsPinnedItemsAndRowsOfTheCircleOpenTheirPages() {
        CircleIndexActivity page = circle(1, 1);
        // Row 1 of the category grid opens circle topic 2, while row 1 of the topic grid opens the
        // topic chooser in view_detail mode, so the two grids lead to different screens.
        tapRow(page.cateGridView, 1);
        Intent topic = nextStarted(page);
        assertEquals(CircleTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(2, topic.getIntExtra("topic_id", 0));
        tapRow(page.topicGridView, 1);
        Intent all = nextStarted(page);
        assertEquals(CircleTopicChooseActivity.class.getName(), all.getComponent().getClassName());
        assertTrue(all.getBooleanExtra("view_detail", false));
        // Pinned row 0 opens post 2, and pinned row 2 opens a web page whose address carries
        // circle 1 and a token.
        tapRow(page.topListView, 0);
        assertEquals(2, nextStarted(page).getIntExtra("pid", 0));
        tapRow(page.topListView, 2);
        assertTrue(nextStarted(page).getStringExtra("web_url").startsWith("https://www.app.example/circle/1/map/token/"));
        // Recycler rows are clicked on their ll_content area, found inside the bound row view,
        // which opens the post detail.
        row(page.recyclerView, 1).findViewById(R.id.ll_content).performClick();
        assertEquals(ForumPostInfoActivity.class.getName(), started(page));
    }

    @Test
    public void shareTheCircleEndsAtTheAbsentWeChat() {
        CircleIndexActivity page = circle(1, 2);
        // Opening the more menu requests with circle_id 2; item 1 of the list dialog it shows is
        // the share target that ends in the not-installed toast.
        tap(page.findViewById(R.id.iv_more));
        assertEquals("2", backend.lastParams.get("circle_id"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("您还没有安装微信", toast());
    }

    @Test
    public void weixinGroupRowOpensTheGroupDialog() {
        CircleIndexActivity page = circle(1, 1);
        // Circle 1 shows the group row with its title and opens a QR dialog from it, while circle
        // 2 hides the row.
        assertEquals(View.VISIBLE, page.groupLayout.getVisibility());
        assertEquals("精工工友群", page.groupTitleText.getText().toString());
        page.groupLayout.performClick();
        assertTrue(dialogText().contains("扫码加入精工工友群"));
        assertEquals(View.GONE, circle(1, 2).groupLayout.getVisibility());
    }

    @Test
    public void companyDatabaseAndReferralsOpenTheirPages() {
        CircleIndexActivity page = circle(1, 1);
        assertEquals(View.VISIBLE, page.companyLayout.getVisibility());
        page.companyLayout.performClick();
        // The company database entry opens a web page addressed by circle id 1 and a token, and
        // the referral entry passes the circle's name to the referral screen.
        assertTrue(nextStarted(page).getStringExtra("web_url").contains("/Web/company/database/cid/1/token/"));
        page.findViewById(R.id.ll_jober).performClick();
        Intent jober = nextStarted(page);
        assertEquals(JoberIndexActivity.class.getName(), jober.getComponent().getClassName());
        assertEquals("上海精工电子", jober.getStringExtra("circle_name"));
    }

    @Test
    public void spreaderRowOfTheCircleShowsAndOpensThePage() {
        CircleIndexActivity page = circle(1, 1);
        // Circle 1 shows the invite row with its text and opens the spreader web page; circle 2
        // hides the row.
        assertEquals(View.VISIBLE, page.shareLayout.getVisibility());
        assertEquals("邀请工友入圈领奖励", page.inviteText.getText().toString());
        page.shareLayout.performClick();
        assertTrue(nextStarted(page).getStringExtra("web_url").contains("/Spreader/index/index/token/"));
        assertEquals(View.GONE, circle(1, 2).shareLayout.getVisibility());
    }

    @Test
    public void followedCirclesListAndOpen() throws Exception {
        loginAs(1);
        CircleFollowActivity list = open(CircleFollowActivity.class, null);
        assertEquals(1, list.circles.size());
        assertEquals("深圳华彩印务", list.circles.get(0).getName());
        // A follow row is put straight into the table with circle_id as a JSON string; after a
        // pull down the list has 2 circles and row 1 opens circle 3, so the string id is read back
        // as 3.
        backend.table("circle_follows").add(new com.google.gson.JsonParser().parse("{\"uid\": 1, \"circle_id\": \"3\"}").getAsJsonObject());
        pullByListener(list.refreshLayout, true);
        assertEquals(2, list.circles.size());
        tapRow(list.circleListView, 1);
        assertEquals(3, nextStarted(list).getIntExtra("circle_id", 0));
    }

    @Test
    public void searchPageSuggestsMyCityAndFollowedCircles() {
        loginAs(1);
        CircleSearchActivity search = open(CircleSearchActivity.class, null);
        // User 1's suggestion grids are filled before any search, with 2 circles in the mate grid
        // and 1 followed circle; tapping the followed one opens circle 2 and finishes the search
        // page.
        assertEquals(View.VISIBLE, search.mateLayout.getVisibility());
        assertEquals(2, search.mateGrid.getAdapter().getCount());
        assertEquals(1, search.followGrid.getAdapter().getCount());
        tapRow(search.followGrid, 0);
        Intent circle = nextStarted(search);
        assertEquals(CircleIndexActivity.class.getName(), circle.getComponent().getClassName());
        assertEquals(2, circle.getIntExtra("circle_id", 0));
        assertTrue(search.isFinishing());
    }

    @Test
    public void searchByKeywordListsMatchesOrSaysNone() throws Exception {
        loginAs(1);
        CircleSearchActivity search = open(CircleSearchActivity.class, null);
        // The served counter is sampled before tapping search with an empty box; since it is
        // unchanged afterwards, an empty keyword sends no request.
        int served = backend.served.get();
        tap(search.searchButton);
        assertEquals(served, backend.served.get());

        search.searchEdit.setText("上海");
        // A keyword search hides the suggestion area and lists 2 circles; a pull up keeps the
        // count at 2, so no further page is added.
        tap(search.searchButton);
        assertEquals(2, search.circles.size());
        assertEquals(View.GONE, search.mateLayout.getVisibility());
        pullByListener(search.pullRefreshView, false);
        assertEquals(2, search.circles.size());

        search.searchEdit.setText("北京");
        // The keyboard search action is a second way to search; settle() lets its request finish
        // before the empty layout and its hint are read.
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.VISIBLE, search.emptyLayout.getVisibility());
        assertTrue(texts(search.emptyView).contains("暂时无含此关键词的厂圈"));
    }

    @Test
    public void askForANewCircleNeedsItsName() {
        loginAs(1);
        CircleSearchActivity search = open(CircleSearchActivity.class, null);
        // The apply dialog refuses an empty name with a toast; a second dialog with a name stores
        // a circle_applies row holding the text and uid 1.
        search.applyButton.performClick();
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        tap(dialog.okButton);
        assertEquals("厂子名称不能为空", toast());
        search.applyButton.performClick();
        dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        dialog.editText.setText("苏州精密机械");
        tap(dialog.okButton);
        assertEquals("提交成功，工作人员审核后会添加", toast());
        JsonObject apply = backend.table("circle_applies").get(0);
        assertEquals("苏州精密机械", apply.get("content").getAsString());
        assertEquals(1, apply.get("uid").getAsInt());
    }

    /**
     * Opens a topic page of circle 1 as user 1; the circle name extra appears in the empty hint
     * that circleTopicShowsItsPostsInTheCircle checks.
     */
    private CircleTopicActivity circleTopic(int topicId) {
        loginAs(1);
        return open(CircleTopicActivity.class, new Intent()
                .putExtra("circle_id", 1).putExtra("circle_name", "上海精工电子").putExtra("topic_id", topicId));
    }

    @Test
    public void circleTopicShowsItsPostsInTheCircle() throws Exception {
        CircleTopicActivity topic = circleTopic(1);
        // Topic 1 has one post in circle 1 and requests with circle_id 1; its more link is hidden,
        // while for the empty topic 3 below it is shown.
        assertEquals("新人报到", topic.topicNameView.getText().toString());
        assertEquals(1, topic.posts.size());
        assertEquals("1", backend.lastParams.get("circle_id"));
        assertEquals(View.GONE, topic.moreView.getVisibility());
        pullByListener(topic.refreshLayout, false);
        assertEquals(1, topic.posts.size());

        CircleTopicActivity empty = circleTopic(3);
        assertTrue(texts(empty.emptyView).contains("本话题在【上海精工电子圈】暂时没有帖子"));
        assertEquals(View.VISIBLE, empty.moreView.getVisibility());
    }

    @Test
    public void publishInACircleTopicReloadsItsPosts() {
        CircleTopicActivity topic = circleTopic(2);
        // The publish button starts the form for a result, so the test opens the form with that
        // same intent and hands its result code and intent back through receiveResult; after
        // settle() the topic has 2 posts, the new one first.
        tap(topic.publishButton);
        Intent next = lastStartedForResult(topic);
        assertEquals(2, next.getIntExtra("topic_id", 0));
        ForumPublishActivity publish = open(ForumPublishActivity.class, next);
        publish.contentEdit.setText("加班费怎么算");
        tap(publish.publishButton);
        shadowOf(topic).receiveResult(next, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        settle();
        assertEquals(2, topic.posts.size());
        assertEquals("加班费怎么算", topic.posts.get(0).getContent());
    }

    @Test
    public void circleTopicTitleAndMoreOpenTheCircleAndTheSquareTopic() {
        // The title opens circle 1 and the more link opens the square topic page for the same
        // topic id 3.
        CircleTopicActivity topic = circleTopic(3);
        topic.titleView.performClick();
        assertEquals(1, nextStarted(topic).getIntExtra("circle_id", 0));
        topic.moreView.performClick();
        Intent page = nextStarted(topic);
        assertEquals(CircleTopicPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra("topic_id", 0));
    }

    @Test
    public void topicChooserOpensOrReturnsTheTopic() {
        loginAs(1);
        CircleTopicChooseActivity detail = open(CircleTopicChooseActivity.class, new Intent()
                .putExtra("circle_id", 1).putExtra("circle_name", "上海精工电子").putExtra("view_detail", true));
        // With view_detail the chooser opens the tapped topic, row 2 being topic 3; with
        // from_publish it sets RESULT_OK with the topic name and starts nothing, which
        // assertNull(nextStarted(pick)) checks.
        assertEquals("选择厂圈话题", detail.titleView.getText().toString());
        tapRow(detail.listView, 2);
        Intent topic = nextStarted(detail);
        assertEquals(CircleTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("topic_id", 0));

        CircleTopicChooseActivity pick = open(CircleTopicChooseActivity.class, new Intent().putExtra("from_publish", true));
        tapRow(pick.listView, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("工资讨论", shadowOf(pick).getResultIntent().getStringExtra("topic_name"));
        assertNull(nextStarted(pick));
    }

    @Test
    public void squareTopicPageShowsItsPostsOrItsHint() throws Exception {
        loginAs(1);
        // Square topic 11 has one post and a pull up sends last_updated_time 1699996000; topic 12
        // is empty, showing the hint to user 1 and hiding the empty view for user 21.
        CircleTopicPageActivity page = open(CircleTopicPageActivity.class, new Intent().putExtra("topic_id", 11));
        assertEquals("求职经验", page.titleView.getText().toString());
        assertEquals(1, page.posts.size());
        pullByListener(page.refreshLayout, false);
        assertEquals("1699996000", backend.lastParams.get("last_updated_time"));

        CircleTopicPageActivity empty = open(CircleTopicPageActivity.class, new Intent().putExtra("topic_id", 12));
        assertTrue(texts(empty.emptyView).contains("本话题还没有帖子"));
        loginAs(21);
        empty = open(CircleTopicPageActivity.class, new Intent().putExtra("topic_id", 12));
        assertEquals(View.GONE, empty.emptyView.getVisibility());
    }

    @Test
    public void publishOnASquareTopicPage() {
        loginAs(1);
        CircleTopicPageActivity page = open(CircleTopicPageActivity.class, new Intent().putExtra("topic_id", 13));
        // Publishing from a square topic hides the circle picker and finishes the form; the last
        // row of the posts table holds topic_id 13, circle_id 0 and circle_topic_type 1.
        tap(page.publishLayout);
        ForumPublishActivity publish = follow(page, ForumPublishActivity.class);
        assertEquals(View.GONE, publish.circleLayout.getVisibility());
        publish.contentEdit.setText("食堂加了夜宵");
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        JsonObject post = backend.table("posts").get(backend.table("posts").size() - 1);
        assertEquals(13, post.get("topic_id").getAsInt());
        assertEquals(0, post.get("circle_id").getAsInt());
        assertEquals(1, post.get("circle_topic_type").getAsInt());
        assertTrue(publish.isFinishing());
    }
}
