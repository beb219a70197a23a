/*
 * Shows the posts recently updated by the users and circles the current user follows, above two
 * counts of those follows, filled by two separate POST requests. Pull-down sets refreshing and
 * calls reloadAll, which empties the list, resets the lastUpdatedTime cursor and fires both
 * loadPosts and loadStats; pull-up clears the flag and calls loadPosts alone, which continues from
 * the cursor. Each callback moves its UI work onto the activity's UI thread, drops the result once
 * the fragment is detached, and ends the refresh or load-more animation according to refreshing.
 * initViews, run from onCreateView, must come before any load, because every callback uses the
 * views and adapter it creates.
 */
package app.forum.detail;

import android.support.annotation.NonNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.ForumPostAdapter2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.circle.CircleFollowActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 关注模块包括：我关注的用户、我关注的厂圈、我关注的用户或厂圈最近更新的帖子
 */
public class ForumFollowFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public NestedScrollView scrollView;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public ForumPostAdapter2 postAdapter;
    public PageEmptyView emptyView;
    /**
     * Passed into the adapter in initViews and changed in place, so the adapter always shows this
     * same list; assigning a new list here would leave the adapter on the old one.
     */
    public List<ForumPost> posts = new ArrayList<ForumPost>();
    /**
     * Paging cursor sent as last_updated_time: 0 asks for the first page, and after each non-empty
     * page it holds the created_time of that page's last post.
     */
    public int lastUpdatedTime;
    // 区分下拉刷新（true）与加载下一页（false）
    public boolean refreshing = false;
    /**
     * Show the follow counts from loadStats; the rows holding them open the follow lists in
     * onClick.
     */
    public TextView userCountView, circleCountView;
    /**
     * Set by loadOnce so that the host can ask for the first load repeatedly but only trigger it
     * one time.
     */
    public boolean loaded = false;

    /**
     * 刷新所有：统计数据+动态
     */
    private void reloadAll() {
        // Emptying before the request makes the new first page land in an empty list; the adapter
        // is null until initViews has run, hence the check.
        posts.clear();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        lastUpdatedTime = 0;
        // The two requests are independent, so each finishes the pull animation on its own and
        // whichever returns first ends it.
        loadPosts();
        loadStats();
    }

    /**
     * Sends no parameters; on return_code 1000 it copies user_count and circle_count from the data
     * object into the two count views.
     */
    private void loadStats() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService api = new ApiClient(getActivity());
        api.postUrl(params, "https://www.forum-app.example/API/index.php?r=circle/followData", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String msg) {
                // getActivity() is null once the fragment is detached, and the late result is then
                // dropped instead of touching views.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), msg);
                        // Reads the flag as it stands when the callback runs, as last set by the
                        // refresh listener, so a stats reply during a load-more ends the load-more
                        // animation.
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {
                                // The data field arrives as a JSON string, so it is parsed a
                                // second time.
                                JSONObject dataObj = new JSONObject(json.getString("data"));
                                // Concatenating with "" turns the count into a String; passing the
                                // int itself to setText would make it look up a string resource
                                // with that id.
                                userCountView.setText("" + dataObj.getInt("user_count"));
                                circleCountView.setText("" + dataObj.getInt("circle_count"));
                            } else {
                                String msg = json.getString("return_info");
                                ToastUtil.showToast(getActivity(), msg);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    private void loadPosts() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService api = new ApiClient(getActivity());
        // A cursor of 0 gives the first page; a larger value asks for the page after that post.
        params.put("last_updated_time", "" + lastUpdatedTime);
        api.postUrl(params, "https://www.forum-app.example/API/index.php?r=forum/follow", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String msg) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(getActivity(), msg);
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String result) {
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("return_code");
                            if (code == 1000) {
                                JSONObject dataObj = new JSONObject(json.getString("data"));
                                String returnData = dataObj.getString("post_list");
                                List<ForumPost> list = JsonUtils.parseList(returnData, new ForumPost());
                                int size = list.size();
                                // An empty page leaves both the list and the cursor as they were.
                                // If a page's posts have created_time 300, 250 and 200, the cursor
                                // becomes 200 and the next load-more sends last_updated_time=200.
                                if (size > 0) {
                                    posts.addAll(list);
                                    lastUpdatedTime = list.get(size - 1).getCreated_time();
                                }
                                // The empty view depends on the whole list, not the last page, so
                                // an empty later page keeps the loaded posts visible.
                                if (posts.size() == 0) {// 空列表页面
                                    recyclerView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyView.setData("您关注的厂圈和用户还没有更新帖子");
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                                postAdapter.notifyDataSetChanged();
                            } else {
                                String msg = json.getString("return_info");
                                ToastUtil.showToast(activity, msg);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Static entry points the refresh listener calls with the fragment itself.
     */
    public static void refreshAll(ForumFollowFragment fragment) {
        fragment.reloadAll();
    }

    public static void loadNextPage(ForumFollowFragment fragment) {
        fragment.loadPosts();
    }

    private void initViews(View v) {
        context = getActivity();
        AppSettings.init(context);
        scrollView = (NestedScrollView) v.findViewById(R.id.scroll_wrap);
        scrollView.setNestedScrollingEnabled(false);
        refreshLayout = (RefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The flag must be set before the request so its callbacks end the load-more
                // animation rather than the refresh one.
                refreshing = false;
                ForumFollowFragment.loadNextPage(ForumFollowFragment.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                refreshing = true;
                ForumFollowFragment.refreshAll(ForumFollowFragment.this);
            }
        });
        // The adapter reports a like change as position, is_like and like_num; the matching post
        // is updated and the list redrawn so the row keeps the new state.
        postAdapter = new ForumPostAdapter2(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int is_like, int like_num) {
                posts.get(position).setIs_like(is_like);
                posts.get(position).setLike_num(like_num);
                postAdapter.notifyDataSetChanged();
            }
        });
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(postAdapter);
        emptyView = (PageEmptyView) v.findViewById(R.id.pg_view);
        userCountView = (TextView) v.findViewById(R.id.tv_user_num);
        circleCountView = (TextView) v.findViewById(R.id.tv_circle_num);
        v.findViewById(R.id.rl_num_user).setOnClickListener(this);
        v.findViewById(R.id.rl_num_circle).setOnClickListener(this);
    }

    /**
     * Does the same reset as reloadAll, except the adapter is not told the list was cleared until
     * loadPosts succeeds, and the refreshing flag is left unchanged.
     */
    public void refreshData() {
        posts.clear();
        lastUpdatedTime = 0;
        loadPosts();
        loadStats();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_num_user://我关注的用户
                // Opens the follow list of the signed-in user with type 1 and the given title.
                Navigator.openFollowList(context, YMApplication.getInstance().getUserInfo().getUid(), 1, "我关注的用户");
                break;
            case R.id.rl_num_circle://我关注的厂圈
                startActivity(new Intent(context, CircleFollowActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * The first call runs reloadAll and later calls do nothing; refreshing is still false then, so
     * this first load ends the load-more animation.
     */
    public void loadOnce() {
        if (!loaded) {
            reloadAll();
            loaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum_follow, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
