/*
 * Tests the forum topic catalogue and a single forum topic's page. Each test opens activities for
 * a logged-in user, drives taps and refresh-layout pulls through the ForumTestBase helpers, and
 * checks screen state, started intents, toasts and the params of the backend's last request.
 * catalogue and topic log in before opening their screen, so each test starts from a known user.
 * Where a test changes backend rows mid-way, such as moving a topic to another category or a post
 * into a topic, it pulls the list down afterwards so the screen reloads and shows the change.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.main.fragment.TopicListFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.auth.RegInfoActivity;
import com.evtavia.mobile.activity.circle.CircleTopicPageActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.forum.ForumTopicActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The topic catalogue and a forum topic's page. */
public class ForumTopicTest extends ForumTestBase {

    /**
     * mode is used as the extra's key with the value true; the tests pass view_detail to browse
     * topics and from_publish to pick one for the publisher.
     */
    private ForumTopicListActivity catalogue(String mode) {
        loginAs(1);
        return open(ForumTopicListActivity.class, new Intent().putExtra(mode, true));
    }

    @Test
    public void catalogueListsTopicsByCategory() throws Exception {
        ForumTopicListActivity list = catalogue("view_detail");
        assertEquals(2, list.fragments.get(0).topics.size());
        // Tapping the second category cell selects the pager page with the same index.
        tapRow(list.cateGrid, 1);
        assertEquals(1, list.viewPager.getCurrentItem());
        TopicListFragment work = list.fragments.get(1);
        assertEquals("官方公告", work.topics.get(1).getTopic_name());
        int before = work.topics.size();
        // Moving the topic at index 4 to category 6 takes it out of this tab's list, so after the
        // down pull reloads, the count is one less.
        backend.table("topics").get(4).addProperty("cate_id", 6);
        pullByListener(work.refreshLayout, true);
        assertEquals(before - 1, work.topics.size());

        // A swipe loads its page too; an empty category says so.
        list.viewPager.setCurrentItem(2);
        settle();
        assertEquals(2, list.currentIndex);
        assertTrue(texts(list.fragments.get(2).emptyView).contains("暂无话题"));
    }

    @Test
    public void catalogueOpensATopicOrReturnsItToThePublisher() throws Exception {
        ForumTopicListActivity list = catalogue("view_detail");
        tapRow(list.fragments.get(0).listView, 1);
        Intent page = nextStarted(list);
        assertEquals(CircleTopicPageActivity.class.getName(), page.getComponent().getClassName());
        // In view_detail mode the second row of the first category opens topic 13 on
        // CircleTopicPageActivity, not on a forum topic screen.
        assertEquals(13, page.getIntExtra("topic_id", 0));

        // In from_publish mode a tap sets RESULT_OK with the topic id and finishes, and no screen
        // is started.
        ForumTopicListActivity pick = catalogue("from_publish");
        tapRow(pick.fragments.get(0).listView, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals(11, shadowOf(pick).getResultIntent().getIntExtra("topic_id", 0));
        assertNull(nextStarted(pick));
        assertTrue(pick.isFinishing());

        // A page that the system makes anew, as after a rotation, keeps its category and opens its topic.
        ActivityController<ForumTopicListActivity> screen = Robolectric.buildActivity(ForumTopicListActivity.class, new Intent().putExtra("view_detail", true)).setup();
        screen.recreate();
        // After recreate, the fragment is looked up by the tag format that FragmentPagerAdapter
        // uses, android:switcher:<pager id>:<position>, so position 1 is the second category.
        TopicListFragment again = (TopicListFragment) screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
        // The restored fragment is pulled down to load its topics before a row is tapped; its
        // second row opens topic 12.
        pullByListener(again.refreshLayout, true);
        tapRow(again.listView, 1);
        assertEquals(12, nextStarted(screen.get()).getIntExtra("topic_id", 0));
    }

    /**
     * Logs in as uid, then opens the forum topic screen for topic tid.
     */
    private ForumTopicActivity topic(int uid, int tid) {
        loginAs(uid);
        return open(ForumTopicActivity.class, new Intent().putExtra("topic_id", tid));
    }

    @Test
    public void forumTopicListsItsPostsAndOpensThem() throws Exception {
        ForumTopicActivity page = topic(1, 11);
        assertEquals("求职经验", page.titleView.getText().toString());
        assertEquals(1, page.posts.size());
        // The first load asks for posts with has_video set to 1.
        assertEquals("1", backend.lastParams.get("has_video"));
        // Pulling up asks for the next page keyed by last_updated_time; when nothing more comes,
        // the screen toasts no_more_data.
        pullByListener(page.refreshWrap, false);
        assertEquals("1699996000", backend.lastParams.get("last_updated_time"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data), toast());
        // Post 6 is moved into topic 11 in the backend, so the down pull reloads two posts, with
        // post 6 at position 1.
        postRow(6).addProperty("topic_id", 11);
        pullByListener(page.refreshWrap, true);
        assertEquals(2, page.posts.size());
        tapRow(page.postListView, 1);
        Intent post = nextStarted(page);
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(6, post.getIntExtra("pid", 0));
    }

    @Test
    public void publishInAForumTopicNeedsACircle() {
        ForumTopicActivity page = topic(1, 11);
        // The publish button starts ForumPublishActivity for a result; the test opens that same
        // intent so the form receives the topic name.
        tap(page.publishWrap);
        Intent next = lastStartedForResult(page);
        ForumPublishActivity publish = open(ForumPublishActivity.class, next);
        assertEquals("求职经验", publish.topicNameView.getText().toString());
        publish.contentEdit.setText("简历怎么写");
        tap(publish.publishButton);
        // Content alone is not enough: without a circle, publishing is refused with a toast.
        assertEquals("请选择厂圈", toast());
        // The circle picker's answer is handed straight to onActivityResult under REQUEST_CIRCLE.
        publish.onActivityResult(ForumPublishActivity.REQUEST_CIRCLE, Activity.RESULT_OK, new Intent().putExtra("circle_id", 3).putExtra("circle_name", "上海立讯精密"));
        tap(publish.publishButton);
        assertEquals("发布成功", toast());
        // Returning RESULT_OK to the topic page makes it reload, so the new post brings the list
        // to two.
        shadowOf(page).receiveResult(next, Activity.RESULT_OK, null);
        settle();
        assertEquals(2, page.posts.size());
    }

    @Test
    public void publishInAForumTopicIsHiddenOrGated() {
        // User 21 sees no publish button on topic 12 while user 1 does; user 3 has one on topic
        // 11, but tapping it opens registration info with type 2 and params of the topic id and
        // name joined by an underscore.
        assertEquals(View.GONE, topic(21, 12).publishWrap.getVisibility());
        assertEquals(View.VISIBLE, topic(1, 12).publishWrap.getVisibility());
        ForumTopicActivity page = topic(3, 11);
        page.publishWrap.performClick();
        Intent reg = nextStarted(page);
        assertEquals(RegInfoActivity.class.getName(), reg.getComponent().getClassName());
        assertEquals(2, reg.getIntExtra("type", 0));
        assertEquals("11_求职经验", reg.getStringExtra("params"));
    }
}
