/*
 * Drives the notification list under Robolectric. Helpers add rows for user 1 to the notifications
 * table, open the list as a given user and tap a row by its nid to see which activity it starts.
 * The tests cover newest-first paging, marking as read, the empty state, a refused token, where
 * each kind of notification leads, avatar taps and the two entry rows.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.common.PageDetailActivity;
import com.evtavia.mobile.activity.common.WebCommonActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumReplyInfoActivity;
import com.evtavia.mobile.activity.message.NotificationListActivity;
import com.evtavia.mobile.activity.message.WeixinApplyListActivity;
import com.evtavia.mobile.activity.my.FollowListActivity;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The notification list, opened as the 消息 tab's 通知 entry opens it (no extras). */
public class NotificationTest extends AppTest {

    private NotificationListActivity notifications(int uid) {
        // The login comes first because the list loads for whoever is logged in when it opens.
        loginAs(uid);
        return open(NotificationListActivity.class, null);
    }

    /** Adds a notification to user 1 and returns it. */
    private JsonObject notification(int nid, int type, int nodeType, String param) {
        // Each added row is unread and goes from uid 0 to user 1, with the same node_id and
        // created_time. Only nid, type, node_type, param and the 通知<nid> content vary.
        JsonObject n = new JsonParser().parse("{\"uid\": 1, \"to_uid\": 1, \"from_uid\": 0, \"content\": \"通知" + nid
                + "\", \"quote\": \"\", \"node_id\": 9, \"node_id_sel\": 0, \"is_read\": 0, \"created_time\": 1700004000}").getAsJsonObject();
        n.addProperty("nid", nid);
        n.addProperty("type", type);
        n.addProperty("node_type", nodeType);
        n.addProperty("param", param);
        backend.table("notifications").add(n);
        return n;
    }

    /** Taps the row of the notification nid and returns what it started. */
    private static Intent tap(NotificationListActivity list, int nid) {
        // The helper scans the loaded list for the nid and clicks at its position. A nid that is
        // not loaded gets no click.
        for (int i = 0; i < list.notificationList.size(); i++) {
            if (list.notificationList.get(i).getNid() == nid) {
                list.listView.performItemClick(null, i, 0);
            }
        }
        return nextStarted(list);
    }

    @Test
    public void notificationsPageByPageAndAreMarkedRead() {
        // Eight notifications, nids 6 to 13, join the rows user 1 already has.
        for (int nid = 6; nid <= 13; nid++) {
            notification(nid, 0, 0, "");
        }
        NotificationListActivity list = notifications(1);
        // The first page holds 10 rows, newest first, so nid 13 leads.
        assertEquals(10, list.notificationList.size());
        assertEquals(13, list.notificationList.get(0).getNid());
        String shown = texts(list.listView);
        // Each row shows the content and then the sender, and system messages are labelled 系统消息.
        assertTrue(shown, shown.startsWith("通知13\n系统消息\n") && shown.contains("王强回复了你的评论\n王强\n"));
        // Opening the list marks every row addressed to user 1 as read, including the two not yet
        // on the first page, and leaves other users' rows unread.
        for (JsonObject n : backend.table("notifications")) {
            assertEquals(n.get("to_uid").getAsInt() == 1 ? 1 : 0, n.get("is_read").getAsInt());
        }

        // Loading the next page appends the last two rows, so the list ends with nid 1 at index
        // 11.
        pull(list.refreshScrollView, true);
        settle();
        assertEquals(12, list.notificationList.size());
        assertEquals(1, list.notificationList.get(11).getNid());
        assertTrue(texts(list.listView).contains("李娜评论了你的帖子\n李娜\n"));
    }

    @Test
    public void emptyListSaysSoAndARefusedAnswerIsShown() {
        // User 3 has no notifications, so the empty view shows its message.
        NotificationListActivity list = notifications(3);
        assertTrue(list.notificationList.isEmpty());
        assertTrue(texts(list.emptyView).contains("暂时还没有消息"));

        // With the token set to expired, the next refresh is refused, and the refusal text appears
        // as a toast.
        YMApplication.getInstance().setToken("expired");
        pull(list.refreshScrollView, false);
        settle();
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedNotificationOpensWhatItIsAbout() {
        // A node_type 11 row keeps a title and an address in param, split at the comma: 服务协议
        // becomes web_title and the address becomes web_url.
        notification(6, 0, 11, "服务协议,https://www.app.example/agreement");
        notification(7, 0, 3, "");
        notification(8, 0, 4, "");
        NotificationListActivity list = notifications(1);

        // Rows 1 to 4 already exist. Row 4 opens the reply screen and row 1 opens the post, both
        // with select_rid 2; the reply screen also gets is_from_noti set.
        Intent reply = tap(list, 4);
        assertEquals(ForumReplyInfoActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(1, reply.getIntExtra("rid", 0));
        assertEquals(2, reply.getIntExtra("select_rid", 0));
        assertTrue(reply.getBooleanExtra("is_from_noti", false));
        Intent post = tap(list, 1);
        assertEquals(ForumPostInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(1, post.getIntExtra("pid", 0));
        assertEquals(2, post.getIntExtra("select_rid", 0));
        Intent page = tap(list, 3);
        assertEquals(PageDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("社区公约", page.getStringExtra("page_name"));
        Intent web = tap(list, 6);
        assertEquals(WebCommonActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("服务协议", web.getStringExtra("web_title"));
        assertEquals("https://www.app.example/agreement", web.getStringExtra("web_url"));
        // node_type 3 opens user 1's followers with relation 2, and node_type 4 opens the WeChat
        // request list.
        Intent fans = tap(list, 7);
        assertEquals(FollowListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(1, fans.getIntExtra("p_uid", 0));
        assertEquals(2, fans.getIntExtra("relation", 0));
        assertEquals(WeixinApplyListActivity.class.getName(), tap(list, 8).getComponent().getClassName());
    }

    @Test
    public void avatarOfAUsersNotificationOpensTheSender() {
        NotificationListActivity list = notifications(1);
        // Newest first: 4 (王强's reply), then the system notification 3.
        list.adapter.getView(0, null, list.listView).findViewById(R.id.iv_avatar).performClick();
        Intent profile = nextStarted(list);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Row 0 is sent by uid 3, whose profile opens.
        assertEquals(3, profile.getIntExtra("p_uid", 0));
        list.adapter.getView(1, null, list.listView).findViewById(R.id.iv_avatar).performClick();
        // Row 1 is a system notification, so its avatar starts nothing.
        assertNull(nextStarted(list));
    }

    @Test
    public void entriesOpenMyFollowersAndWeChatRequests() {
        NotificationListActivity list = notifications(1);
        // The follower entry opens the same follower list that a node_type 3 row opens: p_uid 1
        // with relation 2.
        list.findViewById(R.id.rl_follower).performClick();
        Intent fans = nextStarted(list);
        assertEquals(FollowListActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(1, fans.getIntExtra("p_uid", 0));
        assertEquals(2, fans.getIntExtra("relation", 0));
        list.findViewById(R.id.rl_weixin).performClick();
        assertEquals(WeixinApplyListActivity.class.getName(), started(list));
    }
}
