/*
 * Shows a paged list of system notifications; each row's node_type chooses the screen opened when
 * it is tapped. fetchNotifications posts last_id, appends the page, moves lastId to the last row's
 * nid, sets the app-wide notification unread count to zero and switches between the list and the
 * empty view. Pulling up loads more; pulling down resets the cursor and reloads. Two header rows
 * open the current user's follow list and the WeixinApplyListActivity screen.
 */
package com.evtavia.mobile.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.NotificationAdapter;
import app.common.AppSettings;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;
import app.activity.MainActivity2;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumReplyInfoActivity;
import com.evtavia.mobile.activity.jober.JoberAuthActivity;
import com.evtavia.mobile.activity.jober.JoberMyActivity;
import com.evtavia.mobile.activity.match.MatchUpdateActivity;
import com.evtavia.mobile.activity.task.TaskMyActivity;
import com.evtavia.mobile.bean.Notification;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.evtavia.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class NotificationListActivity extends MainActivity2 implements View.OnClickListener {

    public static final String TAG = "NotificationListActivity";
    public ExpandableHeightListView listView;
    public PullToRefreshScrollView refreshScrollView;
    /**
     * Codes matched against Notification.getNode_type in the item click handler. They run 1 to 8,
     * then 10 and 11; a row whose type is 0 or below, or matches no case, does nothing when
     * tapped.
     */
    public final static int NODE_TYPE_POST = 1;
    public final static int NODE_TYPE_REPLY = 2;
    public final static int NODE_TYPE_USER = 3;
    public final static int NODE_TYPE_WEIXIN_APPLY = 4;
    public final static int NODE_TYPE_MATCH = 5;
    public final static int NODE_TYPE_TASK = 6;
    public final static int NODE_TYPE_JOBER_AUTH = 7;
    public final static int NODE_TYPE_JOBER = 8;
    public final static int NODE_TYPE_PARAM = 10;
    public final static int NODE_TYPE_PARAM_SPLIT = 11; //参数以逗号分割

    public Context context;
    public NotificationAdapter adapter;
    public PageEmptyView emptyView;

    public List<Notification> notificationList = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: 0 for the first page, then the nid of the last loaded
     * notification.
     */
    public int lastId = 0;

    /**
     * Request and callbacks run only after initViews, which sets context, the views and the
     * adapter.
     */
    private void fetchNotifications() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("last_id", "" + lastId);

        ApiClient apiClient = new ApiClient(context);
        apiClient.postUrl(params, "https://www.api-server.example/API/index.php?r=notification/system", new ResultCallback<String>(){

            @Override
            public void onFailure(String errCode, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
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

                                List<Notification> newList = JsonUtils.parseList(data.getString("noti_list"), new Notification());
                                // newList is checked for null as well as size before it is
                                // appended.
                                if (newList != null && newList.size() > 0) {
                                    notificationList.addAll(newList);
                                    adapter.notifyDataSetChanged();

                                    // The cursor advances only when a page brings rows, so an
                                    // empty page repeats the same last_id next time.
                                    lastId = notificationList.get(notificationList.size() - 1).getNid();
                                }

                                // Any 1000 response, on any page, zeroes the notification unread
                                // count; MainActivity's badge is redrawn only when the count was
                                // above zero.
                                if (YMApplication.getInstance().getNotiUnreadNum() > 0) {
                                    YMApplication.getInstance().setNotiUnreadNum(0);
                                    MainActivity.instance.updateUnreadBadge();
                                }

                                // Decided on the whole list: a pull-down that returns nothing
                                // shows the empty view, while an empty pull-up page on a filled
                                // list keeps the list shown.
                                if (notificationList.size() == 0) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.showEmpty(R.drawable.icon_empty_list, "暂时还没有消息");
                                    listView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }

                        // After the catch, so the pull indicator stops even when parsing throws.
                        refreshScrollView.onRefreshComplete();
                    }
                });

            }
        });
    }

    private void initViews() {
        context = this;
        AppSettings.init(context);

        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view);
        listView = (ExpandableHeightListView) findViewById(R.id.lv_conversation);
        listView.setExpanded(true);

        // BOTH enables pull-down reload and pull-up paging in the listener below.
        refreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                fetchNotifications();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resetting lastId and clearing the list before fetching makes the request start
                // over without duplicating rows.
                lastId = 0;
                notificationList.clear();
                adapter.notifyDataSetChanged();
                fetchNotifications();
            }
        });

        // Both header rows go to this activity's onClick.
        findViewById(R.id.rl_follower).setOnClickListener(this);
        findViewById(R.id.rl_weixin).setOnClickListener(this);

        // The refresh listener uses adapter only when a pull happens, so building it after
        // registering the listener is fine.
        adapter = new NotificationAdapter(context, notificationList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(notificationList.get(position).getNode_type() > 0) {
                    // nodeId is read once and used by the post, reply and page-detail cases.
                    int nodeId = notificationList.get(position).getNode_id();
                    switch (notificationList.get(position).getNode_type()) {
                        case NODE_TYPE_POST:
                            // Opens the post with pid set to node_id and select_rid set to
                            // node_id_sel.
                            startActivity(new Intent(context, ForumPostInfoActivity.class).putExtra("pid", nodeId).putExtra("select_rid", notificationList.get(position).getNode_id_sel()));
                            break;

                        case NODE_TYPE_REPLY:
                            // Same select_rid pairing as for posts, plus is_from_noti set to true.
                            startActivity(new Intent(context, ForumReplyInfoActivity.class).putExtra("is_from_noti", true).putExtra("rid", nodeId).putExtra("select_rid", notificationList.get(position).getNode_id_sel()));
                            break;

                        case NODE_TYPE_USER:
                            // Opens the follow list for the notification's uid, with the same
                            // fixed arguments onClick uses for the current user.
                            Navigator.openFollowList(context, notificationList.get(position).getUid(), 2, "");
                            break;

                        case NODE_TYPE_WEIXIN_APPLY:
                            // The same screen the rl_weixin header row opens.
                            startActivity(new Intent(context, WeixinApplyListActivity.class));
                            break;

                        case NODE_TYPE_MATCH:
                            startActivity(new Intent(context, MatchUpdateActivity.class));
                            break;

                        case NODE_TYPE_TASK:
                            startActivity(new Intent(context, TaskMyActivity.class));
                            break;

                        case NODE_TYPE_JOBER_AUTH:
                            startActivity(new Intent(context, JoberAuthActivity.class));
                            break;

                        case NODE_TYPE_JOBER:
                            startActivity(new Intent(context, JoberMyActivity.class));
                            break;

                        case NODE_TYPE_PARAM:
                            // Passes node_id and the raw param string to Navigator.openPageDetail.
                            Navigator.openPageDetail(context, nodeId, notificationList.get(position).getParam());
                            break;

                        case NODE_TYPE_PARAM_SPLIT:
                            // param must hold at least one comma: "a,b" passes "a" and "b" to
                            // openWebPage, parts after the second are ignored, and a param without
                            // a comma leaves notiParams with one element, so index 1 throws.
                            String[] notiParams = notificationList.get(position).getParam().split(",");
                            Navigator.openWebPage(context, notiParams[0], notiParams[1]);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        initViews();
        fetchNotifications();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * rl_follower opens the follow list for the logged-in user from YMApplication; rl_weixin opens
     * the same screen as a type-4 notification.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_follower:
                // getUserInfo is expected to return a user here, since its uid is read without a
                // check.
                UserInfo userInfo = YMApplication.getInstance().getUserInfo();
                Navigator.openFollowList(context, userInfo.getUid(), 2, "");
                break;

            case R.id.rl_weixin:
                startActivity(new Intent(context, WeixinApplyListActivity.class));
                break;
        }
    }
}
