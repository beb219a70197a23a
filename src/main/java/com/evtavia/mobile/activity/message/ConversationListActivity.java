/*
 * Shows a paged list of conversations and keeps the app-wide unread message count in step with it.
 * fetchConversations posts last_id, appends the returned page and moves lastId to the last item's
 * last_send_time. Pulling up loads the next page; pulling down resets the cursor to 0 and reloads
 * from the start. A static instance, set in initViews and cleared in onDestroy, lets other code
 * reach the live screen. markConversationRead subtracts a conversation's unread count from the
 * total on YMApplication and pushes the result to MainActivity's badge.
 */
package com.evtavia.mobile.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.ConversationAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.activity.MainActivity2;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.bean.Conversation;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ConversationListActivity extends MainActivity2 {

    public static final String TAG = "ConversationListActivity";
    public ConversationAdapter adapter;
    public Context context;
    /**
     * Points at the live screen only between initViews and onDestroy, and is null otherwise, so
     * callers must check it first.
     */
    public static ConversationListActivity instance;
    public PullToRefreshScrollView refreshScrollView;
    public ExpandableHeightListView listView;
    public List<Conversation> conversationList = new ArrayList<>();
    /**
     * Paging cursor sent as last_id. 0 means the first page; after a load it holds the last
     * conversation's last_send_time rather than an id.
     */
    public int lastId = 0;

    /**
     * Stores the total on the application object, then has MainActivity redraw its badge. It
     * dereferences MainActivity.instance, so the main activity is expected to exist.
     */
    private void setUnreadCount(int num) {
        YMApplication.getInstance().setMessageUnreadNum(num);
        MainActivity.instance.updateUnreadBadge();
    }

    /**
     * Public entry for marking a conversation read. uid 0 returns before any count changes.
     * Example: total 7 and a loaded row for uid 42 with 3 unread gives a total of 4, and that
     * row's count becomes 0. Every matching row is subtracted, and if none is loaded, the
     * unchanged total is still published.
     */
    public void markConversationRead(int uid) {
        if (uid == 0) {
            return;
        }
        int num = YMApplication.getInstance().getMessageUnreadNum();

        for (int i = 0; i < conversationList.size(); i++) {
            if (conversationList.get(i).getUid() == uid) {
                num -= conversationList.get(i).getUnread_num();
                conversationList.get(i).setUnread_num(0);
            }
        }

        // The method is public and may run before initViews has built the adapter, hence the null
        // check.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        setUnreadCount(num);
    }

    private void fetchConversations() {
        HashMap<String, String> params = new HashMap<>();
        // On the first page and after a pull-down, lastId is 0.
        params.put("last_id", "" + lastId);
        ApiClient apiClient = new ApiClient(context);

        apiClient.postUrl(params, "https://www.api-server.example/API/index.php?r=conversation/index", new ResultCallback<String>(){

            @Override
            public void onFailure(String errCode, final String msg) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, "");
                        refreshScrollView.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                List<Conversation> newList = JsonUtils.parseList(data.getString("conversation_list"), new Conversation());
                                // The cursor moves only when the page has rows, so an empty page
                                // leaves it in place and the next pull-up asks from the same
                                // point. Example: if the last of 20 rows has last_send_time T, the
                                // next request sends last_id=T.
                                if (newList.size() > 0) {
                                    conversationList.addAll(newList);
                                    lastId = conversationList.get(conversationList.size() - 1).getLast_send_time();
                                }

                                // Notifies even for an empty page, so a list emptied by pull-down
                                // redraws.
                                adapter.notifyDataSetChanged();
                                // Every 1000 response, even an empty page, makes MainActivity
                                // fetch unread counts again; other codes show nothing.
                                MainActivity.instance.fetchUnreadCounts();
                            }
                        } catch (Exception e) {

                        }

                        // Runs after the catch, so the pull indicator stops on every success path.
                        refreshScrollView.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;
        // Set here rather than in a constructor, so instance is non-null only once the views
        // exist.
        instance = this;
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        listView = (ExpandableHeightListView) findViewById(R.id.lv_conversation);
        listView.setExpanded(true);

        adapter  = new ConversationAdapter(context, conversationList);
        listView.setAdapter(adapter);
        // BOTH enables both listener methods below: pull down to reload, pull up for the next
        // page.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                fetchConversations();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // lastId goes back to 0 before the fetch so the request restarts from the first
                // page; the clear stops appended rows from duplicating.
                lastId = 0;
                conversationList.clear();
                adapter.notifyDataSetChanged();
                fetchConversations();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes conversationList; the nickname comes from the row's nested user
                // info.
                startActivity(new Intent(context, ChatActivity.class).putExtra("to_uid", conversationList.get(position).getUid()).putExtra("to_nickname", conversationList.get(position).getUser_info().getNickname()));
            }
        });

        // Clear the status bar notification with id 3
        notificationManager.cancel(3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_conversation_list);

        initViews();
        fetchConversations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the static reference keeps other code from reaching a destroyed activity
        // through instance.
        ConversationListActivity.instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws on return when rows exist, so row values changed while the screen was hidden,
        // such as unread counts, show up.
        if (conversationList.size() > 0) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
