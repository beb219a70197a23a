/*
 * Robolectric tests of ChatActivity against the backend tables of AppTest. Each test opens a chat
 * with intent extras naming the peer and the chat kind, then checks the header, paging and
 * polling, the sending rules, picture upload and navigation. message() appends rows in the shape
 * of sent messages, with a cid one past the last row and a rising created_time, so added rows come
 * after the seeded ones. row() asks the adapter for a fresh view of a position, with negative
 * positions counting from the end. ShadowDialog is reset before each open, so getLatestDialog
 * refers to dialogs of the chat just opened.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import app.ui.dialog.AssistantDialog;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.activity.message.ChatActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat screen, opened as a tapped conversation opens it. */
public class ChatTest extends AppTest {

    /**
     * from_type selects the chat kind: 0 is a plain chat and 2 a job chat with a company, as the
     * tests below show.
     */
    private ChatActivity chat(int toUid, String nickname, int fromType) {
        return chat(new Intent().putExtra("to_uid", toUid).putExtra("to_nickname", nickname).putExtra("from_type", fromType));
    }

    private ChatActivity chat(Intent extras) {
        // Without this reset, getLatestDialog could return a dialog left by a chat opened earlier
        // in the same test.
        ShadowDialog.reset();
        return open(ChatActivity.class, extras);
    }

    /** A message row of the stand-in, as the app's own message/create leaves one. */
    private JsonObject message(int from, int to, int type, String text) {
        List<JsonObject> rows = backend.table("messages");
        // Base fields: a plain (non-job) message with no file, unread.
        JsonObject m = new JsonParser().parse("{\"from_type\": 0, \"file_url\": \"\", \"is_read\": 0}").getAsJsonObject();
        // The cid continues from the last row, so the table must already hold a message; a last
        // cid of 4 gives 5.
        m.addProperty("cid", rows.get(rows.size() - 1).get("cid").getAsInt() + 1);
        m.addProperty("uid", from);
        m.addProperty("to_uid", to);
        m.addProperty("type", type);
        m.addProperty("txt_content", text);
        // The time grows with the row count, so each added message is newer than the one before.
        m.addProperty("created_time", 1700002000 + rows.size());
        rows.add(m);
        return m;
    }

    private JsonObject lastMessage() {
        List<JsonObject> rows = backend.table("messages");
        return rows.get(rows.size() - 1);
    }

    /** The row of a message as the list draws it. */
    private static View row(ChatActivity chat, int position) {
        // -1 maps to messages.size() - 1, the newest message. A null convertView makes the adapter
        // inflate a new row, regardless of which rows the ListView has laid out.
        return chat.adapter.getView(position < 0 ? chat.messages.size() + position : position, null, chat.messageList);
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.tv_send).performClick();
    }

    @Test
    public void chatShowsThePeerFromTheBackend() {
        loginAs(1);
        // The nickname is empty, so the title shown must come from the backend's user record.
        ChatActivity chat = chat(2, "", 0);
        assertEquals("李娜", chat.titleView.getText().toString());
        assertEquals(0, chat.isUserBlack);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_send).getVisibility());

        // A job chat: the company image is the avatar, and the contact button replaces the input bar.
        ChatActivity job = chat(80, "精工电子招聘", 2);
        assertEquals("company/80/logo.png", job.adapter.avatarUrl);
        assertEquals(View.GONE, job.findViewById(R.id.rl_send).getVisibility());
        assertEquals(View.VISIBLE, job.findViewById(R.id.btn_contact).getVisibility());

        // A peer the backend does not know closes the chat with its answer; so does an unreachable backend.
        ChatActivity unknown = chat(99, "", 0);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        // A chat with yourself closes at once, and a product card in its intent is not sent.
        int messages = backend.table("messages").size();
        ChatActivity self = chat(new Intent().putExtra("to_uid", 1).putExtra("is_send_node", true)
                .putExtra("node_msg", "{\"node_id\": 5, \"node_type\": 1, \"node_title\": \"工装三件套\"}"));
        assertTrue(self.isFinishing());
        assertEquals("不能和自己聊天哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(messages, backend.table("messages").size());
        // Points the API host at a closed local port, so the peer lookup fails and the chat closes
        // with the network toast.
        System.setProperty("app.api.host", "http://127.0.0.1:1");
        assertTrue(chat(2, "李娜", 0).isFinishing());
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyPagesBackwardsAndMarksThePeersMessagesRead() {
        loginAs(1);
        // Odd i are sent from peer 2 to user 1, and even i from user 1 to peer 2. With the 4
        // seeded messages, the conversation has 29 rows.
        for (int i = 1; i <= 25; i++) {
            message(i % 2 == 0 ? 1 : 2, i % 2 == 0 ? 2 : 1, 0, "第" + i + "条");
        }
        ChatActivity chat = chat(2, "李娜", 0);
        // The first page is the 20 newest of the 29: added messages 6 through 25, oldest first,
        // with more still to load.
        assertEquals(20, chat.messages.size());
        assertEquals("第6条", chat.messages.get(0).getTxt_content());
        assertEquals("第25条", chat.messages.get(19).getTxt_content());
        assertTrue(chat.hasMore);
        // Loading the history marks every message from peer 2 to user 1 as read, whether seeded or
        // added.
        for (JsonObject m : backend.table("messages")) {
            if (m.get("to_uid").getAsInt() == 1 && m.get("uid").getAsInt() == 2) assertEquals(1, m.get("is_read").getAsInt());
        }

        // Scrolled to the top: the older 9 (4 seeded, 5 added) go in front, and paging ends.
        chat.messageList.setSelection(0);
        settle();
        // The listener is called directly with SCROLL_STATE_IDLE, and that idle state at the top
        // is what triggers the older-page load.
        shadowOf(chat.messageList).getOnScrollListener().onScrollStateChanged(chat.messageList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(29, chat.messages.size());
        assertEquals("您好，岗位还招人吗？", chat.messages.get(0).getTxt_content());
        assertFalse(chat.hasMore);

        // Without history, a sent message is not loaded a second time at the top.
        ChatActivity fresh = chat(11, "孙丽", 0);
        send(fresh, "你好");
        settle();
        shadowOf(fresh.messageList).getOnScrollListener().onScrollStateChanged(fresh.messageList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(1, fresh.messages.size());
    }

    @Test
    public void pollingBringsThePeersNewMessagesAndReadReceipts() {
        loginAs(1);
        ChatActivity chat = chat(2, "李娜", 0);
        // The seed holds four messages between users 1 and 2.
        assertEquals(4, chat.messages.size());
        // The peer reads my message (cid 3) and answers.
        backend.table("messages").get(2).addProperty("is_read", 1);
        JsonObject answer = message(2, 1, 0, "那就明天十点");
        // Advancing the main looper three seconds lets the polling run. It asks for messages after
        // last_cid 4, appends the answer as the fifth message, updates the read flag of the third
        // and marks the answer read in the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertEquals(5, chat.messages.size());
        assertEquals("那就明天十点", chat.messages.get(4).getTxt_content());
        assertEquals(1, chat.messages.get(2).getIs_read());
        assertEquals(1, answer.get("is_read").getAsInt());
        assertEquals("4", backend.lastParams.get("last_cid"));

        // A chat left before its history came starts no polling: the stand-in answers once it is gone.
        open(MainActivity.class, null);
        ActivityController<ChatActivity> left = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("to_uid", 2));
        // The whole lifecycle runs while the backend's monitor is held, so the history answer
        // cannot arrive before destroy; historyLoaded staying false shows the late answer was
        // dropped.
        synchronized (backend) {
            left.setup().pause().stop().destroy();
        }
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertFalse(left.get().historyLoaded);
    }

    @Test
    public void sendTextCreatesTheMessageAndShowsItDelivered() {
        loginAs(1);
        // from_type 1 from the intent is stored with the sent message, as the row check below
        // confirms.
        ChatActivity chat = chat(3, "王强", 1);
        send(chat, "周末有空见面吗");
        settle();
        JsonObject sent = lastMessage();
        assertEquals("周末有空见面吗", sent.get("txt_content").getAsString());
        assertEquals(1, sent.get("uid").getAsInt());
        assertEquals(3, sent.get("to_uid").getAsInt());
        assertEquals(1, sent.get("from_type").getAsInt());
        // The local message takes the cid the backend assigned, and its row shows 已送达 beneath the
        // text.
        assertEquals(sent.get("cid").getAsInt(), chat.messages.get(chat.messages.size() - 1).getCid());
        assertTrue(texts(chat.messageList), texts(chat.messageList).contains("周末有空见面吗\n已送达"));
        assertEquals(View.VISIBLE, chat.imageButton.getVisibility());
    }

    @Test
    public void sendingChecksTextLengthBlockAndTheFirstMessageRule() {
        // User 2 writes to user 3, and user 3 has not answered yet.
        loginAs(2);
        ChatActivity chat = chat(3, "王强", 0);
        chat.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        EditText input = chat.findViewById(R.id.et_content);
        // A 100-character text sits exactly at the cap. One more character inserted at the end is
        // rejected with the limit toast, and the length stays 100.
        input.setText(new String(new char[100]).replace('\0', '长'));
        input.setSelection(100);
        input.getText().insert(100, "多");
        assertEquals("已经超过最大输入限制", ShadowToast.getTextOfLatestToast());
        assertEquals(100, input.length());
        // A paste of several characters past the cap loses all of them.
        input.getText().insert(100, "粘贴的字");
        assertEquals(new String(new char[100]).replace('\0', '长'), input.getText().toString());
        assertEquals(100, input.getSelectionStart());

        // Before 王强 answers, a second message is refused: the row fails, and its retry icon sends
        // it again once he has answered.
        send(chat, "你好");
        settle();
        send(chat, "在吗");
        settle();
        assertEquals("对方回复前只能发送一条消息", ShadowToast.getTextOfLatestToast());
        // send_status 1 marks the refused row as failed. After the retry it reads 0, and the
        // backend's last message is the retried text.
        assertEquals(1, chat.messages.get(chat.messages.size() - 1).getSend_status());
        assertEquals("你好", lastMessage().get("txt_content").getAsString());
        // The peer's answer to user 2 lifts the one-message rule before the retry.
        message(3, 2, 0, "在的");
        row(chat, -1).findViewById(R.id.iv_send_status).performClick();
        settle();
        assertEquals("在吗", lastMessage().get("txt_content").getAsString());
        assertEquals(0, chat.messages.get(chat.messages.size() - 1).getSend_status());

        // Blocked by the peer: nothing is sent.
        JsonObject black = new JsonParser().parse("{\"bid\": 800, \"uid\": 3, \"b_uid\": 2}").getAsJsonObject();
        backend.table("blacklist").add(black);
        int count = backend.table("messages").size();
        ChatActivity blocked = chat(3, "王强", 0);
        assertEquals(1, blocked.isUserBlack);
        send(blocked, "你好");
        assertEquals("已经被对方拉黑，不能发送消息", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(count, backend.table("messages").size());
    }

    @Test
    public void pictureGoesThroughTheUploadServiceIntoAnImageMessage() throws Exception {
        loginAs(1);
        ChatActivity chat = chat(2, "李娜", 0);
        // A denied camera result for request code 1004 produces the permission toast.
        chat.onRequestPermissionsResult(1004, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("调用拍摄功能需要授予摄像头权限", ShadowToast.getTextOfLatestToast());

        // The picture becomes a type-1 message whose file key starts with message/0/0/message_ and
        // exists in backend.files.
        pickImage(chat, chat.imageButton);
        JsonObject sent = lastMessage();
        assertEquals(1, sent.get("type").getAsInt());
        String key = sent.get("file_url").getAsString();
        assertTrue(key, key.startsWith("message/0/0/message_") && backend.files.containsKey(key));

        // A token that has run out: the upload fails and no message is made.
        backend.uploadTokenSeconds = -1;
        pickImage(chat, chat.imageButton);
        assertEquals("头像上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, lastMessage());
    }

    @Test
    public void tappedPictureOpensFullSize() {
        loginAs(1);
        // A picture from the peer with null text and a file key. Tapping its iv_image opens a
        // dialog that contains R.id.image.
        message(2, 1, 1, null).addProperty("file_url", "message/0/0/message_1700002000.png");
        ChatActivity chat = chat(2, "李娜", 0);
        row(chat, -1).findViewById(R.id.iv_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.image) != null);
    }

    @Test
    public void reportSaysDoneAndSendsNothing() {
        loginAs(1);
        ChatActivity chat = chat(2, "李娜", 0);
        // served counts backend requests. The count staying the same after the report shows the
        // report makes no request.
        int served = backend.served.get();
        chat.findViewById(R.id.btn_report).performClick();
        // Clicking the guanggao_wrap entry of the report dialog completes the report.
        ShadowDialog.getLatestDialog().findViewById(R.id.guanggao_wrap).performClick();
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertEquals(served, backend.served.get());
    }

    @Test
    public void titleAndAvatarOpenThePeersPage() {
        loginAs(1);
        ChatActivity chat = chat(2, "李娜", 0);
        // In a plain chat, both the title and the peer's avatar on row 0 open ProfileActivity with
        // p_uid 2.
        chat.titleView.performClick();
        Intent profile = nextStarted(chat);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("p_uid", 0));
        row(chat, 0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(2, nextStarted(chat).getIntExtra("p_uid", 0));

        // In a job chat, the same two taps open CompanyDetailActivity with company_id set to the
        // to_uid, 80.
        ChatActivity job = chat(80, "精工电子招聘", 2);
        job.titleView.performClick();
        Intent company = nextStarted(job);
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals(80, company.getIntExtra("company_id", 0));
        row(job, 0).findViewById(R.id.iv_avatar).performClick();
        assertEquals(80, nextStarted(job).getIntExtra("company_id", 0));
    }

    @Test
    public void jobChatContactShowsTheAssistantsQrAndOpensWeChat() {
        loginAs(1);
        ChatActivity job = chat(80, "精工电子招聘", 2);
        job.findViewById(R.id.btn_contact).performClick();
        settle();
        AssistantDialog dialog = (AssistantDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.contentView).contains("添加进厂专属职场经纪人微信"));
        // The dialog shows the assistant's QR and the user's agent card, with the agent's name and
        // number.
        assertEquals("qr/assist1.png", dialog.qrUrl);
        assertTrue(texts(dialog.agentCard), texts(dialog.agentCard).contains("赵经纪\n工号：7001"));
        // Saving the QR: the download service fetches it from the image host, which is not here.
        bindDownloadService();
        dialog.downloadButton.performClick();
        settleUntil(() -> "下载失败~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载失败~", ShadowToast.getTextOfLatestToast());
        // Neither opening the dialog nor saving the QR records an agent click. The jump button
        // then starts an intent in WeChat's package and dismisses the dialog.
        assertTrue(backend.table("agent_clicks").isEmpty());
        dialog.jumpButton.performClick();
        Intent wechat = nextStarted(job);
        assertEquals("com.tencent.mm", wechat.getComponent().getPackageName());
        assertFalse(dialog.isShowing());
        // The card of my agent opens the agent page.
        dialog.agentCard.performClick();
        // The started class is checked by its name suffix only.
        assertTrue(started(job).endsWith("AgentPageActivity"));
    }

    @Test
    public void productCardIsSentFromTheIntentAndOpensTheProduct() {
        loginAs(1);
        // is_send_node together with node_msg makes the chat post a card on open. It is sent as
        // type 3, with node_title and file_url copied from the JSON.
        ChatActivity chat = chat(new Intent().putExtra("to_uid", 2).putExtra("to_nickname", "李娜").putExtra("is_send_node", true)
                .putExtra("node_msg", "{\"node_id\": 5, \"node_type\": 1, \"node_title\": \"工装三件套\", \"node_price\": \"39.9\", \"node_img\": \"product/5.png\"}"));
        JsonObject sent = lastMessage();
        assertEquals(3, sent.get("type").getAsInt());
        assertEquals("工装三件套", sent.get("node_title").getAsString());
        assertEquals("product/5.png", sent.get("file_url").getAsString());
        View card = row(chat, -1);
        // The card shows the title and the price, and tapping ll_node opens ProductDetailActivity
        // with pid equal to node_id 5.
        assertTrue(texts(card).contains("工装三件套\n¥39.9"));
        card.findViewById(R.id.ll_node).performClick();
        Intent product = nextStarted(chat);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(5, product.getIntExtra("pid", 0));
    }
}
