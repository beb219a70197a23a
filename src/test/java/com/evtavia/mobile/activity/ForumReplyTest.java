/*
 * Exercises ForumReplyInfoActivity, which shows one reply in headReplies above the replies under
 * it in replies, and ForumLikeActivity, which lists either the likers of a post or the likes on a
 * user's posts. The thread helper logs in and opens a thread by rid. The tests then act through
 * the adapters' row views, the reply popup and the dialogs, and check both the activity's lists
 * and the rows of backend tables such as replies, likes and reports. pullByListener with false
 * loads more and with true refreshes; each request's cursor is read from backend.lastParams.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.forum.ForumLikeActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumReplyInfoActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A reply's thread and the list of who liked a post. */
public class ForumReplyTest extends ForumTestBase {

    /**
     * uid decides who acts: the delete test uses user 2 and the report test uses user 21.
     */
    private ForumReplyInfoActivity thread(int uid, int rid) {
        loginAs(uid);
        return open(ForumReplyInfoActivity.class, new Intent().putExtra("rid", rid));
    }

    @Test
    public void threadShowsItsReplyAndTheRepliesUnderItPageByPage() throws Exception {
        // Eight copies of the third replies row get rids 10 to 17 and their own content, so the
        // thread's replies no longer fit on one page.
        for (int k = 0; k < 8; k++) {
            JsonObject reply = backend.table("replies").get(2).deepCopy();
            reply.addProperty("rid", 10 + k);
            reply.addProperty("content", "楼中楼" + k);
            backend.table("replies").add(reply);
        }
        ForumReplyInfoActivity thread = thread(1, 1);
        assertEquals("欢迎新工友", thread.headReplies.get(0).getContent());
        // The first page holds 10 replies.
        assertEquals(10, thread.replies.size());
        assertEquals(View.GONE, thread.jumpPostView.getVisibility());
        // A reply posted before the last page comes back after the replies before it.
        tap(thread.commentButton);
        thread.replyPopup.contentInput.setText("谢谢大家");
        tap(thread.replyPopup.sendButton);
        // Loading more sends last_id 16 as its cursor.
        pullByListener(thread.refreshLayout, false);
        assertEquals("16", backend.lastParams.get("last_id"));
        // The 10 loaded replies plus 2 more make 12, and the reply just sent is last, at index 11.
        assertEquals(12, thread.replies.size());
        assertEquals("谢谢大家", thread.replies.get(11).getContent());
        pullByListener(thread.refreshLayout, false);
        // The next load finds nothing and toasts no_more_data.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data), toast());
        // A refresh drops back to the first page of 10.
        pullByListener(thread.refreshLayout, true);
        assertEquals(10, thread.replies.size());
    }

    @Test
    public void missingReplyClosesTheThread() {
        // rid 999 has no row, so the screen toasts and finishes itself.
        ForumReplyInfoActivity thread = thread(1, 999);
        assertEquals("回复不存在", toast());
        assertTrue(thread.isFinishing());
    }

    @Test
    public void replyInTheThreadToItOrToARow() {
        ForumReplyInfoActivity thread = thread(1, 1);
        // The comment button targets the head reply, whose author the popup names; the sent reply
        // carries rid_floor 1 and to_rid 1, the thread's own rid.
        tap(thread.commentButton);
        assertEquals("正在回复 李娜", thread.replyPopup.replyToText.getText().toString());
        thread.replyPopup.contentInput.setText("再次感谢");
        tap(thread.replyPopup.sendButton);
        // After sending, the thread's list holds 4 replies.
        assertEquals(4, thread.replies.size());
        JsonObject sent = backend.table("replies").get(backend.table("replies").size() - 1);
        assertEquals(1, sent.get("rid_floor").getAsInt());
        assertEquals(1, sent.get("to_rid").getAsInt());

        // Tapping row 2 retargets the popup at that row's author, and the sent reply names that
        // row by to_rid 5, to_uid 20 and its nickname.
        tapRow(thread.replyListView, 2);
        assertEquals("正在回复 赵刚", thread.replyPopup.replyToText.getText().toString());
        thread.replyPopup.contentInput.setText("圈主好");
        tap(thread.replyPopup.sendButton);
        sent = backend.table("replies").get(backend.table("replies").size() - 1);
        assertEquals(5, sent.get("to_rid").getAsInt());
        assertEquals(20, sent.get("to_uid").getAsInt());
        assertEquals("赵刚", sent.get("to_nickname").getAsString());
    }

    @Test
    public void threadFromANotificationLinksToItsPost() {
        loginAs(1);
        ForumReplyInfoActivity thread = open(ForumReplyInfoActivity.class, new Intent()
                .putExtra("rid", 3).putExtra("is_from_noti", true));
        // With is_from_noti the jump link is shown (it stays hidden in the paging test, which
        // opens without it), and it opens ForumPostInfoActivity for the reply's post, pid 1.
        assertEquals(View.VISIBLE, thread.jumpPostView.getVisibility());
        thread.jumpPostView.performClick();
        Intent post = nextStarted(thread);
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("pid", 0));
    }

    @Test
    public void likeTheThreadsReplyAndItsRows() {
        ForumReplyInfoActivity thread = thread(1, 1);
        // The head reply's like and the rows' likes are separate: after both taps the head reads
        // as not liked, row 0 reads as liked with one like, and a likes row for rid 3 exists.
        tap(thread.infoAdapter.getView(0, null, thread.infoListView).findViewById(R.id.iv_like));
        assertEquals(0, thread.headReplies.get(0).getIs_like());
        tap(thread.replyAdapter.getView(0, null, thread.replyListView).findViewById(R.id.iv_like));
        assertEquals(1, thread.replies.get(0).getIs_like());
        assertEquals(1, thread.replies.get(0).getLike_num());
        assertTrue(backend.table("likes").stream().anyMatch(l -> l.has("rid") && l.get("rid").getAsInt() == 3));
    }

    @Test
    public void deleteARowOrTheThreadsReply() {
        ForumReplyInfoActivity thread = thread(2, 1);
        // As user 2, row 1's more menu offers delete; the row is only marked is_delete 1, both
        // here and in backend replies row 3, and stays in the list.
        thread.replyAdapter.getView(1, null, thread.replyListView).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_wrap));
        assertEquals(1, thread.replies.get(1).getIs_delete());
        assertEquals(1, backend.table("replies").get(3).get("is_delete").getAsInt());
        // Deleting the head reply goes through the info adapter's menu and shows its own toast.
        thread.infoAdapter.getView(0, null, thread.infoListView).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_wrap));
        assertEquals("删除成功！", toast());
        assertEquals(1, thread.headReplies.get(0).getIs_delete());
    }

    @Test
    public void likersListPagesAndOpensProfiles() throws Exception {
        loginAs(1);
        ForumLikeActivity likes = open(ForumLikeActivity.class, new Intent().putExtra("pid", 1));
        // Post 1 has two likers, with 赵刚 first.
        assertEquals(2, likes.likes.size());
        assertEquals("赵刚", likes.likes.get(0).getUser_info().getNickname());
        pullByListener(likes.refreshListView, false);
        // Loading more sends last_id 1 and adds nothing.
        assertEquals("1", backend.lastParams.get("last_id"));
        assertEquals(2, likes.likes.size());
        // Position 2 of the refreshable view opens user 2's profile through p_uid.
        tapRow(likes.refreshListView.getRefreshableView(), 2);
        assertEquals(2, nextStarted(likes).getIntExtra("p_uid", 0));

        // A post with no likes shows the empty view's hint.
        ForumLikeActivity none = open(ForumLikeActivity.class, new Intent().putExtra("pid", 2));
        assertTrue(texts(none.emptyView).contains("暂时没有人点赞"));
    }

    @Test
    public void likesOfMyPostsOpenThePostLiked() {
        loginAs(1);
        // With p_uid instead of pid, the list shows the likes on that user's posts along with each
        // post's content, and a row opens the liked post.
        ForumLikeActivity likes = open(ForumLikeActivity.class, new Intent().putExtra("p_uid", 1));
        assertEquals(2, likes.likes.size());
        assertEquals("刚进精工电子，请多关照", likes.likes.get(0).getPost_content());
        tapRow(likes.refreshListView.getRefreshableView(), 1);
        assertEquals(1, nextStarted(likes).getIntExtra("pid", 0));
    }

    @Test
    public void reportAReplyOfTheThread() {
        ForumReplyInfoActivity thread = thread(21, 1);
        // User 21 goes through the more menu, then report, then the harassment reason; the stored
        // report holds that reason's text, node_id 3 and node_type 3.
        thread.replyAdapter.getView(0, null, thread.replyListView).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_wrap).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.saorao_wrap));
        assertEquals("举报成功！我们会尽快核实并处理~", toast());
        JsonObject report = backend.table("reports").get(backend.table("reports").size() - 1);
        assertEquals("骚扰辱骂", report.get("content").getAsString());
        assertEquals("3", report.get("node_id").getAsString());
        assertEquals("3", report.get("node_type").getAsString());
    }
}
