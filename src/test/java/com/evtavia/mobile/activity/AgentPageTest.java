/*
 * Covers what a user sees of their agent: the agent tab inside MainActivity and the standalone
 * agent page, with the profile, scores, QR, video, complaint, agent change, Douyin handle, score
 * paging and rating. agentTab logs in, opens MainActivity, taps the agent tab and returns its
 * fragment, keeping main so the intents the tab starts can be read from the host. Dialog input
 * goes through typeInDialog. A settle follows only when the press sends a request, so toasts
 * checked without it come from checks made before any request.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.ui.main.AgentFragment;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.agent.AgentCommentActivity;
import com.evtavia.mobile.activity.agent.AgentPageActivity;
import com.evtavia.mobile.activity.agent.AgentScoreActivity;
import com.evtavia.mobile.activity.video.VideoPlayerActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AgentPageTest extends AgentAreaTest {

    /**
     * Set by agentTab. Activities the fragment starts are read from this host.
     */
    private MainActivity main;

    private AgentFragment agentTab(int uid) {
        loginAs(uid);
        main = open(MainActivity.class, null);
        ((View) main.tabViews[MainActivity.TAB_AGENT].getParent()).performClick();
        settle();
        return (AgentFragment) main.pages[MainActivity.TAB_AGENT];
    }

    @Test
    public void agentTabShowsMyAgentScoresAndContactQrAndReloadsOnPull() {
        AgentFragment page = agentTab(1);
        String shown = texts(page.getView());
        // The string holds data for uid 1, whose agent is uid 70. The whole text is the assertion
        // message, so a failure shows what was rendered.
        assertTrue(shown, shown.contains("赵经纪") && shown.contains("工号：7001") && shown.contains("熟悉上海电子厂")
                && shown.contains("客户评价（4）") && shown.contains("面试安排有点晚") && shown.contains("更换经纪人"));
        // No QR on the agent: the contact request makes one for this user, which the page then shows.
        assertEquals("https://static.imagecdn.example/qr/contact_70_1.png", page.weixinUrl);

        // Changes the agent's intro, then pulls down on the scroll view. The new text proves the
        // tab fetched the agent again.
        backend.table("agents").get(0).addProperty("intro2", "新的介绍");
        pull(page.scrollView, false);
        assertTrue(texts(page.getView()).contains("新的介绍"));
    }

    @Test
    public void agentPageShowsTheAgentsOwnQrWithoutChangeControls() {
        loginAs(2);
        AgentPageActivity page = open(AgentPageActivity.class, null);
        String shown = texts(page.findViewById(android.R.id.content));
        // The page for uid 2 shows that agent without the change text, and uses the QR stored on
        // the agent.
        assertTrue(shown, shown.contains("钱经纪") && shown.contains("工号：7002") && shown.contains("客户评价（1）") && !shown.contains("更换经纪人"));
        assertEquals("https://static.imagecdn.example/qr/71.png", page.weixinUrl);
        // The contacts table stays empty, so this page sends no contact request, unlike the tab.
        assertTrue(backend.table("agent_contacts").isEmpty());
    }

    @Test
    public void userWithoutAgentSeesTheServersWord() {
        AgentFragment page = agentTab(3);
        // uid 3 has no agent, so the tab shows the toast.
        assertEquals("您还没有经纪人", toast());
        // Without an agent the media and video blocks stay hidden, so their controls can't be tapped.
        assertFalse(page.getView().findViewById(R.id.rl_douyin).isShown());
        assertFalse(page.getView().findViewById(R.id.rl_video).isShown());
    }

    @Test
    public void saveQrEndsAtTheAbsentImageHost() {
        // The download service must be bound before the save, or the wait for the failure toast
        // has nothing to end it.
        bindDownloadService();
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.btn_download).performClick();
        settleUntil(() -> "下载失败~".equals(toast()));
        assertEquals("下载失败~", toast());
    }

    @Test
    public void videoPlaysFromTheStaticHost() {
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.rl_video).performClick();
        Intent next = nextStarted(main);
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The video path ends with the agent's uid 70.
        assertTrue(next.getStringExtra("video_path").endsWith("video/70.mp4"));
    }

    @Test
    public void complaintIsKeptAndEmptyOneRefused() {
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.btn_sue).performClick();
        // An empty complaint is refused before any request, so no settle is needed.
        typeInDialog("");
        assertEquals("投诉内容不可以为空", toast());
        page.getView().findViewById(R.id.btn_sue).performClick();
        typeInDialog("不回消息");
        settle();
        assertEquals("提交成功", toast());
        JsonObject row = backend.table("agent_complaints").get(0);
        assertEquals("不回消息", row.get("content").getAsString());
        // The stored complaint carries uid 70, the agent of user 1.
        assertEquals(70, row.get("agent_uid").getAsInt());
    }

    @Test
    public void changeByJobNumberOnceFromTheTab() {
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.btn_change).performClick();
        typeInDialog("");
        assertEquals("经纪人工号不能为空", toast());
        // Both the button and the row open the same job-number dialog. 9999 is unknown, so it is
        // refused after the request.
        page.getView().findViewById(R.id.ll_change).performClick();
        typeInDialog("9999");
        settle();
        assertEquals("经纪人工号不存在", toast());
        page.getView().findViewById(R.id.btn_change).performClick();
        // Job number 7002 switches the tab to that agent, removes the change text and hides the
        // video block.
        typeInDialog("7002");
        settle();
        String shown = texts(page.getView());
        assertTrue(shown, shown.contains("钱经纪") && !shown.contains("更换经纪人"));
        assertEquals(View.GONE, page.videoLayout.getVisibility());
        // The more menu offers the change only while it is allowed; the stand-in refuses a second one.
        page.getView().findViewById(R.id.iv_more).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_change).getVisibility());
        // Setting canChange to 1 by hand brings the menu's change button back for a second
        // attempt.
        page.canChange = 1;
        page.getView().findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change).performClick();
        typeInDialog("7001");
        settle();
        assertEquals("只支持自主更换一次", toast());
    }

    @Test
    public void changeOnTheAgentPageOpensItAgain() {
        loginAs(1);
        AgentPageActivity page = open(AgentPageActivity.class, null);
        page.findViewById(R.id.btn_change).performClick();
        typeInDialog("7002");
        settle();
        assertEquals("更换完成", toast());
        // After the change the page starts itself again and finishes. The link row now points to
        // agent uid 71.
        assertEquals(AgentPageActivity.class.getName(), started(page));
        assertTrue(page.isFinishing());
        assertEquals(71, backend.table("agent_links").get(0).get("agent_uid").getAsInt());
    }

    @Test
    public void douyinHandleIsCopied() {
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.rl_douyin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the handle. Copy puts it on the clipboard and shows a toast.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("zhao_douyin"));
        dialog.findViewById(R.id.btn_copy).performClick();
        assertEquals("zhao_douyin", clip());
        assertEquals("复制成功", toast());
    }

    @Test
    public void scoresPageByPage() {
        for (int i = 0; i < 8; i++) {
            // Adds 8 scores, sids 10 to 17, to the 4 seeded ones, 12 in all. The first page holds
            // 10 with the newest first, and the pull at the end adds 2.
            JsonObject score = backend.table("agent_scores").get(0).deepCopy();
            score.addProperty("sid", 10 + i);
            score.addProperty("comment", "评价" + i);
            backend.table("agent_scores").add(score);
        }
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.tv_score_more).performClick();
        AgentScoreActivity scores = open(AgentScoreActivity.class, nextStarted(main));
        assertEquals(10, scores.scores.size());
        assertEquals("评价7", scores.scores.get(0).getComment());
        pull(scores.pullRefresh, true);
        assertEquals(12, scores.scores.size());
        assertEquals("很耐心，推荐的岗位靠谱", scores.scores.get(11).getComment());
        // A third page adds nothing and shows the no-more-data toast.
        pull(scores.pullRefresh, true);
        assertEquals(12, scores.scores.size());
        assertEquals(scores.getString(R.string.no_more_data), toast());
        // Pulling down reloads only the first page of 10.
        pull(scores.pullRefresh, false);
        assertEquals(10, scores.scores.size());
    }

    @Test
    public void ratingNeedsScoreAndTextThenShowsOnThePage() {
        AgentFragment page = agentTab(1);
        page.getView().findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_comment).performClick();
        AgentCommentActivity comment = open(AgentCommentActivity.class, nextStarted(main));
        // Publishing without a score is refused first. The score dialog's four option then sets 4.
        comment.findViewById(R.id.btn_publish).performClick();
        assertEquals("请评分", toast());
        comment.findViewById(R.id.rl_score).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.four_wrap).performClick();
        ((EditText) comment.findViewById(R.id.et_content)).setText("   ");
        comment.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写评价内容", toast());
        ((EditText) comment.findViewById(R.id.et_content)).setText("帮我找到了好工作");
        comment.findViewById(R.id.btn_publish).performClick();
        settle();
        assertEquals("提交成功", toast());
        assertTrue(comment.isFinishing());
        // The static refresh reloads the tab: the count goes from 4 to 5 and the new comment shows
        // with its 4 score.
        AgentFragment.refreshAgentInfo(page);
        settle();
        String shown = texts(page.getView());
        assertTrue(shown, shown.contains("客户评价（5）") && shown.contains("帮我找到了好工作") && shown.contains("评分：4分"));
        // An older comment is no longer shown after the new one is added.
        assertFalse(shown.contains("回复及时"));
    }
}
