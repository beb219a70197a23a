/*
 * Shows the posts of one topic within one circle, with a topic header above a paged list. The
 * circle id, topic id and circle name come from the launching intent. reloadPosts(true) runs on
 * creation, on a pull-down and after a successful publish; it fetches the header again through
 * loadTopicInfo and restarts the list from the top. reloadPosts(false) runs on a pull-up and
 * appends the next page, using the updated_time of the last post received as the cursor. The
 * publish button opens the publish screen for a result only after the topic info has loaded.
 */
package com.evtavia.mobile.activity.circle;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 厂圈内的话题页面，显示该话题下的帖子列表
 */

public class CircleTopicActivity extends MainActivity2 implements View.OnClickListener {

    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public NestedScrollView scrollView;
    public PageEmptyView emptyView;
    public RelativeLayout publishButton;
    public RelativeLayout headerLayout;
    public TextView titleView;
    public TextView topicNameView;
    public CircleImageView topicIcon;
    public TextView descriptionView;
    public TextView moreView;
    public ForumPostAdapter2 postAdapter;
    public List<ForumPost> posts = new ArrayList<>();
    public Context context;
    /**
     * The topic id comes from the topic_id intent extra and is 0 when the extra is missing. It is
     * sent with both the posts request and the topic-info request.
     */
    public int topicId;
    public CircleTopic circleTopic;
    /**
     * Set from topic_show in the topic-info reply. A value of 1 reveals the more link; any other
     * value leaves the link as the layout set it.
     */
    public int topicShow = 0;
    public int circleId;
    public String circleName;
    /**
     * This is the paging cursor. 0 requests the first page; after each non-empty page it holds the
     * updated_time of the last post appended, and that value is sent with the next request.
     */
    public int lastUpdatedTime;
    public UserInfo user;
    /**
     * Records which gesture started the current posts request, so the callback ends the matching
     * animation. It is set to true on a pull-down, whose reply calls finishRefresh, and to false
     * on a pull-up, whose reply calls finishLoadMore.
     */
    public boolean loadingMore = false;
    /** 请求码：跳转发布页面 */
    public static final int REQUEST_CODE_PUBLISH = 1001;

    private void initViews() {
        context = this;
        AppSettings.init(this);
        user = YMApplication.getInstance().getUserInfo();
        circleId = getIntent().getIntExtra("circle_id", 0);
        topicId = getIntent().getIntExtra("topic_id", 0);
        circleName = getIntent().getStringExtra("circle_name");
        titleView = (TextView) findViewById(R.id.tv_page_title);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        titleView.setText(circleName);
        topicNameView = (TextView) findViewById(R.id.tv_topic_name);
        topicIcon = (CircleImageView) findViewById(R.id.iv_topic_icon);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        moreView = (TextView) findViewById(R.id.tv_topic_more);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_wrap);
        scrollView.setNestedScrollingEnabled(false);
        headerLayout = (RelativeLayout) findViewById(R.id.header_wrap);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // 设置上下拉监听器
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // A pull-up keeps the current posts and cursor and asks for the page that follows
                // them.
                loadingMore = false;
                reloadPosts(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull-down restarts the list and also fetches the topic header again.
                loadingMore = true;
                reloadPosts(true);
            }
        });
        publishButton = (RelativeLayout) findViewById(R.id.wrap_publish);
        // 给“发布”按钮设置OnTouch监听器
        publishButton.setOnTouchListener(ToastUtil.touchListener);
        publishButton.setOnClickListener(this);
        // 初始化帖子列表
        postAdapter = new ForumPostAdapter2(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int isLike, int likeCount) {
                // The adapter reports a like change as row position, new like state and new count.
                // These are written back into posts so that the row keeps them when it is redrawn.
                posts.get(position).setIs_like(isLike);
                posts.get(position).setLike_num(likeCount);
                postAdapter.notifyDataSetChanged();
            }
        });
        postAdapter.hideTopics();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(postAdapter);
        titleView.setOnClickListener(this);
        moreView.setOnClickListener(this);
    }

    /**
     * 加载帖子列表
     * @param needRefresh 为 true 时重新获取话题信息并从头加载
     */
    private void reloadPosts(boolean needRefresh) {
        // A refresh resets the cursor to 0 and empties the list before sending, so the reply fills
        // the list from the top. Topic info is fetched again as a separate request, so the header
        // and the posts update independently.
        if (needRefresh) {
            loadTopicInfo();
            lastUpdatedTime = 0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);
        // Every id is sent as a decimal string. An id of 0 means its intent extra was missing.
        params.put("last_updated_time", "" + lastUpdatedTime);
        params.put("topic_id", "" + topicId);
        params.put("circle_id", "" + circleId);
        apiService.postUrl(params, "https://www.app-host.example/API/index.php?r=topic/post", new ResultCallback<String>() {
            @Override
            public void onFailure(String errCode, final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, errMsg);
                        if (loadingMore) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The animation is ended before parsing, so a reply that cannot be parsed
                        // cannot leave the spinner running.
                        if (loadingMore) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                // 帖子列表
                                List<ForumPost> postList = JsonUtils.parseList(data.getString("post_list"), new ForumPost());
                                if (postList.size() > 0) {
                                    posts.addAll(postList);
                                    // For example, a page of 10 posts whose last post has
                                    // updated_time 5200 sets the cursor to 5200, and the next
                                    // pull-up sends that value.
                                    lastUpdatedTime = postList.get(postList.size() - 1).getUpdated_time();
                                    postAdapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                } else {
                                    // An empty page means the topic has no posts only when nothing
                                    // has been loaded yet. Otherwise it marks the end of the list,
                                    // and a no-more-data toast is shown instead.
                                    if (posts.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.GONE);
                                        emptyView.setData("本话题在【" + circleName + "圈】暂时没有帖子，点击右下角按钮发布一个吧！");
                                    } else {
                                        ToastUtil.showToastRes(context, R.string.no_more_data);
                                    }
                                }
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // Any parse error, including a missing key, shows this toast, and
                            // posts already loaded stay as they were.
                            ToastUtil.showToast(context, "数据解析失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取最新话题信息，更新标题和介绍显示
     */
    private void loadTopicInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("topic_id", "" + topicId);
        new ApiClient(context).postUrl(params, "https://www.app-host.example/API/index.php?r=topic/info", new ResultCallback<String>() {
            @Override
            public void onFailure(String errCode, final String errMsg) {
                // A failed info request does nothing, so the header keeps whatever it showed
                // before.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(object.getString("data"));
                                // 话题信息
                                circleTopic = JsonUtils.parseObject(data.getString("topic_info"), new CircleTopic());
                                // 是否显示话题更多
                                topicShow = data.getInt("topic_show");
                                // If topic_show is missing, getInt throws before this call.
                                // circleTopic has already been replaced by then, but the header is
                                // not redrawn.
                                updateTopicView();
                            }
                        } catch (Exception e) {}
                    }
                });
            }
        });
    }

    /**
     * 更新话题的标题和介绍部分
     */
    private void updateTopicView() {
        // Nothing is drawn until topic info has loaded. The more link is only ever made visible
        // here and is never hidden again.
        if (circleTopic != null) {
            topicNameView.setText(circleTopic.getTopic_name());
            descriptionView.setText(circleTopic.getDescription());
            Glide.with(context).load(ImageUrls.plainUrl(circleTopic.getCover_image())).into(topicIcon);
            if (topicShow == 1) {
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    // 响应活动请求，接收发布界面返回的结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only a publish that returned RESULT_OK triggers a full reload, so the new post appears
        // at the top of the list. Any other result or request code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 从发布界面返回
            if (requestCode == REQUEST_CODE_PUBLISH) {
                reloadPosts(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.wrap_publish:
                // 跳转发布帖子页面
                if (Navigator.ensureProfileComplete(this)) {
                    // When ensureProfileComplete returns true, the click stops here and the
                    // publish screen is not opened.
                    return;
                }
                intent = new Intent(context, ForumPublishActivity.class);
                // The publish screen needs the topic's id and name from the loaded topic info, so
                // a tap does nothing until loadTopicInfo has succeeded.
                if (circleTopic == null) {
                    return;
                }
                intent.putExtra("topic_id", circleTopic.getTid());
                intent.putExtra("topic_name", circleTopic.getTopic_name());
                intent.putExtra("circle_id", circleId);
                intent.putExtra("circle_name", circleName);
                startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                break;
            case R.id.tv_page_title:
                // A tap on the page title opens the circle that this topic belongs to.
                Navigator.openCircle(context, circleId);
                break;
            case R.id.tv_topic_more:
                // 打开话题详情页
                intent = new Intent(context, CircleTopicPageActivity.class);
                // This passes the topic id taken from the intent, so the detail page can open
                // before the topic info has loaded.
                intent.putExtra("topic_id", topicId);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_topic);
        initViews();
        // The first load runs the refresh path. loadingMore still holds its initial false, so this
        // first reply calls finishLoadMore.
        reloadPosts(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
