/*
 * Tests the WeChat request form opened from a profile's chat button, and the list of requests a
 * user received. The form takes the target user from the p_uid extra. It checks the WeChat id
 * before the message, and on success writes a weixin_applies row plus a notification and finishes.
 * The list shows 10 requests first, and each pull with true adds the next page until a toast
 * reports no more.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.message.WeixinApplyActivity;
import com.evtavia.mobile.activity.message.WeixinApplyListActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking a user to add me on WeChat (from their profile), and the requests I received. */
public class WeixinApplyTest extends AppTest {

    private static JsonObject last(List<JsonObject> rows) {
        // Takes the newest appended row; an empty table throws IndexOutOfBoundsException.
        return rows.get(rows.size() - 1);
    }

    private static void editWeixin(WeixinApplyActivity apply, String weixin) {
        // The WeChat id is not typed in place: clicking the row opens a dialog, and typeInDialog
        // fills it in.
        apply.findViewById(R.id.rl_weixin).performClick();
        typeInDialog(weixin);
    }

    @Test
    public void profileChatButtonSendsAWeChatRequestWithAMessage() {
        loginAs(2);
        ProfileActivity profile = open(ProfileActivity.class, new Intent().putExtra("p_uid", 3));
        profile.findViewById(R.id.rl_chat).performClick();
        settle();
        // The profile's intent is reopened as the form so its p_uid extra reaches it unchanged.
        Intent next = nextStarted(profile);
        assertEquals(3, next.getIntExtra("p_uid", 0));
        WeixinApplyActivity apply = open(WeixinApplyActivity.class, next);
        // Prefilled with the WeChat id 李娜 gave last.
        assertEquals("lina02", apply.weixinView.getText().toString());
        editWeixin(apply, "lina_2024");
        apply.contentEdit.setText("想了解你们厂的夜班");
        // A valid request shows the sent toast, finishes the form, and stores the sender,
        // recipient, edited WeChat id and message.
        apply.findViewById(R.id.btn_publish).performClick();
        settle();
        assertEquals("申请发送成功，对方看到后若有意将主动加您留的微信号", ShadowToast.getTextOfLatestToast());
        assertTrue(apply.isFinishing());
        JsonObject sent = last(backend.table("weixin_applies"));
        assertEquals(2, sent.get("uid").getAsInt());
        assertEquals(3, sent.get("to_uid").getAsInt());
        assertEquals("lina_2024", sent.get("weixin").getAsString());
        assertEquals("想了解你们厂的夜班", sent.get("content").getAsString());
        JsonObject told = last(backend.table("notifications"));
        assertEquals(3, told.get("to_uid").getAsInt());
        // The recipient's notification has node_type 4, and its node_id equals the new request's
        // aid, linking the two rows.
        assertEquals(4, told.get("node_type").getAsInt());
        assertEquals(sent.get("aid"), told.get("node_id"));

        // Asked before: the chat button asks first, and 继续申请 opens the form again.
        profile.findViewById(R.id.rl_chat).performClick();
        // settle lets the earlier-request check finish, so the confirm dialog exists before it is
        // read.
        settle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("已发送过申请"));
        // The dialog's OK button starts the form again instead of sending anything.
        confirm.findViewById(R.id.flat_dialog_ok_btn).performClick();
        assertEquals(WeixinApplyActivity.class.getName(), started(profile));
    }

    @Test
    public void requestNeedsWeChatIdMessageAndAKnownUser() {
        loginAs(80);
        // The count is taken first, so later checks can prove no row was added.
        int count = backend.table("weixin_applies").size();
        WeixinApplyActivity apply = open(WeixinApplyActivity.class, new Intent().putExtra("p_uid", 2));
        // Nothing is prefilled for this user and recipient pair.
        assertEquals("", apply.weixinView.getText().toString());
        apply.contentEdit.setText("你好");
        // With the WeChat id blank, the message is not yet checked.
        apply.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写微信", ShadowToast.getTextOfLatestToast());
        editWeixin(apply, "jinggong");
        // With the WeChat id now set, a blank message is the next field refused.
        apply.contentEdit.setText("");
        apply.findViewById(R.id.btn_publish).performClick();
        assertEquals("请填写申请留言", ShadowToast.getTextOfLatestToast());

        // Without the p_uid extra the request goes to user 0, whom the backend refuses.
        WeixinApplyActivity nobody = open(WeixinApplyActivity.class, null);
        editWeixin(nobody, "jinggong");
        nobody.contentEdit.setText("你好");
        nobody.findViewById(R.id.btn_publish).performClick();
        settle();
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(nobody.isFinishing());
        // The refused request adds no row, and the form stays open.
        assertEquals(count, backend.table("weixin_applies").size());
    }

    @Test
    public void receivedRequestsPageByPage() {
        // Adds nine requests, aids 200 to 208, from uid 80 to uid 1, all with the same
        // created_time.
        for (int aid = 200; aid <= 208; aid++) {
            backend.table("weixin_applies").add(new JsonParser().parse("{\"aid\": " + aid + ", \"uid\": 80, \"to_uid\": 1, \"content\": \"请来面试"
                    + aid + "\", \"weixin\": \"jinggong\", \"created_time\": 1700005000}").getAsJsonObject());
        }
        loginAs(1);
        WeixinApplyListActivity list = open(WeixinApplyListActivity.class, null);
        // The first page holds 10 rows, and the highest aid, 208, comes first.
        assertEquals(10, list.applies.size());
        assertEquals(208, list.applies.get(0).getAid());
        assertTrue(texts(list.listView).startsWith("精工电子招聘\n"));
        // Pulling with true must add the remaining rows, bringing the total to 12.
        pull(list.refreshLayout, true);
        settle();
        assertEquals(12, list.applies.size());
        String shown = texts(list.listView);
        assertTrue(shown, shown.contains("想聊聊工厂的岗位") && shown.contains("深圳华彩印务\nlina_hr"));
        pull(list.refreshLayout, true);
        settle();
        // A further pull finds nothing, shows the no-more toast and leaves the list at 12.
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(12, list.applies.size());
    }

    @Test
    public void applicantsWeChatIdIsCopied() {
        loginAs(1);
        WeixinApplyListActivity list = open(WeixinApplyListActivity.class, null);
        // Newest first: 李娜's second request, 王强's, 李娜's first.
        list.adapter.getView(1, null, list.listView).findViewById(R.id.tv_copy).performClick();
        // Copying row 1 puts that applicant's WeChat id on the clipboard and confirms with a
        // toast.
        assertEquals("wangqiang88", clip());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applicantsAvatarOpensTheirProfile() {
        loginAs(1);
        WeixinApplyListActivity list = open(WeixinApplyListActivity.class, null);
        // The avatar on the same row opens the profile of that applicant, uid 3.
        list.adapter.getView(1, null, list.listView).findViewById(R.id.iv_avatar).performClick();
        Intent profile = nextStarted(list);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(3, profile.getIntExtra("p_uid", 0));
    }
}
