package app.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.ConversationAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.activity.message.ChatActivity;
import com.evtavia.mobile.activity.message.NotificationListActivity;
import com.evtavia.mobile.bean.Conversation;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Conversation list screen. Pages are fetched with lastSendTime as the cursor. A static instance
 * is kept so code outside the fragment can reach it.
 */
public class ConversationFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "MainNotiFragment";
    public ExpandableHeightListView emptyListView;
    public PageEmptyView emptyView;
    public List<Conversation> conversations = new ArrayList<>();
    public Context context;
    public ExpandableHeightListView conversationList;
    public PullToRefreshScrollView refreshLayout;
    public TextView notiCountView;
    /**
     * Paging cursor, sent as last_id. 0 asks for the first page. After each non-empty page it
     * holds the last_send_time of the last item, so a page ending with 4200 makes the next request
     * send "4200".
     */
    public int lastSendTime = 0;
    public ConversationAdapter conversationAdapter;
    public static ConversationFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_noti, container, false);

        initViews(view);
        loadConversations(true);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews(View view) {
        context = getActivity();
        // The static reference is set every time the views are built and set back to null in onDestroy,
        // so anyone reading it must allow for null.
        instance = this;
        // Must run before AppSettings.getInstance() is used below for the market check.
        AppSettings.init(context);

        refreshLayout = view.findViewById(R.id.scroll_wrap);
        conversationList = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.pg_view);
        conversationList.setExpanded(true);
        conversationAdapter = new ConversationAdapter(context, conversations);
        conversationList.setAdapter(conversationAdapter);
        notiCountView = view.findViewById(R.id.tv_noti_num);
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadConversations(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadConversations(true);
            }
        });

        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into conversations, the list the adapter
                // was built on, so the two must stay the same list.
                startActivity(new Intent(context, ChatActivity.class)
                        .putExtra("to_uid", conversations.get(position).getUid())
                        .putExtra("from_type", conversations.get(position).getFrom_type())
                        .putExtra("to_nickname", conversations.get(position).getUser_info().getNickname())
                );
            }
        });

        view.findViewById(R.id.rl_noti).setOnClickListener(this);

        // In market-check mode the notification entry is hidden, and loadConversations does not
        // fill the list either.
        if (AppSettings.getInstance().isMarketCheck()) {
            view.findViewById(R.id.rl_noti).setVisibility(View.GONE);
        }
    }

    /**
     * With isReload true, the cursor goes back to 0 and the list is emptied before the request is
     * sent, and the adapter is told of the clear at once. Otherwise the next page is appended after
     * the current items once a response arrives.
     */
    public void loadConversations(final boolean isReload) {
        if (isReload) {
            lastSendTime = 0;
            conversations.clear();
            conversationAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("last_id", lastSendTime + "");
        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=conversation/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String ret) {
                if (ConversationFragment.this.getActivity() == null) {
                    return;
                }
                ConversationFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            // Only return_code 1000 changes the screen. Any other code is ignored
                            // without a message.
                            if (jsonObject.getInt("return_code") == 1000) {
                                if (AppSettings.getInstance().isMarketCheck()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时还没有消息");
                                    emptyListView.setVisibility(View.GONE);
                                } else {
                                    JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                    List<Conversation> temp = JsonUtils.parseList(dataObj.getString("conversation_list"), new Conversation());
                                    if (temp.size() > 0) {
                                        conversations.addAll(temp);
                                        // The cursor moves only on a non-empty page, so an empty
                                        // page leaves it unchanged and the next request asks from
                                        // the same point.
                                        lastSendTime = conversations.get(conversations.size() - 1).getLast_send_time();
                                    }
                                    // Called even for an empty page, because a reload has already
                                    // cleared the list and the adapter has to see that.
                                    conversationAdapter.notifyDataSetChanged();
                                    MainActivity.instance.onConversationsLoaded();
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Sits outside the try so it runs whether parsing succeeded or threw. The
                        // empty catch drops parse errors.
                        refreshLayout.onRefreshComplete();
                        // Set after any handled response, success or failure, and never reset.
                        loaded = true;
                    }
                });
            }

            @Override
            public void onFailure(String code, String msg) {
                if (ConversationFragment.this.getActivity() == null) {
                    return;
                }
                ConversationFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, "请检查网络连接");
                        refreshLayout.onRefreshComplete();
                        loaded = true;
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_noti:
                startActivity(new Intent(context, NotificationListActivity.class));
                break;
        }
    }

    public void updateNotiCount() {
        int notiCount = YMApplication.getInstance().getNotificationCount();
        // INVISIBLE rather than GONE keeps the badge's space in the layout while the count is
        // zero.
        if (notiCount > 0) {
            notiCountView.setVisibility(View.VISIBLE);
            notiCountView.setText(notiCount + "");
        } else {
            notiCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Zeroes the unread number of every conversation with this uid and subtracts it from the
     * app-wide total. uid 0 is ignored. If several entries share the uid, each one is subtracted.
     */
    public void clearUnread(int uid) {
        if (uid == 0)
            return;
        int unreadTotal = YMApplication.getInstance().getUnreadCount();
        for (int i = 0; i < conversations.size(); i++) {
            if (conversations.get(i).getUid() == uid) {
                unreadTotal -= conversations.get(i).getUnread_num();
                conversations.get(i).setUnread_num(0);
            }
        }
        if (conversationAdapter != null)
            conversationAdapter.notifyDataSetChanged();
        // Clamped at zero. A total of 5 minus a stale unread of 7 gives -2, which is stored as 0.
        updateAppBadge(unreadTotal < 0 ? 0 : unreadTotal);
    }

    private void updateAppBadge(int num) {
        YMApplication.getInstance().setUnreadCount(num);
        MainActivity.instance.refreshUnreadCount();
    }

    public boolean loaded = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This reload can only happen after at least one response has been handled.
        if (!hidden && loaded) {
            loadConversations(true);
        }
    }
}
