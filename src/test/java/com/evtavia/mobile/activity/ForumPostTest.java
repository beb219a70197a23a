/*
 * Robolectric tests open a post's page as a given user and drive its buttons, reply popup, reply
 * rows and more-menu dialogs. They then check the page's lists and counts, the backend tables the
 * actions write, and the resulting intents, toasts and dialogs. post logs in before opening, so
 * the page loads with that user's rights. replyRow builds a fresh row from the adapter, so each
 * tap acts on a view made from the current data. The assertions show that user 1 wrote post 1,
 * user 20 manages it, user 21 is a plain reader and user 3 lacks a complete profile.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.complain.ComplainAppealActivity;
import com.evtavia.mobile.activity.forum.ForumLikeActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumReplyInfoActivity;
import com.evtavia.mobile.activity.forum.ForumTopicActivity;
import com.evtavia.mobile.activity.jober.JoberAuthActivity;
import com.evtavia.mobile.activity.message.WeixinApplyListActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A post's page: the post, its replies and likes, and what its reader, author and managers do there. */
public class ForumPostTest extends ForumTestBase {

    /**
     * Login must come first, because the page loads pid for whichever user is logged in.
     */
    private ForumPostInfoActivity post(int uid, int pid) {
        loginAs(uid);
        return open(ForumPostInfoActivity.class, new Intent().putExtra("pid", pid));
    }

    /**
     * The row has no recycled view and is parented to the reply list, so clicks inside it reach
     * the page's handlers. A row built before a change keeps the old state, which is why tests
     * build it again after each action.
     */
    private static View replyRow(ForumPostInfoActivity page, int position) {
        return page.replyAdapter.getView(position, null, page.replyListView);
    }

    /** Types into the open reply popup and sends it. */
    private void send(ForumPostInfoActivity page, String text) {
        // replyPopup is created only by the comment button or a reply-row tap, so one of those
        // must come first.
        page.replyPopup.contentInput.setText(text);
        tap(page.replyPopup.sendButton);
    }

    @Test
    public void postPageShowsThePostRepliesLikesAndTopic() throws Exception {
        ForumPostInfoActivity page = post(1, 1);
        assertEquals("刚进精工电子，请多关照", page.posts.get(0).getContent());
        assertEquals(2, page.replies.size());
        assertEquals(3, page.replies.get(0).getReply_num());
        // Post 1 has 2 top-level replies, the first with 3 sub-replies, and the count reads 5, the
        // number of rows in the replies table.
        assertEquals("2人点赞", page.likeDesc.getText().toString());
        assertEquals("所有回复 5", page.commentCount.getText().toString());
        assertEquals(View.VISIBLE, page.topicView.getVisibility());
        // A pull up reloads what changed meanwhile.
        backend.table("replies").get(1).addProperty("is_delete", 1);
        // After one reply is flagged deleted in the backend, the reload lowers the count to 4 yet
        // keeps that reply in the list with is_delete 1.
        pullByListener(page.scrollView, false);
        assertEquals("所有回复 4", page.commentCount.getText().toString());
        assertEquals(1, page.replies.get(1).getIs_delete());
    }

    @Test
    public void missingOrDeletedPostClosesThePage() {
        // pid 999 has no row; the absent and deleted cases give different toasts, and both finish
        // the page.
        ForumPostInfoActivity missing = post(1, 999);
        assertEquals("帖子不存在", toast());
        assertTrue(missing.isFinishing());
        postRow(2).addProperty("is_delete", 1);
        ForumPostInfoActivity deleted = post(1, 2);
        assertEquals("帖子已经删除，无法查看", toast());
        assertTrue(deleted.isFinishing());
    }

    @Test
    public void pullDownLoadsMoreRepliesUntilNoneAreLeft() throws Exception {
        // Twelve copies of reply 0 are put on post 3, with rids 10..21 and contents 回复0..回复11; the
        // first page shows 10 of them, rids 10..19.
        for (int k = 0; k < 12; k++) {
            JsonObject reply = backend.table("replies").get(0).deepCopy();
            reply.addProperty("rid", 10 + k);
            reply.addProperty("pid", 3);
            reply.addProperty("content", "回复" + k);
            backend.table("replies").add(reply);
        }
        ForumPostInfoActivity page = post(1, 3);
        assertEquals(10, page.replies.size());
        // A comment posted before the last page comes back after the replies before it.
        tap(page.commentButton);
        send(page, "后来的");
        // The pull asks after last_id 19 and returns rids 20 and 21 and then the new comment: 10 +
        // 2 + 1 = 13, with the comment last at index 12.
        pullByListener(page.scrollView, true);
        assertEquals("19", backend.lastParams.get("last_id"));
        assertEquals(13, page.replies.size());
        assertEquals("回复11", page.replies.get(11).getContent());
        assertEquals("后来的", page.replies.get(12).getContent());
        // A further pull finds nothing left: the size stays 13 and the no_more_data string is
        // toasted.
        pullByListener(page.scrollView, true);
        assertEquals(13, page.replies.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_more_data), toast());
    }

    @Test
    public void likeAndUnlikeThePostShowMyAvatarInTheLikes() {
        // User 21's like appends that user as the third liker, updates the label and adds a likes
        // row for pid 1; the second tap undoes all three.
        ForumPostInfoActivity page = post(21, 1);
        tap(page.likeButton);
        assertEquals(3, page.likes.size());
        assertEquals("陈静", page.likes.get(2).getUser_info().getNickname());
        assertEquals("3人点赞", page.likeDesc.getText().toString());
        assertEquals(3, backend.table("likes").stream().filter(l -> l.has("pid") && l.get("pid").getAsInt() == 1).count());
        tap(page.likeButton);
        assertEquals(2, page.likes.size());
        assertEquals(0, page.posts.get(0).getIs_like());
        assertEquals("2人点赞", page.likeDesc.getText().toString());
    }

    @Test
    public void actionsOnThePostNeedACompleteProfile() {
        ForumPostInfoActivity page = post(3, 1);
        // backend.served counts requests. It is read before the taps and compared after settle,
        // showing that neither the like nor the comment button reached the backend for user 3, and
        // the comment button made no popup.
        int served = backend.served.get();
        page.likeButton.performClick();
        assertEquals("请您先完善基本信息", toast());
        page.commentButton.performClick();
        assertNull(page.replyPopup);
        settle();
        assertEquals(served, backend.served.get());
    }

    @Test
    public void commentOnThePostAppendsIt() {
        ForumPostInfoActivity page = post(1, 1);
        tap(page.commentButton);
        assertEquals("评论给 帖子", page.replyPopup.replyToText.getText().toString());
        int served = backend.served.get();
        // Empty text is dropped before any request is made, so served is unchanged.
        send(page, "");
        assertEquals(served, backend.served.get());
        // A comment on the post is appended as a third top-level reply, raises the count from 5 to
        // 6, and is stored with rid_floor 0 and uid 1.
        send(page, "我也是新来的");
        assertEquals("发布成功", toast());
        assertEquals(3, page.replies.size());
        assertEquals("我也是新来的", page.replies.get(2).getContent());
        assertEquals("所有回复 6", page.commentCount.getText().toString());
        JsonObject reply = backend.table("replies").get(backend.table("replies").size() - 1);
        assertEquals(0, reply.get("rid_floor").getAsInt());
        assertEquals(1, reply.get("uid").getAsInt());
    }

    @Test
    public void replyToAReplyIsNestedUnderItsFloor() {
        ForumPostInfoActivity page = post(1, 1);
        // Tapping reply row 1 aims the popup at that reply. The answer goes into its reply_list
        // instead of the top list, which stays at 2, and is stored with rid_floor 2 and to_uid 20,
        // the floor's rid and its writer.
        tapRow(page.replyListView, 1);
        assertEquals("正在回复 赵刚", page.replyPopup.replyToText.getText().toString());
        send(page, "收到，谢谢圈主");
        assertEquals(2, page.replies.size());
        assertEquals("收到，谢谢圈主", page.replies.get(1).getReply_list().get(0).getContent());
        assertEquals(1, page.replies.get(1).getReply_num());
        JsonObject reply = backend.table("replies").get(backend.table("replies").size() - 1);
        assertEquals(2, reply.get("rid_floor").getAsInt());
        assertEquals(20, reply.get("to_uid").getAsInt());
    }

    @Test
    public void replyToACirclePostWithoutACircleAsksForAuthentication() {
        // User 21 has no circle, so this reply fails with a dialog whose confirm opens
        // JoberAuthActivity, and the replies table keeps its 5 rows.
        ForumPostInfoActivity page = post(21, 1);
        tap(page.commentButton);
        send(page, "能进吗");
        assertTrue(dialogText().contains("回复失败"));
        confirm();
        assertEquals(JoberAuthActivity.class.getName(), started(page));
        assertEquals(5, backend.table("replies").size());
    }

    @Test
    public void likeAndUnlikeAReply() {
        ForumPostInfoActivity page = post(1, 1);
        // Rows are built again for each tap. Row 1 goes from unliked to liked with like_num 1; row
        // 0 starts liked by user 1, so its tap takes it back to 0 and removes the likes row for
        // rid 1.
        tap(replyRow(page, 1).findViewById(R.id.iv_like));
        assertEquals(1, page.replies.get(1).getIs_like());
        assertEquals(1, page.replies.get(1).getLike_num());
        tap(replyRow(page, 0).findViewById(R.id.iv_like));
        assertEquals(0, page.replies.get(0).getIs_like());
        assertEquals(0, page.replies.get(0).getLike_num());
        assertFalse(backend.table("likes").stream().anyMatch(l -> l.has("rid") && l.get("rid").getAsInt() == 1));
    }

    @Test
    public void postAuthorDeletesAReply() {
        ForumPostInfoActivity page = post(1, 1);
        // As the author of post 1, user 1 gets the delete row on reply 0. Deleting flags the reply
        // both on the page and in table row 0, and lowers the count from 5 to 4.
        replyRow(page, 0).findViewById(R.id.iv_more).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.delete_wrap));
        assertEquals("删除成功！", toast());
        assertEquals(1, page.replies.get(0).getIs_delete());
        assertEquals("所有回复 4", page.commentCount.getText().toString());
        assertEquals(1, backend.table("replies").get(0).get("is_delete").getAsInt());

        // Another reader sees no delete row for the reply, and the stand-in refuses it anyway.
        ForumPostInfoActivity other = post(21, 1);
        // User 21, opening reply 1's menu, finds the delete row hidden.
        replyRow(other, 1).findViewById(R.id.iv_more).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_wrap).getVisibility());
    }

    @Test
    public void authorDeletesThePostAfterItsConfirm() {
        ForumPostInfoActivity page = post(1, 1);
        // Deleting the post asks for confirmation first. After it the page sets RESULT_OK with the
        // pid extra and finishes, and the post row carries is_delete 1.
        page.moreButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_wrap).performClick();
        assertTrue(dialogText().contains("确定要删除此帖子？"));
        confirm();
        assertEquals("删除成功！", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("pid", 0));
        assertTrue(page.isFinishing());
        assertEquals(1, postRow(1).get("is_delete").getAsInt());
    }

    @Test
    public void managerPinsAndDemotesThePost() {
        ForumPostInfoActivity page = post(20, 1);
        page.moreButton.performClick();
        // Manager 20 sees the pin label before pinning, and pinning writes is_top 1.
        assertEquals("置顶", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_top)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.top_wrap));
        assertEquals("操作成功", toast());
        assertEquals(1, postRow(1).get("is_top").getAsInt());

        page.moreButton.performClick();
        // The recommend row lowers the post, writing rec_down 1, and closes the page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.recommend_wrap));
        assertEquals("降权成功！", toast());
        assertTrue(page.isFinishing());
        assertEquals(1, postRow(1).get("rec_down").getAsInt());

        // A reader gets neither row.
        post(21, 1).moreButton.performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.top_wrap).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.recommend_wrap).getVisibility());
    }

    @Test
    public void shareThePostEndsAtTheAbsentWeChat() {
        ForumPostInfoActivity page = post(1, 1);
        // The share icon and the more menu's share row both lead to the share dialog; item 0 ends
        // at the not-installed toast.
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("您还没有安装微信", toast());
        page.moreButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wrap).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void shareToWeChatMomentsAndFriendsSendsThePostsLink() {
        ForumPostInfoActivity page = post(1, 1);
        // The share link is built from the post's pid.
        assertEquals("https://www.app.example/forum/post/1", page.cpShare.getLink());
        // WeChat is not installed: the SDK drops both requests, and the page stays.
        tap(page.findViewById(R.id.iv_share_pyq));
        tap(page.findViewById(R.id.iv_share_weixin));
        assertFalse(page.isFinishing());
    }

    @Test
    public void likeStripOpensTheLikersList() {
        ForumPostInfoActivity page = post(1, 1);
        page.likeListWrap.performClick();
        Intent likes = nextStarted(page);
        assertEquals(ForumLikeActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(1, likes.getIntExtra("pid", 0));
    }

    @Test
    public void subRepliesOpenTheirThread() {
        ForumPostInfoActivity page = post(1, 1);
        // The click is on position 1 of row 0's sub-reply list. The thread opens on its floor, rid
        // 1, with select_rid 4 marking the clicked sub-reply, and the more link opens floor 1 as
        // well. Row 1 has no sub-replies, so its block is hidden.
        View row = replyRow(page, 0);
        ((AdapterView<?>) row.findViewById(R.id.reply_listview)).performItemClick(null, 1, 0);
        Intent thread = nextStarted(page);
        assertEquals(ForumReplyInfoActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(1, thread.getIntExtra("rid", 0));
        assertEquals(4, thread.getIntExtra("select_rid", 0));
        row.findViewById(R.id.tv_reply_more).performClick();
        assertEquals(1, nextStarted(page).getIntExtra("rid", 0));
        assertEquals(View.GONE, replyRow(page, 1).findViewById(R.id.ll_reply).getVisibility());
    }

    @Test
    public void topicWeixinAppealAndAvatarOpenTheirScreens() {
        ForumPostInfoActivity page = post(1, 1);
        // The topic view opens topic 1, the apply button opens its list, and the author's avatar
        // in the info row opens the profile with p_uid 1.
        page.topicView.performClick();
        Intent topic = nextStarted(page);
        assertEquals(ForumTopicActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, topic.getIntExtra("topic_id", 0));
        page.weixinApplyButton.performClick();
        assertEquals(WeixinApplyListActivity.class.getName(), started(page));
        page.infoAdapter.getView(0, null, page.infoListView).findViewById(R.id.iv_avatar).performClick();
        assertEquals(1, nextStarted(page).getIntExtra("p_uid", 0));

        // Post 400 is a complaint (type 2) of the company area.
        ForumPostInfoActivity exposure = post(1, 400);
        // The appeal block is visible on post 400, and its text opens ComplainAppealActivity with
        // id 400.
        assertEquals(View.VISIBLE, exposure.findViewById(R.id.ll_shensu).getVisibility());
        exposure.complainText.performClick();
        Intent appeal = nextStarted(exposure);
        assertEquals(ComplainAppealActivity.class.getName(), appeal.getComponent().getClassName());
        assertEquals(400, appeal.getIntExtra("id", 0));
    }

    @Test
    public void reportThePostOrAReplyWithAReason() {
        ForumPostInfoActivity page = post(21, 1);
        page.moreButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_wrap).performClick();
        // The chosen reason's label is stored as the report content; a post report has node_type 2
        // and the post's pid as node_id.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.guanggao_wrap));
        assertEquals("举报成功！我们会尽快核实并处理~", toast());
        JsonObject report = backend.table("reports").get(backend.table("reports").size() - 1);
        assertEquals("广告", report.get("content").getAsString());
        assertEquals("1", report.get("node_id").getAsString());
        assertEquals("2", report.get("node_type").getAsString());

        // A reply report has node_type 3, with node_id 1, the rid of row 0.
        replyRow(page, 0).findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.report_wrap).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.qita_wrap));
        report = backend.table("reports").get(backend.table("reports").size() - 1);
        assertEquals("其他", report.get("content").getAsString());
        assertEquals("3", report.get("node_type").getAsString());
        assertEquals("1", report.get("node_id").getAsString());
    }

    @Test
    public void collectAndUncollectThePost() {
        ForumPostInfoActivity page = post(21, 1);
        page.moreButton.performClick();
        // The menu label follows the collect state: collecting adds a collects row for user 21 and
        // node 1, and the second tap, on a freshly loaded page, removes it.
        assertEquals("收藏", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_collect)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.collect_wrap));
        assertEquals("收藏成功", toast());
        assertTrue(backend.table("collects").stream().anyMatch(c -> c.get("uid").getAsInt() == 21 && c.get("node_id").getAsString().equals("1")));
        // The next load reads it back.
        ForumPostInfoActivity again = post(21, 1);
        assertTrue(again.isCollected);
        again.moreButton.performClick();
        assertEquals("取消收藏", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_collect)).getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.collect_wrap));
        assertEquals("取消收藏成功", toast());
        assertFalse(backend.table("collects").stream().anyMatch(c -> c.get("uid").getAsInt() == 21));
    }

    @Test
    public void followAndUnfollowThePostsAuthor() {
        ForumPostInfoActivity page = post(21, 1);
        View row = page.infoAdapter.getView(0, null, page.infoListView);
        // Following the author sets followState 1 and adds a follows row with f_uid 1, and the row
        // is rebuilt to read the new label; unfollowing asks for confirmation and removes the row.
        assertEquals("+ 关注", ((android.widget.TextView) row.findViewById(R.id.btn_follow)).getText().toString());
        tap(row.findViewById(R.id.rl_follow));
        assertEquals(1, page.followState);
        assertTrue(backend.table("follows").stream().anyMatch(f -> f.get("uid").getAsInt() == 21 && f.get("f_uid").getAsString().equals("1")));
        row = page.infoAdapter.getView(0, null, page.infoListView);
        assertEquals("已关注", ((android.widget.TextView) row.findViewById(R.id.btn_follow)).getText().toString());
        row.findViewById(R.id.rl_follow).performClick();
        assertTrue(dialogText().contains("是否要取消关注"));
        confirm();
        assertEquals(0, page.followState);
        assertFalse(backend.table("follows").stream().anyMatch(f -> f.get("uid").getAsInt() == 21));
    }

    @Test
    public void replyWithAPictureUploadsItFirst() throws Exception {
        ForumPostInfoActivity page = post(1, 1);
        tap(page.commentButton);
        // pickImage attaches a picture and shows the picture row.
        pickImage(page, page.replyPopup.replyIcon);
        assertEquals(View.VISIBLE, page.replyPopup.imageLayout.getVisibility());
        // Another picture is refused while one is attached; removing it hides the picture row.
        page.replyPopup.replyIcon.performClick();
        assertNull(nextStarted(page));
        page.replyPopup.imageDeleteIcon.performClick();
        assertEquals(View.GONE, page.replyPopup.imageLayout.getVisibility());
        pickImage(page, page.replyPopup.replyIcon);
        // The add icon opens a dialog, which is dismissed before sending.
        page.replyPopup.imageAddIcon.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        send(page, "宿舍照片");
        // The picture is uploaded before the reply is posted, so settleUntil waits for the third
        // reply; its image_name is the upload key, which the backend holds in files.
        settleUntil(() -> page.replies.size() == 3);
        String key = page.replies.get(2).getImage_name();
        assertTrue(key, key.startsWith("forum/upload/0/0/"));
        assertTrue(backend.files.containsKey(key));
    }

    @Test
    public void replyPictureNeedsCameraAndStorage() {
        ForumPostInfoActivity page = post(1, 1);
        tap(page.commentButton);
        page.replyPopup.replyIcon.performClick();
        // The first tap requests permission with code 1004. The callbacks are then answered
        // directly: a denied camera under 1004 and a denied storage under 1002 each give their own
        // toast.
        assertEquals(1004, shadowOf(page).getLastRequestedPermission().requestCode);
        page.onRequestPermissionsResult(1004, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍照需要授予摄像机权限", toast());
        page.onRequestPermissionsResult(1002, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍照需要授予存储权限", toast());
    }
}
