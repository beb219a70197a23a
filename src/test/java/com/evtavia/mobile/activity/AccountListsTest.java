/*
 * Checks the follow and fan lists and the collected, exposure and review post lists. Each screen
 * is opened with its extras, its rows are read, and its refresh view is pulled up for the next
 * page or down to start over. Several tests first add rows to backend tables, so the paging
 * numbers depend on those rows plus the ones already there. Row taps are checked through the
 * intents they start, and row buttons through the backend rows they write.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.MyPostListActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The follow and fan lists (FollowListActivity) and my collected posts (MyPostListActivity). */
public class AccountListsTest extends AccountTestBase {

    /**
     * relation 1 lists the people uid follows and relation 2 the people following uid, as the test
     * below shows; title_name is shown as the title.
     */
    private FollowListActivity follows(int uid, int relation) {
        return open(FollowListActivity.class, new Intent().putExtra("p_uid", uid).putExtra("relation", relation).putExtra("title_name", "我的关注"));
    }

    /**
     * type picks the list: 3 collected, 2 exposure and 1 review, as the titles asserted below
     * show.
     */
    private MyPostListActivity myPosts(int type) {
        return open(MyPostListActivity.class, new Intent().putExtra("type", type));
    }

    @Test
    public void followsAndFansOfAUserOpenTheirProfiles() {
        loginAs(1);
        // User 1 follows only 李娜; tapping her row opens her profile with p_uid 2.
        FollowListActivity mine = follows(1, 1);
        assertEquals("我的关注", mine.titleView.getText().toString());
        assertEquals("李娜\n", texts(mine.followListView));
        mine.followListView.performItemClick(null, 0, 0);
        Intent next = nextStarted(mine);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("p_uid", 0));

        FollowListActivity fans = follows(2, 2);
        String shown = texts(fans.followListView);
        assertTrue(shown, shown.contains("张明") && shown.contains("赵敏") && !shown.contains("李娜"));
    }

    @Test
    public void pullUpLoadsTheNextFollowsWithoutRepeatsAndPullDownStartsAgain() {
        // Adds rids 4 to 14 for user 1, alternating between f_uid 10 and 11, which together with
        // the user's earlier follow makes 12.
        for (int rid = 4; rid < 15; rid++) {
            JsonObject row = new JsonObject();
            row.addProperty("rid", rid);
            row.addProperty("uid", 1);
            row.addProperty("f_uid", rid % 2 == 0 ? 10 : 11);
            backend.table("follows").add(row);
        }
        loginAs(1);
        FollowListActivity list = follows(1, 1);
        // Rows come in ascending rid order, 10 to a page: the first page ends at rid 12, and that
        // rid is sent as last_id for the next page, which brings the last two and ends with rid
        // 14.
        assertEquals(10, list.follows.size());
        pull(list.scrollView, true);
        assertEquals("12", backend.lastParams.get("last_id"));
        assertEquals(12, list.follows.size());
        assertEquals(14, list.follows.get(11).getRid());
        pull(list.scrollView, true);
        // A further pull-up finds nothing, toasts, and leaves the list at 12; a pull-down starts
        // again from the first 10.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.follows.size());
        pull(list.scrollView, false);
        assertEquals(10, list.follows.size());
    }

    @Test
    public void collectedPostsPageByPageAndOpenThePost() {
        // Copies post 0 as pids 120 to 129 and collects each for user 1 with type 0, making 12
        // collected posts together with the two already held.
        for (int pid = 120; pid < 130; pid++) {
            JsonObject post = backend.table("posts").get(0).deepCopy();
            post.addProperty("pid", pid);
            backend.table("posts").add(post);
            JsonObject collect = new JsonObject();
            collect.addProperty("uid", 1);
            collect.addProperty("node_id", pid);
            collect.addProperty("type", 0);
            backend.table("collects").add(collect);
        }
        loginAs(1);
        MyPostListActivity list = myPosts(3);
        assertEquals("我收藏的帖子", list.titleView.getText().toString());
        String shown = texts(list.listView);
        assertTrue(shown, shown.contains("厂里包吃住，周末双休") && shown.contains("招聘印刷学徒"));
        // The first page holds 10; the pull-up sends last_id 127 and brings the list to all 12.
        assertEquals(10, list.posts.size());
        pull(list.refreshLayout, true);
        assertEquals("127", backend.lastParams.get("last_id"));
        assertEquals(12, list.posts.size());

        // Position 1 is pid 101, and tapping it opens that post's detail screen.
        list.listView.performItemClick(null, 1, 0);
        Intent next = nextStarted(list);
        assertEquals(ForumPostInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101, next.getIntExtra("pid", 0));

        // Only node 100's collection is kept, so the pull-down reload leaves a single post.
        backend.table("collects").removeIf(c -> c.get("node_id").getAsInt() != 100);
        pull(list.refreshLayout, false);
        assertEquals(1, list.posts.size());
    }

    @Test
    public void likeAPostOfMyCollection() {
        loginAs(1);
        MyPostListActivity list = myPosts(3);
        ListView rows = list.listView;
        // The like button is clicked on a row built straight from the adapter; the like is stored
        // for pid 101, the in-memory post gets is_like 1, and a freshly built row shows a count of
        // 1.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_like).performClick();
        settle();
        assertNotNull(row("likes", "uid", "1", "pid", "101"));
        assertEquals(1, list.posts.get(1).getIs_like());
        assertEquals("1", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_like_num)).getText().toString());
    }

    @Test
    public void myExposurePostsOrTheEmptyReviewList() {
        // Copies post 2 as pid 103 of type 2 with its own content, company and updated_time, so it
        // appears in user 1's exposure list.
        JsonObject post = backend.table("posts").get(2).deepCopy();
        post.addProperty("pid", 103);
        post.addProperty("type", 2);
        post.addProperty("content", "这家中介收了押金不退");
        post.addProperty("sue_company", "某某劳务中介");
        post.addProperty("updated_time", 1700001350);
        backend.table("posts").add(post);
        loginAs(1);
        MyPostListActivity exposure = myPosts(2);
        assertEquals("我的曝光贴", exposure.titleView.getText().toString());
        String shown = texts(exposure.listView);
        assertTrue(shown, shown.contains("这家中介收了押金不退") && shown.contains("某某劳务中介") && !shown.contains("松江有没有好的电子厂"));
        // Exposure lists page by last_updated_time, here that of the only row shown; nothing older
        // exists, so the list stays at one post.
        pull(exposure.refreshLayout, true);
        assertEquals("1700001350", backend.lastParams.get("last_updated_time"));
        assertEquals(1, exposure.posts.size());

        MyPostListActivity reviews = myPosts(1);
        assertEquals("我的点评贴", reviews.titleView.getText().toString());
        // The review list starts with only its empty view; after a type 1 post is added, a
        // pull-down swaps the empty view for the list.
        assertTrue(texts(reviews.emptyView).contains("没有相关帖子"));
        JsonObject review = post.deepCopy();
        review.addProperty("pid", 104);
        review.addProperty("type", 1);
        backend.table("posts").add(review);
        pull(reviews.refreshLayout, false);
        assertEquals(View.VISIBLE, reviews.listView.getVisibility());
        assertEquals(View.GONE, reviews.emptyView.getVisibility());
    }
}
