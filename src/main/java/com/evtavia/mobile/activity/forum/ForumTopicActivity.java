/*
 * Shows one forum topic's header and its posts, fetched page by page from a server endpoint.
 * onCreate builds the views and adapters in initViews and then calls loadPosts(true). loadPosts
 * sends the topic id and the lastUpdatedTime cursor, then appends the returned posts on the UI
 * thread and moves the cursor forward. The topic info is parsed and bound only for the first page,
 * and that is also where the publish button's visibility is set. The publish button opens
 * ForumPublishActivity for a result, and a RESULT_OK reply reloads the list from the start.
 */
package com.evtavia.mobile.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.ForumPostAdapter;
import app.adapter.ForumTopicAdapter;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ForumTopic;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumTopicActivity extends MainActivity2 implements View.OnClickListener {

    public TextView titleView;
    public ExpandableHeightListView topicInfoListView;
    public PullToRefreshScrollView refreshWrap;
    public List<ForumPost> posts = new ArrayList<>();
    public ForumPostAdapter postAdapter;
    public ExpandableHeightListView postListView;
    /**
     * Read from the "topic_id" extra in initViews. It is 0 when the extra is absent, and 0 is then
     * sent to the server as is.
     */
    public int topicId;
    /**
     * Stays null until a first-page response has parsed, so bindTopicInfo does nothing before
     * that.
     */
    public ForumTopic topic;
    /**
     * Paging cursor holding the updated_time of the last post received. Zero means the next
     * request fetches the first page, and loadPosts(true) resets it to zero.
     */
    public int lastUpdatedTime;
    public Context context;
    /**
     * Passed to startActivityForResult in onClick and matched again in onActivityResult.
     */
    public static final int REQUEST_PUBLISH = 1001;

    public RelativeLayout headerWrap, publishWrap;

    public UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_topic);
        // initViews must run first, because loadPosts(true) calls postAdapter.notifyDataSetChanged
        // and its callbacks use refreshWrap.
        initViews();
        loadPosts(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        context = this;
        AppSettings.init(this);
        userInfo = YMApplication.getInstance().getUserInfo();

        topicId = getIntent().getIntExtra("topic_id", 0);

        titleView = (TextView) findViewById(R.id.tv_page_title);
        topicInfoListView = (ExpandableHeightListView) findViewById(R.id.listview_info);
        headerWrap = (RelativeLayout) findViewById(R.id.header_wrap);

        refreshWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        refreshWrap.setMode(PullToRefreshBase.Mode.BOTH);
        // Pulling down calls loadPosts(true), which clears the list and reloads from the start.
        // Pulling up calls loadPosts(false), which continues from lastUpdatedTime.
        refreshWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPosts(false);
            }
        });

        publishWrap = (RelativeLayout) findViewById(R.id.wrap_publish);
        publishWrap.setOnTouchListener(ToastUtil.touchListener);
        publishWrap.setOnClickListener(this);

        postListView = (ExpandableHeightListView) findViewById(R.id.listview);
        postListView.setExpanded(true);

        // The callback reports a like toggle from a row. isLike becomes is_like and likeNum becomes
        // like_num for the post at that position, and the list is redrawn.
        postAdapter = new ForumPostAdapter(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int isLike, int likeNum) {
                posts.get(position).setIs_like(isLike);
                posts.get(position).setLike_num(likeNum);

                postAdapter.notifyDataSetChanged();
            }
        });
        postListView.setAdapter(postAdapter);

        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position is used directly as an index into posts, and the clicked
                // post's pid is passed on as the "pid" extra.
                startActivity(new Intent(context, ForumPostInfoActivity.class)
                        .putExtra("pid", posts.get(position).getPid()));
            }
        });
    }

    /**
     * Wraps the single topic in a one-item list so ForumTopicAdapter can show it in compact mode.
     * The page title is also set from the topic name.
     */
    private void bindTopicInfo() {
        if (topic != null) {
            List<ForumTopic> topics = new ArrayList<>();
            topics.add(topic);
            ForumTopicAdapter adapter = new ForumTopicAdapter(context, topics);
            adapter.setCompact();
            topicInfoListView.setAdapter(adapter);

            titleView.setText(topic.getTopic_name());

            // Publishing is hidden only when auth_publish is 1 and the current user's user_type is
            // 0. For example, auth_publish 1 with user_type 2 keeps it visible, and auth_publish 0
            // keeps it visible for any user. The user is read fresh from YMApplication, not from
            // the userInfo field.
            if (topic.getAuth_publish() == 1 && YMApplication.getInstance().getUserInfo().getUser_type() == 0) {
                publishWrap.setVisibility(View.GONE);
            } else {
                publishWrap.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to REQUEST_PUBLISH triggers a full reload. A cancelled publish
        // leaves the list and the cursor unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PUBLISH) {
                loadPosts(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wrap_publish) {
            // When Navigator.requireRegInfo returns true, the click stops here. It receives 2 and
            // a key made of the topic id and name joined by an underscore, for example "12_Cars".
            if (Navigator.requireRegInfo(this, 2, topicId + "_" + topic.getTopic_name()))
                return;

            Intent intent = new Intent(context, ForumPublishActivity.class);
            intent.putExtra("topic_id", topicId);
            intent.putExtra("topic_name", topic.getTopic_name());
            // Started for a result so that onActivityResult can reload the posts after a publish.
            startActivityForResult(intent, REQUEST_PUBLISH);
        }
    }

    /**
     * With refresh true, the cursor is reset and the list is emptied and redrawn before the
     * request, so old posts disappear while loading. With refresh false, the current posts stay
     * and the request asks for the page after lastUpdatedTime.
     */
    private void loadPosts(boolean refresh) {

        if (refresh) {
            lastUpdatedTime = 0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }

        HashMap<String, String> params = new HashMap<>();
        String urlStr;
        ApiService service = new ApiClient(this);

        params.put("last_updated_time", lastUpdatedTime + "");
        params.put("topic_id", topicId + "");
        params.put("has_video", "1");
        urlStr = "https://www.app-server.example/API/index.php?r=forum/topic";
        // Both outcomes are handled inside runOnUiThread because they change views and the
        // adapter's data.
        service.postUrl(params, urlStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only return_code 1000 takes the data path. Any other code shows the
                            // server's return_info as a toast.
                            if (json.getInt("return_code") == 1000) {
                                JSONObject dataJson = new JSONObject(json.getString("data"));

                                List<ForumPost> newPosts = JsonUtils.parseList(dataJson.getString("post_list"), new ForumPost());
                                // This check comes before the cursor moves below, so topic info is
                                // parsed only on the first page, such as after a pull-down
                                // refresh.
                                if (lastUpdatedTime == 0) {
                                    topic = JsonUtils.parseObject(dataJson.getString("topic_info"), new ForumTopic());
                                    bindTopicInfo();
                                }

                                if (newPosts.size() > 0) {
                                    posts.addAll(newPosts);

                                    // The cursor becomes the updated_time of the batch's last
                                    // post. For example, a batch ending at updated_time 5230 makes
                                    // the next pull-up send "5230".
                                    lastUpdatedTime = (newPosts.get(newPosts.size() - 1)).getUpdated_time();
                                    postAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty batch leaves the cursor where it was, so pulling up
                                    // again repeats the same request.
                                    ToastUtil.showToast(context, R.string.no_more_data);
                                }

                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                        // Ends the refresh spinner after success, after a non-success code, and
                        // after a parse exception.
                        refreshWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only shows the message and stops the spinner. The posts and
                        // the cursor are kept.
                        ToastUtil.showToast(context, msg);
                        refreshWrap.onRefreshComplete();
                    }
                });
            }
        });

    }
}
