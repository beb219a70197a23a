/*
 * Opens MatchDetailActivity as different logged-in viewers and checks the shown profile, the
 * backend rows each action adds or removes, and the toasts and dialogs it triggers. Dialog steps
 * are reached through ShadowDialog.getLatestDialog, so each step relies on the dialog the tap just
 * before it opened. Row counts are read against the seeded tables, as in the collect test, where a
 * count of 3 means one row was added to 2.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.MatchRequestDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.activity.match.MatchPhotoActivity;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A match profile's page: what it shows, collect, report, album, share and the add-WeChat request. */
public class MatchDetailTest extends MatchTestBase {

    private MatchDetailActivity detail(int toUid) {
        // The intent carries only to_uid, the profile to show; it names no component.
        return open(MatchDetailActivity.class, new Intent().putExtra("to_uid", toUid));
    }

    @Test
    public void profilePageShowsTheProfileAndRecordsTheVisit() {
        loginAs(1);
        MatchDetailActivity detail = detail(60);
        String text = shown(detail);
        assertTrue(text, text.contains("静静") && text.contains("喜欢做饭和旅行") && text.contains("性格开朗，不抽烟"));
        // The real name and ID number appear masked, and the uncollect label shows that user 1 has
        // already collected profile 60.
        assertTrue(text, text.contains("陈**") && text.contains("310102********2342") && text.contains("上海") && text.contains("取消收藏"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_photo).getVisibility());
        // Opening the page appends a visit row. The last row is read so that seeded visits don't
        // matter, and it is marked new (is_new 1).
        JsonObject visit = backend.table("match_visits").get(backend.table("match_visits").size() - 1);
        assertEquals(1, visit.get("uid").getAsInt());
        assertEquals(60, visit.get("to_uid").getAsInt());
        assertEquals(1, visit.get("is_new").getAsInt());
    }

    @Test
    public void collectFlipsAndUncollectFlipsBack() {
        loginAs(1);
        MatchDetailActivity detail = detail(61);
        assertEquals("收藏", detail.followText.getText().toString());
        detail.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("取消收藏", detail.followText.getText().toString());
        // Collecting profile 61 adds a row, taking the table from 2 to 3. Uncollecting deletes
        // that row again, back to 2, and the label flips each time.
        assertEquals(3, backend.table("match_collects").size());
        detail.findViewById(R.id.ll_follow).performClick();
        settle();
        assertEquals("收藏", detail.followText.getText().toString());
        assertEquals(2, backend.table("match_collects").size());
    }

    @Test
    public void reportIsSentWithItsTextAndRefusedWithout() {
        loginAs(1);
        MatchDetailActivity detail = detail(61);
        detail.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        // typeInDialog enters text into the report dialog that the more menu's item opened. An
        // empty report is refused with a toast, and the single stored row checked below shows it
        // was not saved.
        typeInDialog("");
        assertEquals("您没有填写内容", toast());
        detail.findViewById(R.id.iv_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.item_wrap).performClick();
        typeInDialog("资料照片是网图");
        settle();
        assertEquals("举报成功，我们会尽快核实处理", toast());
        List<JsonObject> reports = backend.table("match_reports");
        assertEquals(1, reports.size());
        assertEquals(61, reports.get(0).get("to_uid").getAsInt());
        assertEquals("资料照片是网图", reports.get(0).get("content").getAsString());
    }

    @Test
    public void albumPhotoOpensWithAnAlbumOfOnesOwnAndAsksForOneWithout() {
        loginAs(1);
        MatchDetailActivity detail = detail(2);
        // Viewer 1 has an album, so tapping the second photo of profile 2 opens the photo viewer
        // at position 1.
        detail.photoAdapter.getView(1, null, detail.photoGridView).findViewById(R.id.iv_image).performClick();
        settle();
        Intent show = nextStarted(detail);
        assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(1, show.getIntExtra("position", -1));

        // User 61 has no album of their own, so the same kind of tap on profile 2 asks for an
        // upload first. Its OK button leads to the album screen.
        loginAs(61);
        detail = detail(2);
        detail.photoAdapter.getView(0, null, detail.photoGridView).findViewById(R.id.iv_image).performClick();
        settle();
        ConfirmDialog upload = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("您还没有上传相册", upload.titleText.getText().toString());
        upload.okButton.performClick();
        assertEquals(MatchPhotoActivity.class.getName(), started(detail));
    }

    @Test
    public void shareBoardAndShareButtonsEndAtTheAbsentWeChat() {
        loginAs(1);
        MatchDetailActivity detail = detail(60);
        detail.findViewById(R.id.ll_share).performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享到", shadowOf(board).getTitle().toString());
        // The first entry of the share board ends at the not-installed toast, as the chat app is
        // absent in the test environment.
        shadowOf(board).clickOnItem(0);
        assertEquals("您还没有安装微信", toast());
        detail.findViewById(R.id.iv_share_weixin).performClick();
        detail.findViewById(R.id.iv_share_pyq).performClick();
        assertEquals("静静的交友资料", detail.cpShare.getTitle());
        // Both share icons fail the same way. They still set the share title from the nickname and
        // leave the page open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void addWeChatRequestIsSentWithAMessageAndGreysTheButton() {
        loginAs(1);
        MatchDetailActivity detail = detail(60);
        detail.weixinButton.performClick();
        settle();
        MatchRequestDialog dialog = (MatchRequestDialog) ShadowDialog.getLatestDialog();
        // The request dialog comes prefilled with the viewer's stored contact id.
        assertEquals("zhangming88", dialog.weixinInput.getText().toString());
        dialog.sendButton.performClick();
        assertEquals("请填写附带", toast());
        dialog.contentInput.setText("周末一起去看展吗");
        dialog.weixinInput.setText("");
        dialog.sendButton.performClick();
        // Fields are checked in order, message first and then contact id, and each refusal shows
        // its own toast. Clearing the prefilled id is what triggers the second one.
        assertEquals("请填写您的联系微信号", toast());
        dialog.weixinInput.setText("ming_weekend");
        dialog.sendButton.performClick();
        settle();
        assertEquals("加微信申请提交成功", toast());
        assertEquals("加微信请求已发送", detail.weixinButton.getText().toString());
        List<JsonObject> requests = backend.table("match_requests");
        JsonObject sent = requests.get(requests.size() - 1);
        assertEquals(60, sent.get("to_uid").getAsInt());
        assertEquals("ming_weekend", sent.get("weixin").getAsString());
        assertEquals("周末一起去看展吗", sent.get("content").getAsString());
        // A freshly opened page also shows the request as sent, so that state comes back from the
        // backend and is not only kept in the earlier activity.
        assertEquals("加微信请求已发送", detail(60).weixinButton.getText().toString());
    }

    @Test
    public void addWeChatIsRefusedFromWelcomeWhenNotOpenAndUnderReview() {
        // The count is taken before the three refused attempts, and the final check shows none of
        // them stored a request.
        int requests = backend.table("match_requests").size();
        loginAs(3);
        // User 3 opens the page with from_welcome set, and user 62 opens it without; both get the
        // not-yet-enabled toast.
        MatchDetailActivity detail = open(MatchDetailActivity.class, new Intent().putExtra("to_uid", 60).putExtra("from_welcome", true));
        detail.weixinButton.performClick();
        assertEquals("您还未开通脱单交友功能，请返回开通", toast());
        loginAs(62);
        detail(60).weixinButton.performClick();
        assertEquals("您还未开通脱单交友功能，请返回开通", toast());
        loginAs(64);
        // The earlier toasts are cleared so that the review message read next comes from this tap.
        ShadowToast.reset();
        detail(60).weixinButton.performClick();
        assertEquals("信息处于审核中，暂不能发送加微信请求", toast());
        // For a user under review no request dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MatchRequestDialog);
        assertEquals(requests, backend.table("match_requests").size());
    }
}
