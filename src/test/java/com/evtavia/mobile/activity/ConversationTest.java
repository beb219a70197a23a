/*
 * Robolectric tests drive the main screen's message tab and the conversation list screen against
 * the in-memory backend. They check the loaded conversations, the rendered row text, the unread
 * badges and the intents started on taps. messageTab logs a user in, sets up MainActivity, clicks
 * the message tab and returns the fragment that the tests then inspect. tenMoreConversations adds
 * rows to the users and messages tables beforehand, so that a first page fills up and paging can
 * be seen. Each load is followed by settle before anything is asserted.
 */
package com.evtavia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.common.AppSettings;
import app.ui.main.ConversationFragment;

import com.evtavia.mobile.AppTest;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.message.ChatActivity;
import com.evtavia.mobile.activity.message.ConversationListActivity;
import com.evtavia.mobile.activity.message.NotificationListActivity;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The 消息 tab of the main screen, its unread badges, and the conversation list screen. */
public class ConversationTest extends AppTest {
    /**
     * Set by messageTab and kept so a test can pause and resume the main activity around another
     * screen and read its badge; it stays null until messageTab has run.
     */
    private ActivityController<MainActivity> main;

    /** The main screen of a logged-in user, with its 消息 tab tapped. */
    private ConversationFragment messageTab(int uid) {
        loginAs(uid);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The click goes to the parent of the tab view, not the tab view itself, and settle runs
        // again before ConversationFragment.instance is read and returned as the tab under test.
        settle();
        ((View) main.get().tabViews[MainActivity.TAB_MESSAGE].getParent()).performClick();
        settle();
        return ConversationFragment.instance;
    }

    /** Ten newer conversations of user 1, with users 810..819; the newest one's last message is a picture. */
    private void tenMoreConversations() {
        // Ten unread messages to user 1, with cids 100..109 and created_time rising with i, so uid
        // 819 (i = 9) is the newest; only that one has type 1, which the first test expects to
        // appear as a picture placeholder in its row.
        for (int i = 0; i < 10; i++) {
            int uid = 810 + i;
            backend.table("users").add(new JsonParser().parse("{\"uid\": " + uid + ", \"nickname\": \"用户" + uid
                    + "\", \"avatar_url\": \"\", \"company\": \"\"}").getAsJsonObject());
            backend.table("messages").add(new JsonParser().parse("{\"cid\": " + (100 + i) + ", \"uid\": " + uid
                    + ", \"to_uid\": 1, \"from_type\": 0, \"type\": " + (i == 9 ? 1 : 0) + ", \"txt_content\": \"你好\", \"file_url\": \"\", "
                    + "\"is_read\": 0, \"created_time\": " + (1700003000 + i) + "}").getAsJsonObject());
        }
    }

    /**
     * Clicks the row, then returns the next intent started by the list's context, so that context
     * must be the Activity holding the list.
     */
    private static Intent tapRow(ListView list, int position) {
        clickRow(list, position);
        return nextStarted((android.app.Activity) list.getContext());
    }

    @Test
    public void conversationsPageByPageNewestFirst() {
        tenMoreConversations();
        ConversationFragment tab = messageTab(1);
        assertEquals(10, tab.conversations.size());
        assertEquals(819, tab.conversations.get(0).getUid());
        assertTrue(texts(tab.conversationList).startsWith("用户819\n[图片]\n"));

        // A pull with true appends the next page: the 10 seeded conversations plus 3 older base
        // ones make 13, the eleventh being uid 80 with from_type 2 and the last having 2 unread.
        pull(tab.refreshLayout, true);
        settle();
        assertEquals(13, tab.conversations.size());
        assertEquals(80, tab.conversations.get(10).getUid());
        assertEquals(2, tab.conversations.get(10).getFrom_type());
        assertEquals(2, tab.conversations.get(12).getUnread_num());
        String shown = texts(tab.conversationList);
        assertTrue(shown, shown.contains("王强\n看了你的匹配资料，想认识一下") && shown.contains("李娜\n收到"));

        // A pull with false reloads the first page, so the list drops back to 10 instead of
        // growing.
        pull(tab.refreshLayout, false);
        settle();
        assertEquals(10, tab.conversations.size());
    }

    @Test
    public void marketCheckShowsNoMessagesAndAFailedLoadAsksForTheNetwork() {
        AppSettings.init(RuntimeEnvironment.getApplication());
        // The flag is set before messageTab builds the screen; with it on, the tab shows the
        // empty-list text and hides the notification entry.
        AppSettings.getInstance().setMarketCheck(true);
        ConversationFragment tab = messageTab(1);
        assertTrue(tab.conversations.isEmpty());
        assertTrue(texts(tab.getView()).contains("暂时还没有消息"));
        assertEquals(View.GONE, tab.getView().findViewById(R.id.rl_noti).getVisibility());

        // Redirecting the app.api.host property makes the next request fail, so this refresh ends
        // in the network toast.
        System.setProperty("app.api.host", "http://127.0.0.1:1");
        pull(tab.refreshLayout, false);
        settle();
        assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedConversationOpensItsChat() {
        ConversationFragment tab = messageTab(1);
        Intent chat = tapRow(tab.conversationList, 0);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(80, chat.getIntExtra("to_uid", 0));
        assertEquals(2, chat.getIntExtra("from_type", 0));
        assertEquals("精工电子招聘", chat.getStringExtra("to_nickname"));
    }

    @Test
    public void badgesFollowWhatTheBackendCountsAfterReadingAChatAndTheNotifications() {
        ConversationFragment tab = messageTab(1);
        // With base data only, the badge reads 3: the 2 unread messages of the conversation at row
        // 2 plus the 1 unread notification on notiCountView. Reading the chat takes it to 1;
        // reading the notifications hides it.
        assertEquals("3", main.get().messageBadge.getText().toString());
        assertEquals("1", tab.notiCountView.getText().toString());

        // Reading the chat with 李娜 (2 unread), then back on the main screen.
        main.pause();
        // main is paused before the chat screen is set up and resumed only after that screen is
        // destroyed, and the counts are read after the resume has settled.
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, tapRow(tab.conversationList, 2)).setup();
        settle();
        chat.pause().stop().destroy();
        main.resume();
        settle();
        assertEquals("1", main.get().messageBadge.getText().toString());
        assertEquals(0, tab.conversations.get(2).getUnread_num());

        // The notification entry opens the list, which reads them all.
        tab.getView().findViewById(R.id.rl_noti).performClick();
        // The notification entry's intent is opened as a real activity, and opening that list is
        // what clears the notification count here.
        Intent list = nextStarted(main.get());
        assertEquals(NotificationListActivity.class.getName(), list.getComponent().getClassName());
        main.pause();
        open(NotificationListActivity.class, list);
        main.resume();
        settle();
        // Once nothing is unread the badge becomes GONE, while the notification count becomes
        // INVISIBLE.
        assertEquals(View.GONE, main.get().messageBadge.getVisibility());
        assertEquals(View.INVISIBLE, tab.notiCountView.getVisibility());
    }

    @Test
    public void conversationListScreenPagesAndOpensAChat() {
        tenMoreConversations();
        loginAs(1);
        ConversationListActivity screen = open(ConversationListActivity.class, null);
        assertEquals(10, screen.conversationList.size());
        pull(screen.refreshScrollView, true);
        settle();
        assertEquals(13, screen.conversationList.size());
        // Row 12 is the last of the 13 rows; this screen's intent carries to_uid and the nickname
        // but, unlike the tab's, no from_type extra.
        Intent chat = tapRow(screen.listView, 12);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getIntExtra("to_uid", 0));
        assertEquals("李娜", chat.getStringExtra("to_nickname"));
        assertFalse(chat.hasExtra("from_type"));

        // A failed reload on this screen is expected to leave the latest toast text empty, not the
        // tab's network message.
        System.setProperty("app.api.host", "http://127.0.0.1:1");
        pull(screen.refreshScrollView, false);
        settle();
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }
}
