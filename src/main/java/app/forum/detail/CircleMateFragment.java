/*
 * Shows the signed-in user's own circle page. A detail request either fills the page with circle
 * info, topic grids, a pinned list and a paged post feed, or, on return_code 1100, switches to an
 * empty state that offers one suggested circle to join. Every reload goes through
 * loadCircleDetail, which clears the feed and its cursor, then calls loadForumPosts after a
 * successful bind; load-more calls loadForumPosts alone to append the next page. The lists are
 * shared with their adapters and changed in place. Each network callback returns early when the
 * fragment has no activity, and otherwise does its UI work through runOnUiThread. The refreshing
 * flag tells each callback which pull animation to end.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.adapter.CircleTopAdapter;
import app.adapter.CircleTopicMoreAdapter;
import app.adapter.ForumCategoryAdapter;
import app.adapter.ForumPostAdapter2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.callback.IntTripleCallback;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;
import app.ui.dialog.ConfirmDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.circle.CircleTopicChooseActivity;
import com.evtavia.mobile.activity.jober.JoberAuthActivity;
import com.evtavia.mobile.activity.jober.JoberMyActivity;
import com.evtavia.mobile.bean.CircleSpreadInfo;
import com.evtavia.mobile.bean.CircleTop;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for every button it registers, and dispatches on view id in
 * onClick. Views are bound in onCreateView, so they are null until then, and the network callbacks
 * assume they are set.
 */
public class CircleMateFragment extends Fragment implements View.OnClickListener {
    public LinearLayout emptyLayout, circleLayout, guessLayout;
    public ExpandGridView cateGridView;
    public ExpandGridView topicGridView;
    public TextView nameText, followText, postCountText, descText, guessNameText, guessDescText;
    public ImageView coverImage, guessCover;
    public TextView shareButton, quitButton;
    public RelativeLayout shareLayout, circleShareLayout, publishLayout;
    public TextView shareInviteText;
    public NestedScrollView scrollView;
    public RecyclerView recyclerView;
    public ForumPostAdapter2 postAdapter;
    public RefreshLayout refreshLayout;
    public ExpandableHeightListView topListView;
    public CircleTopAdapter topAdapter;

    /**
     * circle is assigned only by a detail response with return_code 1000, and stays null until
     * then. The publish, share, topic and auth handlers all dereference it. guessCircle is
     * assigned only by a 1100 response.
     */
    public ZsCircle circle, guessCircle;
    /**
     * These list instances are handed to adapters and are only cleared and refilled, never
     * reassigned. Replacing one would leave its adapter drawing a stale list. posts and topList
     * are held by adapters created in bindViews, while topics and moreTopics go to new adapters
     * built in each bindCircle call.
     */
    public List<ForumPost> posts = new ArrayList<>();
    public List<CircleTop> topList = new ArrayList<>();
    public List<CircleTopic> topics = new ArrayList<>();
    /**
     * After each successful detail load, this list holds the server's topics plus one extra entry
     * at the end that is given only a name. The grid's click handler opens the topic chooser for
     * any entry whose tid is not above zero.
     */
    public List<CircleTopic> moreTopics = new ArrayList<>();
    public CircleSpreadInfo spreadInfo;

    /**
     * Paging cursor for the post feed. 0 asks for the first page. After a non-empty page it takes
     * the updated_time of the last post in posts. For example, if that post has updated_time 1520,
     * the next load-more sends last_updated_time=1520.
     */
    public int lastUpdatedTime;
    public Context context;
    /**
     * refreshing is true only after a pull-down refresh and false after a load-more. Both stay
     * false until the first pull, so loads started from refresh() or loadDetailOnce end with
     * finishLoadMore. detailLoaded belongs only to loadDetailOnce.
     */
    public boolean refreshing = false, detailLoaded = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloads everything with no guard and leaves refreshing at whatever the last pull gesture
     * set.
     */
    public void refresh()
    {
        loadCircleDetail();
    }

    //只加载一次
    public void loadDetailOnce()
    {
        // The flag is set as soon as the request starts, not when it succeeds. A failed first load
        // is therefore not retried here, and only refresh() or a pull-down reloads it.
        if(!detailLoaded) {
            loadCircleDetail();
            detailLoaded = true;
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_forum_mate, container, false);
        bindViews(v);
        return v;
    }

    //设置点击事件
    @Override
    public void onClick(View v) {
        // The ids handled here get this listener in bindViews, except rl_circle_share, which
        // bindCircle registers once spread info says to show it.
        switch (v.getId()) {
            case R.id.btn_share:
            // The share button and the share row both go to the same request, and it needs circle
            // to be loaded.
            case R.id.rl_share:
                //分享圈
                shareCircle();
                break;
            case R.id.btn_quit:
                //退出圈
                checkQuit();
                break;
            case R.id.rl_circle_share:
                //群邀请说明
                if (spreadInfo != null) {
                    Navigator.openWebPage( context, "推广赚钱", "http://www.appserver.example/u.php/Spreader/index/index");
                }
                break;
            case R.id.rl_publish:
                //发布
                if (Navigator.ensureProfileComplete(context)) {
                    return;
                }
                // circle is set whenever this row is visible, because only a 1000 detail response
                // makes publishLayout visible.
                startActivity(new Intent(context, CircleTopicChooseActivity.class)
                        .putExtra("circle_id", circle.getCid())
                        .putExtra("circle_name", circle.getName())
                        .putExtra("is_from_mate", true));
                break;
            //点击加入
            case R.id.btn_join:
                // The search screen is started through the hosting activity, so the result for
                // request code 10302 arrives in the activity's onActivityResult and not in this
                // fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), CircleSearchActivity.class).putExtra("is_need_return", true), 10302);
                break;
            //点击认证
            case R.id.btn_jober:
                if (Navigator.ensureProfileComplete(context)) {
                    return;
                }
                // Same profile gate as publish; the server then decides which jober screen to
                // open.
                checkJober();
                break;
            //点击推荐的圈
            case R.id.rl_guess_circle:
                // Null until a detail load returns 1100 with a suggested circle.
                if (guessCircle != null) {
                    showJoinDialog(guessCircle.getCid(), guessCircle.getName());
                }
                break;
        }
    }

    //初始化
    private void bindViews(View v) {
        // The activity doubles as the Context for adapters, requests and toasts; it is read once
        // here.
        this.context = getActivity();
        AppSettings.init(this.context);

        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        circleLayout = (LinearLayout) v.findViewById(R.id.ll_circle);
        cateGridView = (ExpandGridView) v.findViewById(R.id.lv_circle_cate);
        nameText = (TextView) v.findViewById(R.id.tv_circle_name);
        followText = (TextView) v.findViewById(R.id.tv_circle_user);
        postCountText = (TextView) v.findViewById(R.id.tv_circle_post);
        descText = (TextView) v.findViewById(R.id.tv_circle_desc);
        coverImage = (ImageView) v.findViewById(R.id.iv_circle);
        shareLayout = (RelativeLayout) v.findViewById(R.id.rl_share);
        shareInviteText = (TextView) v.findViewById(R.id.tv_share_invite);
        circleShareLayout = (RelativeLayout) v.findViewById(R.id.rl_circle_share);
        quitButton = (TextView) v.findViewById(R.id.btn_quit);
        publishLayout = (RelativeLayout) v.findViewById(R.id.rl_publish);
        shareButton = (TextView) v.findViewById(R.id.btn_share);
        topicGridView = (ExpandGridView) v.findViewById(R.id.lv_circle_topic);
        // The circle share row is left out on purpose; bindCircle wires it only when spread info
        // allows it.
        quitButton.setOnClickListener(this);
        publishLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        scrollView = (NestedScrollView) v.findViewById(R.id.scroll_wrap);
        scrollView.setNestedScrollingEnabled(false);
        // The callback reports a post position, its new like status and like count. The post at
        // that index in the shared list is updated in place, then the whole list is redrawn. The
        // position must index posts as the adapter sees it.
        postAdapter = new ForumPostAdapter2(context, posts, false, new IntTripleCallback() {
            @Override
            public void onValues(int position, int newStatus, int likeNum) {
                posts.get(position).setIs_like(newStatus);
                posts.get(position).setLike_num(likeNum);
                postAdapter.notifyDataSetChanged();
            }
        });
        postAdapter.restrictCircles();
        //recyclerView的设置
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads posts directly, so later addAll calls only need notifyDataSetChanged
        // to show up.
        recyclerView.setAdapter(postAdapter);

        topListView = (ExpandableHeightListView) v.findViewById(R.id.lv_top);
        topListView.setExpanded(true);
        topAdapter = new CircleTopAdapter(context, topList);
        // topList is the adapter's backing list, so clearing and refilling it in loadCircleDetail
        // plus a notify is enough to redraw.
        topListView.setAdapter(topAdapter);
        //设置各种适配器及其点击事件
        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid position i indexes topics because bindCircle builds this grid's adapter on
                // that same list.
                Navigator.openCircleTopic(context, circle.getCid(), circle.getName(), topics.get(i).getTid());
            }
        });
        topicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //点击话题进入话题页，点击“更多”进入话题选择页
                if(moreTopics.get(i).getTid()>0)
                {
                    Navigator.openCircleTopic(context, circle.getCid(), circle.getName(), moreTopics.get(i).getTid());
                }
                else
                {
                    startActivity(new Intent(context, CircleTopicChooseActivity.class)
                            .putExtra("circle_id", circle.getCid())
                            .putExtra("circle_name", circle.getName())
                            .putExtra("view_detail", true));
                }
            }
        });
        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The type decides how content is read. Type 0 reads it as a numeric post id and
                // type 1 as a numeric topic id in this circle. Any other type opens it as a web
                // page, titled with the item's title.
                if(topList.get(i).getType()==0) {
                    Navigator.openForumPost( context, Integer.valueOf(topList.get(i).getContent()));
                }
                else if(topList.get(i).getType() == 1)
                {
                    Navigator.openCircleTopic(context, circle.getCid(), circle.getName(), Integer.valueOf(topList.get(i).getContent()));
                }
                else {
                    Navigator.openWebPage( context,topList.get(i).getTitle(), topList.get(i).getContent());
                }
            }
        });
        refreshLayout = (RefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Both gestures set refreshing first, because the shared callbacks read it later to choose
        // which animation to end.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                //加载更多
                refreshing = false;
                // Paging needs a loaded circle id. Without one, the load-more animation ends at
                // once.
                if (circle == null) {
                    refreshLayout.finishLoadMore();
                    return;
                }
                loadForumPosts();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //刷新
                refreshing = true;
                // A full reload that also clears the feed and resets the cursor before asking
                // again.
                loadCircleDetail();
            }
        });

        v.findViewById(R.id.btn_join).setOnClickListener(this);
        v.findViewById(R.id.btn_jober).setOnClickListener(this);

        guessCover = (ImageView) v.findViewById(R.id.iv_guess_cover);
        guessNameText = (TextView) v.findViewById(R.id.tv_guess_name);
        guessDescText = (TextView) v.findViewById(R.id.tv_guess_description);
        guessLayout = (LinearLayout) v.findViewById(R.id.ll_guess_circle);

        // The suggested-circle row opens a join confirmation instead of joining directly.
        v.findViewById(R.id.rl_guess_circle).setOnClickListener(this);

    }

    //加入某个圈
    private void requestJoin(final int circleId) {

        // Joins the given circle. On return_code 1000 it wipes all per-circle state and reloads,
        // so the page changes from the empty state to the joined circle. topList is cleared here
        // because loadCircleDetail only replaces it when the new top list is non-empty, so the old
        // circle's pinned items would otherwise stay.
        Map<String, String> params = new HashMap<>();
        final ApiService jinxiu = new ApiClient(getActivity());
        params.put("circle_id", "" + circleId);
        String apiUrl = "https://www.appserver.example/API/index.php?r=circle/mateJoin";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                // Once the fragment is detached, getActivity() is null and the error is dropped
                // instead of shown.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(), errorMsg);
                    }
                });
            }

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
                                topics.clear();
                                moreTopics.clear();
                                topList.clear();
                                // loadCircleDetail resets this cursor as well, so the posts shown
                                // after the join start from the first page.
                                lastUpdatedTime = 0;
                                loadCircleDetail();
                            } else {
                                ToastUtil.show(getActivity(), jsonObject.getString("return_info"));
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    //获取论坛最近帖子
    private void loadForumPosts() {
        // Requires circle to be non-null, since its id is sent together with the paging cursor.
        // Results are appended to posts, so a caller that wants a fresh feed must clear posts and
        // set lastUpdatedTime to 0 first, as loadCircleDetail does.
        Map<String, String> params = new HashMap();
        ApiService jinxiu = new ApiClient(context);//实例化了ApiClient类
        params.put("circle_id", "" + circle.getCid());
        params.put("last_updated_time", "" + lastUpdatedTime);
        //记录下请求的文件的地址
        String apiUrl = "https://www.appserver.example/API/index.php?r=forum/circle";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errorMsg);
                        //完成一次加载,刷新完成调用,结束下拉刷新或者上拉加载的动画
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //完成一次加载
                        //完成一次加载,刷新完成调用,结束下拉刷新或者上拉加载的动画
                        if (refreshing) {
                            // The animation ends before parsing, so a malformed response cannot
                            // leave it running.
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                List<ForumPost> postList = JsonUtils.parseList(dataObject.getString("post_list"), new ForumPost());
                                // An empty page leaves the cursor unchanged, so the next load-more
                                // sends the same cursor again. For example, if the last post has
                                // updated_time 1480, the following request sends 1480.
                                if (postList.size() > 0) {
                                    posts.addAll(postList);
                                    lastUpdatedTime = posts.get(posts.size() - 1).getUpdated_time();
                                }
                                // The list is hidden only when no posts exist at all, not just
                                // when this page was empty.
                                if (posts.size() == 0) {
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                postAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    //获取圈子详情和论坛话题列表
    private void loadCircleDetail() {
        // Reset the cursor and the list before asking for the detail. The loadForumPosts started
        // on success then begins from the first page with 0 and does not append to old posts. The
        // adapter holds this same list and is notified of the clear straight away.
        lastUpdatedTime = 0;
        posts.clear();
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
        // The detail request sends no parameters; which circle comes back depends only on the
        // response.
        Map<String, String> params = new HashMap();
        ApiService jinxiu = new ApiClient(context);//实例化了ApiClient类
        String apiUrl = "https://www.appserver.example/API/index.php?r=circle/mateDetail";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, String errorMsg) {
                // A failure ends the animation without a toast. The feed was already cleared
                // above, so it stays empty until the next successful load.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //完成一次加载,刷新完成调用,结束下拉刷新或者上拉加载的动画
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //完成一次加载
                        //完成一次加载,刷新完成调用,结束下拉刷新或者上拉加载的动画
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("return_code") == 1000) {
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                // A 1000 response means the user has a circle, so the circle view
                                // and the publish row replace the empty state.
                                circleLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                                publishLayout.setVisibility(View.VISIBLE);
                                circle = JsonUtils.parseObject(dataObject.getString("circle_info"), new ZsCircle());
                                //获取综合的讨论话题列表
                                List<CircleTopic> topicList = JsonUtils.parseList(dataObject.getString("topic_list"), new CircleTopic());
                                topics.clear();
                                topics.addAll(topicList);
                                //获取同气相求的圈话题
                                List<CircleTopic> moreList = JsonUtils.parseList(dataObject.getString("topic_more_list"), new CircleTopic());
                                moreTopics.clear();
                                moreTopics.addAll(moreList);
                                CircleTopic circleMore = new CircleTopic();
                                circleMore.setTopic_name("更多厂圈话题>>");
                                moreTopics.add(circleMore);

                                List<CircleTop> tops = JsonUtils.parseList(dataObject.getString("top_list"), new CircleTop());
                                // On a null or empty top list, the old topList contents stay in
                                // memory but the list view is hidden, so they are not shown.
                                if (tops != null && tops.size() > 0) {
                                    topList.clear();
                                    topList.addAll(tops);
                                    topAdapter.notifyDataSetChanged();
                                    topListView.setVisibility(View.VISIBLE);
                                } else {
                                    topListView.setVisibility(View.GONE);
                                }

                                spreadInfo = JsonUtils.parseObject(dataObject.getString("spread_info"), new CircleSpreadInfo());
                                // The order matters. bindCircle needs circle, topics and
                                // spreadInfo to be set first, and loadForumPosts reads circle's
                                // id, so posts are fetched only after the detail is applied.
                                bindCircle();
                                loadForumPosts();
                            } else if (jsonObject.getInt("return_code") == 1100) {
                                circleLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                publishLayout.setVisibility(View.GONE);
                                // The suggested circle arrives under the same circle_info key that
                                // a member's own circle uses.
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                guessCircle = JsonUtils.parseObject(dataObject.getString("circle_info"), new ZsCircle());
                                bindGuessCircle();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // A parse failure on any field, including a missing key, lands here
                            // and aborts the rest of the bind.
                            ToastUtil.show(context, "加载失败");
                        }
                    }
                });
            }
        });

    }


    /**
     * Fills the header and builds new adapters for both topic grids on each call. Nothing is bound
     * unless circle has a positive id. The circle share row is only ever made visible here, and it
     * is not hidden again when is_show is not 1.
     */
    private void bindCircle() {
        //其中会设置circle_share_layout是否可见
        if (circle != null && circle.getCid() > 0) {
            nameText.setText(circle.getName());
            followText.setText(circle.getFollow_num() + "");
            postCountText.setText(circle.getPost_num() + "");
            descText.setText(circle.getDescription());
            Glide.with(context)
                    .load(ImageUrls.smallThumbUrl(circle.getCover_image()))
                    .into(coverImage);
            //绑定圈话题
            ForumCategoryAdapter forumCategoryAdapter = new ForumCategoryAdapter(context, topics);
            cateGridView.setAdapter(forumCategoryAdapter);
            // The grids are made visible here, when the adapters are set.
            cateGridView.setVisibility(View.VISIBLE);
            //绑定同气相求
            CircleTopicMoreAdapter moreAdapter = new CircleTopicMoreAdapter(context, moreTopics);
            topicGridView.setAdapter(moreAdapter);
            topicGridView.setVisibility(View.VISIBLE);
            // The share row's click listener is registered only in this branch, so the row stays
            // inert unless the server allows it.
            if (spreadInfo != null && spreadInfo.getIs_show() == 1) {
                circleShareLayout.setVisibility(View.VISIBLE);
                shareInviteText.setText(spreadInfo.getText());
                circleShareLayout.setOnClickListener(this);
            }
        }
    }



    //弹出分享窗口
    private void showShareDialog(ShareBean shareBean) {
        // Share data that failed to parse into a bean does nothing.
        if (shareBean != null) {
            ShareHelper sh = new ShareHelper(getActivity(), shareBean);
            sh.show();
        }
    }

    //退出圈的弹出框消息内容
    private void showQuitDialog(String content) {
        // OK runs the quit request; cancel does nothing. The message text comes from the server's
        // quit check.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {

                quitCircle();

            }

            @Override
            public void onCancel() {
                // to do nothing
            }
        });
        // The second argument passed to setContent and setOkButton is 0 in every dialog here; its
        // effect lives in ConfirmDialog.
        dialog.setContent(content, 0);
        dialog.setOkButton("确定退出", 0);
        dialog.show();
    }

    //金修认证的弹出框消息内容
    private void showJoberDialog() {
        // OK opens employee authentication for the current circle, so circle must be loaded when
        // OK is pressed.
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                startActivity(new Intent(context, JoberAuthActivity.class)
                        .putExtra("circle_id", circle.getCid())
                        .putExtra("circle_name", circle.getName()));
            }

            @Override
            public void onCancel() {
                // to do nothing
            }
        });
        dialog.setContent("如果您要给想进咱厂的人做工作内推，需要在这里进行员工认证，要求为厂区正式工，且至少入职3个月", 0);
        dialog.setOkButton("去认证", 0);
        dialog.show();
    }

    //确认退出
    private void quitCircle() {
        // Asks the server to leave the current circle. Success only switches to the empty state.
        // It clears no fields and does not reload, so the suggested circle section is not
        // refreshed and circle still holds the old circle.
        Map<String, String> params = new HashMap();
        ApiService jinxiu = new ApiClient(getActivity());//实例化了ApiClient类
        String apiUrl = "https://www.appserver.example/API/index.php?r=circle/mateQuit";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(), errorMsg);
                    }
                });
            }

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
                                circleLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                publishLayout.setVisibility(View.GONE);
                            } else {
                                ToastUtil.show(getActivity(), jsonObject.getString("return_info"));
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }


    //显示推荐的圈
    private void bindGuessCircle() {
        // The suggestion is shown only for a parsed circle with a positive id; anything else hides
        // the section.
        if (guessCircle != null && guessCircle.getCid() > 0) {
            guessLayout.setVisibility(View.VISIBLE);
            guessNameText.setText(guessCircle.getName());
            guessDescText.setText(guessCircle.getDescription());
            Glide.with(context)
                    .load(ImageUrls.smallThumbUrl(guessCircle.getCover_image()))
                    .into(guessCover);
        } else {
            guessLayout.setVisibility(View.GONE);
        }
    }

    //分享圈
    public void shareCircle() {
        // Public entry point that reads circle's id directly, so it must not run before a
        // successful detail load. It first asks the server for share data, then shows the share
        // sheet with it.
        Map<String, String> params = new HashMap();
        params.put("is_circle", "1");
        params.put("circle_id", circle.getCid() + "");
        ApiService jinxiu = new ApiClient(context);//实例化了ApiClient类
        //记录下请求的文件的地址
        String apiUrl = "https://www.appserver.example/API/index.php?r=spreader/share";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errorMsg);
                    }
                });
            }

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
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                ShareBean shareBean = JsonUtils.parseObject(dataObject.getString("share_info"), new ShareBean());
                                showShareDialog(shareBean);
                            } else {
                                ToastUtil.show( context, jsonObject.getString("return_info"));
                            }

                        } catch (Exception e) {
                        }
                    }
                });

            }

        });
    }

    //检查是否可以退圈
    private void checkQuit() {
        // Asks the server whether quitting is allowed. Only a 1000 response goes on to the
        // confirmation dialog, which shows text returned by the server.
        Map<String, String> params = new HashMap();
        ApiService jinxiu = new ApiClient(getActivity());//实例化了ApiClient类
        String apiUrl = "https://www.appserver.example/API/index.php?r=circle/mateQuitCheck";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(), errorMsg);
                    }
                });
            }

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
                        	// Quitting itself happens only after the user confirms in
                        	// showQuitDialog, never straight from this check.
                        	if (jsonObject.getInt("return_code") == 1000) {
                            	JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                            	showQuitDialog(dataObject.getString("content"));
                        	} else {
                            	ToastUtil.show(getActivity(), jsonObject.getString("return_info"));
                        	}
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }  


    //校验现是否是金修
    private void checkJober() {
        // Routes the auth button by the server's is_jober value. 1 opens the user's own jober
        // screen, 2 opens authentication directly, and any other value explains the requirements
        // first. A return_code other than 1000 is ignored and shows nothing.
        Map<String, String> params = new HashMap();
        ApiService jinxiu = new ApiClient(context);//实例化了ApiClient类
        String apiUrl = "https://www.appserver.example/API/index.php?r=jober/check";
        jinxiu.postUrl(params, apiUrl, new ResultCallback<String>() {
            @Override
            public void onFailure(String errorType, final String errorMsg) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show( context, errorMsg);
                    }
                });
            }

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
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                // For example, is_jober=2 opens JoberAuthActivity with this
                                // circle's id and name, and is_jober=0 reaches showJoberDialog.
                                if (dataObject.getInt("is_jober") == 1) {
                                    startActivity(new Intent(context, JoberMyActivity.class));
                                } else if (dataObject.getInt("is_jober") == 2) {
                                    startActivity(new Intent(context, JoberAuthActivity.class)
                                            .putExtra("circle_id", circle.getCid())
                                            .putExtra("circle_name", circle.getName()));
                                } else {
                                    showJoberDialog();
                                }

                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });

    }

    //加入圈确认弹窗
    public void showJoinDialog(int position, String name) {
        // The first parameter is passed on to requestJoin as the circle id; the only caller here
        // gives it guessCircle's id. The name is shown only in the dialog text.
        ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                requestJoin(position);
            }

            @Override
            public void onCancel() {
                // to do nothing
            }
        });

        // Joining starts only from onOk, after the user has seen the circle's name.
        dialog.setContent("您选择的在职的厂圈为：" + name, 0);
        dialog.setOkButton("确定", 0);
        dialog.show();

    }

}
