/*
 * Shows one topic's header and a paged feed of its posts, with pull-to-refresh and load-more.
 * loadPosts is the single entry point for fetching: a refresh also re-requests the topic info,
 * resets the lastUpdatedTime cursor and empties posts, while a load-more sends the current cursor
 * so the server returns the following page. The isRefreshing flag, set by the refresh listener,
 * decides which refreshLayout finish call the response makes. Touch listeners on the scroll view
 * and the list swap between two header layouts and two status bar colours based on the scroll
 * offset, and isCollapsed holds the current state.
 */
package com.evtavia.mobile.activity.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;

import app.activity.MainActivity2;
import app.adapter.ForumPostAdapter2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CircleTopicPageActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Checked in onActivityResult; a RESULT_OK with this code triggers a full reload of the page.
     */
    public static final int REQUEST_CODE_PUBLISH = 1001;

    public Context context;
    public RelativeLayout simMoreLayout;
    public RelativeLayout simBackLayout;
    public RelativeLayout headerLayout;
    public RelativeLayout publishLayout;

    public TextView titleView;
    public TextView circleNameView;
    public TextView circleUserView;
    public TextView circlePostView;
    public TextView descView;
    public ImageView coverView;
    public PageEmptyView emptyView;

    public RecyclerView postList;
    public RefreshLayout refreshLayout;
    public ForumPostAdapter2 postAdapter;
    public NestedScrollView scrollView;

    /**
     * Shared with postAdapter. A refresh clears it, a load-more appends to it, and the like
     * callback edits entries in place by index.
     */
    public List<ForumPost> posts;

    /**
     * True after a pull-to-refresh and false after a load-more; the response handlers read it to
     * stop the matching indicator.
     */
    public boolean isRefreshing;
    /**
     * Starts true, so nothing is swapped until a move event finds the scroll offset at or beyond
     * the 140dp threshold.
     */
    public boolean isCollapsed;

    /**
     * Null until loadTopicInfo succeeds; onClick refuses to open the publish screen while it is
     * null, because the topic name comes from here.
     */
    public CircleTopic topic;
    public int topicId;

    /**
     * Paging cursor: the updated_time of the last post in posts, or 0 to request from the start.
     */
    public int lastUpdatedTime;

    public CircleTopicPageActivity() {
        posts = new ArrayList<>();
        isRefreshing = false;
        isCollapsed = true;
    }

    private void initViews() {
        context = this;
        AppSettings.init(this);

        // Defaults to 0 when the extra is missing; the value is sent unchanged in both the info
        // request and the post request.
        topicId = getIntent().getIntExtra("topic_id", 0);

        titleView = findViewById(R.id.tv_page_title);
        circleNameView = findViewById(R.id.tv_circle_name);
        circleUserView = findViewById(R.id.tv_circle_user);
        circlePostView = findViewById(R.id.tv_circle_post);
        descView = findViewById(R.id.tv_circle_desc);
        emptyView = findViewById(R.id.pg_view);
        coverView = findViewById(R.id.iv_circle);
        headerLayout = findViewById(R.id.rl_header);
        simMoreLayout = findViewById(R.id.rl_sim_more);
        simBackLayout = findViewById(R.id.rl_sim_back);
        publishLayout = findViewById(R.id.wrap_publish);

        publishLayout.setOnTouchListener(ToastUtil.pressTouchListener);
        publishLayout.setOnClickListener(this);

        scrollView = findViewById(R.id.scroll_wrap);
        scrollView.setNestedScrollingEnabled(false);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // onLoadMore keeps the list and asks for the next page from the cursor; onRefresh clears and
        // reloads. isRefreshing records which one ran, so the matching refreshLayout call is made
        // when the response arrives.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                isRefreshing = false;

                loadPosts(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                isRefreshing = true;

                loadPosts(true);
            }
        });

        scrollView.setOnTouchListener(new ScrollTouchListener());

        // The adapter reports a like toggle as the post index, the new is_like value and the new
        // like count; the post at that index is updated in place and the list is redrawn.
        postAdapter = new ForumPostAdapter2(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int index, int isLike, int likesCount) {
                posts.get(index).setIs_like(isLike);
                posts.get(index).setLike_num(likesCount);
                postAdapter.notifyDataSetChanged();
            }
        });

        postAdapter.hideTopics();

        postList = findViewById(R.id.recyclerView);
        postList.setLayoutManager(new LinearLayoutManager(context));
        postList.setAdapter(postAdapter);
        // The same listener class is attached to both the scroll view and the list, so a drag over
        // either one re-checks the scroll view's offset.
        postList.setOnTouchListener(new ScrollTouchListener());
    }

    private void bindTopicHeader() {
        // A missing topic or a tid of 0 or below leaves the header with whatever it showed before.
        if (topic != null && topic.getTid() > 0) {
            circleNameView.setText(topic.getTopic_name());
            titleView.setText(topic.getTopic_name());
            descView.setText(topic.getDescription());
            Glide.with(context).load(ImageUrls.plainUrl(topic.getCover_image())).into(coverView);
        }
    }

    private void loadTopicInfo() {
        HashMap<String, String> params = new HashMap<>();
        // The id is turned into a string by concatenation, as the request parameters are String to
        // String.
        params.put("topic_id", "" + topicId);

        ApiService apiService = new ApiClient(context);
        apiService.postUrl(params, "https://www.circle.example/API/index.php?r=topic/info", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int code = jsonObj.getInt("return_code");

                            // Only a 1000 reply replaces topic and redraws the header; other
                            // codes, failures and parse errors leave topic unchanged.
                            if (code == 1000) {
                                JSONObject data = new JSONObject(jsonObj.getString("data"));
                                topic = JsonUtils.parseObject(data.getString("topic_info"), new CircleTopic());

                                bindTopicHeader();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    public void loadPosts(boolean isRefresh) {
        if (isRefresh) {
            // The topic info request runs alongside the post request, and either reply may arrive
            // first.
            loadTopicInfo();

            // The cursor is reset and the list emptied before the request is sent, so the reply
            // fills an empty list instead of appending to stale posts.
            lastUpdatedTime = 0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }

        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(CircleTopicPageActivity.this);

        params.put("last_updated_time", "" + lastUpdatedTime);
        params.put("topic_id", "" + topicId);

        apiService.postUrl(params, "https://www.circle.example/API/index.php?r=topic/post", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is stopped before parsing so that it still stops if
                        // parsing throws.
                        if (isRefreshing) refreshLayout.finishRefresh();
                        else refreshLayout.finishLoadMore();

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            int code = jsonObj.getInt("return_code");

                            if (code == 1000) {
                                JSONObject data = new JSONObject(jsonObj.getString("data"));
                                List tmpList = JsonUtils.parseList(data.getString("post_list"), new ForumPost());

                                // An empty page leaves the cursor where it was, so the next
                                // load-more sends the same request again.
                                if (tmpList.size() > 0) {
                                    posts.addAll(tmpList);
                                    // Example: if the page added three posts with updated_time
                                    // values 500, 420 and 390, the cursor becomes 390 and the next
                                    // load-more sends last_updated_time=390.
                                    lastUpdatedTime = posts.get(posts.size() - 1).getUpdated_time();
                                }

                                // With no posts, the empty message is shown only when the current
                                // user's circle id is above 0; otherwise both the list and the
                                // empty view are hidden.
                                if (posts.size() == 0) {
                                    postList.setVisibility(View.GONE);

                                    if (YMApplication.getInstance().getUserInfo().getCircle_id() > 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "本话题还没有帖子，点击右下角按钮发布一个吧！");
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    postList.setVisibility(View.VISIBLE);
                                }

                                postAdapter.notifyDataSetChanged();
                            } else {
                                // A non-success code shows the server's return_info and leaves
                                // posts and the cursor unchanged.
                                ToastUtil.showToast(context, jsonObj.getString("return_info"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorCode, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);

                        // On failure the same indicator is stopped, so the layout does not stay in
                        // its loading state.
                        if (isRefreshing) refreshLayout.finishRefresh();
                        else refreshLayout.finishLoadMore();
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_page);

        initViews();
        // This colour matches the starting isCollapsed state, which ScrollTouchListener restores
        // below the threshold.
        ToastUtil.setStatusBarColor(this, "#A85858", true);
        // The first load goes through the refresh path, which also fetches the topic info for the
        // header.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK with REQUEST_CODE_PUBLISH reloads the page; any other result is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PUBLISH) {
            loadPosts(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wrap_publish:
                // When ensureProfileComplete returns true, the click stops here without opening
                // the publish screen.
                if (Navigator.ensureProfileComplete(this)) return;
                if (topic == null) return;

                Navigator.openSquarePublish(context, topicId, topic.getTopic_name());
                break;

            default:
                break;
        }
    }

    // Swaps the header bar and status bar colour once the page scrolls past 140dp
    public class ScrollTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:

                    break;

                // Only drag moves are checked; ACTION_DOWN and the other actions change nothing.
                case MotionEvent.ACTION_MOVE:
                    // The threshold is 140dp converted through DensityUtil.dp2px, and it is
                    // compared with the scroll view's vertical offset in the same unit as
                    // getScrollY.
                    if (scrollView.getScrollY() < DensityUtil.dp2px(context, 140.0F)) {
                        // Each branch acts only when the state actually flips, so repeated move
                        // events do not reset visibility or the status bar colour on every event.
                        if (!isCollapsed) {
                            headerLayout.setVisibility(View.GONE);
                            simBackLayout.setVisibility(View.VISIBLE);

                            isCollapsed = true;
                            ToastUtil.setStatusBarColor(CircleTopicPageActivity.this, "#A85858", true);
                        }
                    } else {
                        if (isCollapsed) {
                            headerLayout.setVisibility(View.VISIBLE);
                            simBackLayout.setVisibility(View.GONE);

                            isCollapsed = false;
                            ToastUtil.setStatusBarColor(CircleTopicPageActivity.this, "#FFFFFF", true);
                        }
                    }

                    break;
            }

            // Returning false leaves the event unconsumed, so the scroll view and the list still
            // scroll normally.
            return false;
        }
    }
}
