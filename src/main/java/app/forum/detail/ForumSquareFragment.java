/*
 * Builds a forum square screen with a pull-to-refresh list of forum posts, a grid of square
 * topics, a circle count, the user's own circle card and shortcut tiles that open other screens.
 * Its data comes from three server requests. Each one posts a form map through ApiClient, moves to
 * the UI thread, and parses a JSON envelope whose return_code must be 1000 and whose data field
 * holds the payload. Posts are paged by the lastUpdatedTime cursor, which is taken from the last
 * post of each page: a refresh resets it to 0, and load-more reuses it. The isRefreshing flag is
 * set by the refresh layout listener and decides how the spinner is stopped when the post request
 * returns.
 */
package app.forum.detail;

import android.support.annotation.NonNull;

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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ForumPostAdapter2;
import app.adapter.SquareTopicAdapter;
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
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.complain.ComplainIndexActivity;
import com.evtavia.mobile.activity.forum.ForumTopicListActivity;
import com.evtavia.mobile.activity.jober.JoberSquareActivity;
import com.evtavia.mobile.activity.match.MatchIndexActivity;
import com.evtavia.mobile.activity.match.MatchUpdateActivity;
import com.evtavia.mobile.activity.match.MatchWelcomeActivity;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Owns the shared post and topic lists that its adapters display, so every change to the data goes
 * through these lists followed by a notifyDataSetChanged call.
 */
public class ForumSquareFragment extends Fragment implements View.OnClickListener {

    public ForumPostAdapter2 postAdapter;
    public RecyclerView postList;
    /**
     * The same list instance is handed to postAdapter, so it is only cleared or appended and never
     * reassigned.
     */
    public List<ForumPost> posts = new ArrayList<>();
    public RelativeLayout myCircleLayout, vlogerLayout;
    /**
     * The same list instance is handed to topicAdapter, so loadCircle refills it in place.
     */
    public List<CircleTopic> topics = new ArrayList<>();
    public SquareTopicAdapter topicAdapter;
    /**
     * Paging cursor sent as last_updated_time; 0 requests the first page.
     */
    public int lastUpdatedTime;
    public ExpandGridView topicGrid;
    public ImageView coverImage;
    public TextView nameView, postNumView, descriptionView, circleCountView;
    public NestedScrollView scrollWrap;
    public RefreshLayout refreshLayout;
    /**
     * True while a pull-to-refresh is in flight and false for load-more; loadPosts reads it to
     * pick finishRefresh or finishLoadMore.
     */
    public boolean isRefreshing = false;
    /**
     * Assigned in initViews from getActivity, so it is null until the view has been created.
     */
    public Context context;

    /**
     * 获取圈子广场数据
     */
    private void loadCircle(){
        // The square data request sends no parameters.
        final HashMap<String, String> params = new HashMap<String, String>();
        ApiService api = new ApiClient(getActivity());
        api.postUrl(params, "https://www.appserver.example/API/index.php?r=circle/squareData", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // The fragment may be detached by the time the response arrives; returning early
                // avoids calling runOnUiThread on a null activity.
                if (getActivity() == null) {
                    return;
                }
                // Views and adapters may only be touched on the main thread, so parsing and
                // binding run there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any return code other than 1000 leaves the square section unchanged.
                            if (jsonObject.getInt("return_code") == 1000) {
                                // Reading data with getString and parsing it again accepts the
                                // field whether the server sends it as a nested object or as a
                                // JSON-encoded string.
                                JSONObject json = new JSONObject(jsonObject.getString("data"));
                                int circle_count = json.getInt("circle_count");
                                // The int is turned into a string first, because setText(int)
                                // would treat the number as a string resource id.
                                circleCountView.setText(""+circle_count);
                                // The square's topics and the user's own circle card.
                                topics.clear();
                                // The list is cleared and refilled rather than replaced, so
                                // topicAdapter keeps pointing at the same instance.
                                topics.addAll(JsonUtils.parseList(json.getString("topic_list"), new CircleTopic()));
                                topicAdapter.notifyDataSetChanged();
                                // bindCircle ignores a null circle or one whose cid is not
                                // positive.
                                bindCircle(JsonUtils.parseObject(json.getString("circle_info"), new ZsCircle()));
                                // The tile is only shown when the flag is present and equals 1;
                                // nothing here hides it again, so once shown it stays visible
                                // across later loads.
                                if (json.has("vloger_open") && json.getInt("vloger_open") == 1) {
                                    vlogerLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, String message) {

            }
        });
    }

    /**
     * 获取帖子列表
     */
    private void loadPosts() {
        final HashMap<String, String> params = new HashMap<String, String>();
        final ApiService api = new ApiClient(getActivity());
        // On a first load or after a refresh this is "0"; after a page it is the last post's
        // updated time.
        params.put("last_updated_time", lastUpdatedTime + "");
        api.postUrl(params, "https://www.appserver.example/API/index.php?r=forum/index", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before parsing, so it ends even if the response
                        // turns out to be malformed.
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject json = new JSONObject(jsonObject.getString("data"));
                                List<ForumPost> newPosts = JsonUtils.parseList(json.getString("post_list"), new ForumPost());
                                // An empty page leaves the cursor unchanged. For example, a page
                                // whose posts have updated times 500, 480 and 470 appends all
                                // three and sets the cursor to 470 for the next load-more.
                                if (newPosts.size() > 0) {
                                    posts.addAll(newPosts);
                                    lastUpdatedTime = newPosts.get(newPosts.size()-1).getUpdated_time();
                                }
                                // Called even when the page was empty, so the list reflects any
                                // clear done before the request.
                                postAdapter.notifyDataSetChanged();
                            } else {
                                // The server's return_info text is shown to the user for a
                                // non-success code.
                                ToastUtil.show(getActivity(), jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // Any JSON or parsing exception ends up here with a generic toast.
                            ToastUtil.show(getActivity(), "数据加载失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                // On a network failure the server message is shown and the same spinner choice as
                // onSuccess is made.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(), message);
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server for the user's match status and opens the screen that fits it.
     */
    private void checkMatchStatus(){

        final HashMap<String, String> params = new HashMap<String, String>();
        // Uses the context field, which initViews must already have set.
        final ApiService api = new ApiClient(context);
        api.postUrl(params, "https://www.appserver.example/API/index.php?r=match/statusCheck", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject json = new JSONObject(jsonObject.getString("data"));
                                // Status 0 opens the welcome screen and -1 opens the update
                                // screen; any other value, for example 2, falls through to
                                // MatchIndexActivity.
                                int joberStatus = json.getInt("status");
                                if(joberStatus == 0){
                                    startActivity(new Intent(getActivity(), MatchWelcomeActivity.class));
                                }
                                else if(joberStatus == -1){
                                    startActivity(new Intent(getActivity(), MatchUpdateActivity.class));
                                }
                                else {
                                    startActivity(new Intent(getActivity(), MatchIndexActivity.class));
                                }
                            }
                            else {
                                // A non-success code shows the server's return_info instead of
                                // navigating.
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
            @Override
            public void onFailure(String code, final String message) {
                if (getActivity() == null) {
                    return;
                }
                // A failed status check has no visible effect.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }

    /**
     * 加载帖子列表
     */
    public static void refreshPosts(ForumSquareFragment currFragment) {
        // Static entry point that lets code holding a fragment reference trigger the private post
        // load.
        currFragment.loadPosts();
    }

    /**
     * 更新圈子广场数据
     */
    public static void refreshCircle(ForumSquareFragment currFragment) {
        // Static entry point that lets code holding a fragment reference trigger the private
        // square data load.
        currFragment.loadCircle();
    }


    /**
     * Called from onCreateView, it binds every view, wires the listeners and adapters, and then
     * starts the first loads, which depend on all of these fields being set.
     */
    private void initViews(View v) {
        context = getActivity();
        AppSettings.init(context);

        circleCountView = v.findViewById(R.id.tv_circle_count);
        coverImage = v.findViewById(R.id.iv_cover);
        nameView = v.findViewById(R.id.tv_name);
        vlogerLayout = v.findViewById(R.id.rl_vloger);
        postNumView = v.findViewById(R.id.tv_post_num);
        topicGrid = v.findViewById(R.id.lv_circle_topic);
        descriptionView = v.findViewById(R.id.tv_description);
        myCircleLayout = v.findViewById(R.id.ll_my_circle);

        scrollWrap = v.findViewById(R.id.scroll_wrap);
        // Stops the scroll wrapper from passing nested scroll events up to its parent.
        scrollWrap.setNestedScrollingEnabled(false);
        /**
         * 第一步，实例化Layout组件
         * 第二步，设置效果
         * 第三步，设置监听
         */
        refreshLayout = (RefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more keeps the current posts and cursor, so the next page is appended.
                isRefreshing = false;
                refreshPosts(ForumSquareFragment.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The flag is set before the request so that the response calls finishRefresh. The
                // posts are cleared and the cursor is reset to 0 so that the first page is fetched
                // again, and the circle data is reloaded as well.
                isRefreshing = true;
                posts.clear();
                postAdapter.notifyDataSetChanged();
                lastUpdatedTime = 0;
                refreshPosts(ForumSquareFragment.this);
                refreshCircle(ForumSquareFragment.this);
            }
        });

        postAdapter = new ForumPostAdapter2(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int is_like, int like_num) {
                posts.get(position).setIs_like(is_like);
                posts.get(position).setLike_num(like_num);
                postAdapter.notifyDataSetChanged();
            }
        });
        postList = v.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        postList.setLayoutManager(layoutManager);
        postList.setAdapter(postAdapter);

        topicAdapter = new SquareTopicAdapter(context, topics);
        topicGrid.setAdapter(topicAdapter);
        topicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A positive tid opens that topic's page. Any other value opens the full topic
                // list with view_detail set, the same as the topic tile.
                if(topics.get(position).getTid() > 0){
                    Navigator.openCircleTopicPage(context, topics.get(position).getTid());
                }
                else {
                    startActivity(new Intent(context, ForumTopicListActivity.class).putExtra("view_detail", true));
                }
            }
        });

        // These tiles, along with the vloger tile, are handled by this fragment's onClick.
        v.findViewById(R.id.rl_comment).setOnClickListener(this);
        v.findViewById(R.id.rl_group).setOnClickListener(this);
        v.findViewById(R.id.rl_search).setOnClickListener(this);
        v.findViewById(R.id.rl_topic).setOnClickListener(this);
        v.findViewById(R.id.rl_job).setOnClickListener(this);
        vlogerLayout.setOnClickListener(this);


        // The first load runs with lastUpdatedTime still at its default of 0 and isRefreshing
        // false, so the post response calls finishLoadMore.
        loadPosts();
        loadCircle();
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_comment:
                // The match entry goes through a server status check before a screen is chosen.
                checkMatchStatus();
                break;
            case R.id.rl_group:
                startActivity(new Intent(getActivity(), ComplainIndexActivity.class));
                break;
            case R.id.rl_search:
                startActivity(new Intent(getActivity(), CircleSearchActivity.class));
                break;
            case R.id.rl_topic:
                startActivity(new Intent(context, ForumTopicListActivity.class).putExtra("view_detail", true));
                break;
            case R.id.rl_job:
                startActivity(new Intent(getActivity(), JoberSquareActivity.class));
                break;
            case R.id.rl_vloger:
                // Opens an in-app web page with a fixed title, using the token-aware web page
                // helper.
                Navigator.openTokenWebPage(
                        context, "工友汇劳务合伙人孵化计划",
                        "http://www.appserver.example/u.php/Agent/recruit/landpage"
                );
                break;
        }
    }


    /**
     * Clears the posts and the cursor and reloads both sections. isRefreshing keeps its last value
     * from the refresh layout, and that value decides which finish call runs. The adapter is
     * notified once the post response is handled.
     */
    public void reload() {
        posts.clear();
        lastUpdatedTime = 0;
        loadPosts();
        loadCircle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_forum_square, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindCircle(final ZsCircle circle) {
        // Only a non-null circle with a positive cid is bound; otherwise nothing changes, so a
        // card bound earlier keeps its old content and visibility.
        if (circle != null && circle.getCid() > 0) {
            // Loads the small thumbnail form of the cover image URL into the cover view.
            Glide.with(context).load(ImageUrls.smallThumbUrl(circle.getCover_image())).into(coverImage);
            nameView.setText(circle.getName());
            descriptionView.setText(circle.getDescription());
            // Shows the follower count and the post count together in one text line.
            postNumView.setText("工友 " + circle.getFollow_num() + "  帖子 " + circle.getPost_num());
            myCircleLayout.setVisibility(View.VISIBLE);
            // The listener captures this circle, so tapping the card opens CircleIndexActivity
            // with its cid as circle_id. A later bind replaces the listener.
            myCircleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CircleIndexActivity.class).putExtra("circle_id", circle.getCid()));
                }
            });
        }
    }
}
