/*
 * Shows one forum circle's home page: header details, two topic grids, pinned items and a paged
 * list of the circle's posts, plus follow, share, publish and member actions. initViews wires
 * views and listeners, then onCreate calls loadPosts(true), which on every refresh also calls
 * loadCircleDetail. The two requests run independently, and each writes shared fields (circleInfo,
 * followState, the topic and top lists, posts, lastUpdatedTime) on the UI thread through
 * runOnUiThread. Detail data feeds showCircleInfo, while posts are paged with lastUpdatedTime as
 * the cursor. Several click handlers read circleInfo, spreadInfo or wxGroupInfo, so they depend on
 * the detail response having arrived.
 */
package com.evtavia.mobile.activity.circle;

import android.support.annotation.NonNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import app.adapter.CircleTopAdapter;
import app.adapter.CircleTopicMoreAdapter;
import app.adapter.ForumCategoryAdapter;
import app.adapter.ForumPostAdapter2;
import app.activity.MainActivity2;
import app.callback.IntTripleCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConfirmDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.activity.jober.JoberIndexActivity;
import com.evtavia.mobile.bean.CircleSpreadInfo;
import com.evtavia.mobile.bean.CircleTop;
import com.evtavia.mobile.bean.CircleTopic;
import com.evtavia.mobile.bean.CircleWxGroup;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles clicks for every view that registers this activity as its listener, and owns all request
 * callbacks. The callbacks mutate fields directly, so only the UI thread may touch them.
 */
public class CircleIndexActivity extends MainActivity2 implements View.OnClickListener{
    /**
     * Read once from the "circle_id" extra, with 0 if it is absent, and sent with every request
     * made here.
     */
    public int circleId;
    /**
     * 0 means not following and anything else means following, as read from the detail's
     * "is_follow". It picks both the button look and which endpoint requestToggleFollow calls.
     */
    public int followState;
    /**
     * Paging cursor for the post list: 0 asks for the first page, otherwise the updated_time of
     * the last post held.
     */
    public int lastUpdatedTime;

    public TextView titleText,circleNameText,userCountText,postCountText,descText,groupTitleText,followButton,jobCountText,inviteText;
    public RelativeLayout companyLayout,headerLayout,followLayout,groupLayout,shareLayout,publishLayout,simBackLayout,simMoreLayout;
    public ImageView coverImage;
    public PageEmptyView emptyView;
    public ExpandGridView cateGridView,topicGridView;
    public ExpandableHeightListView topListView;
    public CircleSpreadInfo spreadInfo;
    public CircleWxGroup wxGroupInfo;
    public RecyclerView recyclerView;
    public RefreshLayout refreshLayout;
    public CircleTopAdapter topAdapter;
    public NestedScrollView scrollView;
    public ZsCircle circleInfo;
    public UserInfo userInfo;
    public Context context;
    public List<ForumPost> posts = new ArrayList<ForumPost>();
    public List<CircleTop> topList = new ArrayList<CircleTop>();
    /**
     * Set true by onRefresh and false by onLoadMore. The post callbacks read it only to decide
     * between finishRefresh (when true) and finishLoadMore (when false). The first load from
     * onCreate leaves it false, so that request ends with finishLoadMore.
     */
    public boolean isLoadingMore = false;
    public ForumPostAdapter2 postAdapter;
    public List<CircleTopic> topicList = new ArrayList<CircleTopic>();
    public List<CircleTopic> moreTopicList = new ArrayList<CircleTopic>();
    /**
     * Tracks which of headerLayout and simBackLayout is showing, so ScrollTouchListener changes
     * visibility and the status bar colour only on a crossing of the threshold, not on every move
     * event.
     */
    public boolean isCompactBarShown = true;
    /**
     * Points at the live activity from initViews until onDestroy clears it. It is null before the
     * first onCreate and after destruction.
     */
    public static CircleIndexActivity instance;

    /**
     * Request code checked in onActivityResult. Only this code together with RESULT_OK triggers a
     * full reload.
     */
    public static final int REQUEST_PUBLISH = 1001;

    /**
     * Must run after setContentView because it resolves every view by id. The adapters get the
     * same list objects that the request callbacks later fill in place, so those lists are never
     * reassigned, only cleared and added to.
     */
    private void initViews(){
        context = this;
        AppSettings.init(this);
        instance = this;
        circleId = this.getIntent().getIntExtra("circle_id",0);
        userInfo = YMApplication.getInstance().getUserInfo();
        titleText = (TextView)findViewById(R.id.tv_page_title);
        cateGridView = (ExpandGridView)findViewById(R.id.lv_circle_cate);
        circleNameText = (TextView)findViewById(R.id.tv_circle_name);
        userCountText = (TextView)findViewById(R.id.tv_circle_user);
        postCountText = (TextView)findViewById(R.id.tv_circle_post);
        descText = (TextView)findViewById(R.id.tv_circle_desc);
        groupTitleText = (TextView)findViewById(R.id.tv_group_title);
        groupLayout = (RelativeLayout)findViewById(R.id.rl_group);
        emptyView = (PageEmptyView)findViewById(R.id.pg_view);
        coverImage = (ImageView)findViewById(R.id.iv_circle);
        followButton = (TextView)findViewById(R.id.btn_follow);
        followLayout = (RelativeLayout)findViewById(R.id.rl_follow);
        shareLayout = (RelativeLayout)findViewById(R.id.rl_circle_share);
        inviteText = (TextView)findViewById(R.id.tv_share_invite);
        jobCountText = (TextView)findViewById(R.id.tv_jober_num);
        topicGridView = (ExpandGridView)findViewById(R.id.lv_circle_topic);

        companyLayout = (RelativeLayout)findViewById(R.id.rl_company);
        companyLayout.setOnClickListener(this);

        headerLayout = (RelativeLayout)findViewById(R.id.rl_header);
        simMoreLayout = (RelativeLayout)findViewById(R.id.rl_sim_more);
        simMoreLayout.setVisibility(View.VISIBLE);
        simBackLayout = (RelativeLayout)findViewById(R.id.rl_sim_back);

        scrollView = (NestedScrollView)findViewById(R.id.scroll_wrap);
        scrollView.setNestedScrollingEnabled(false);
        refreshLayout = (RefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        // Pull-down refreshes from page one, reloading the circle detail as well, while pull-up
        // fetches the next page after lastUpdatedTime. Each path sets isLoadingMore first so the
        // callback closes the matching indicator.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override public void onLoadMore(@NonNull RefreshLayout layout) {
                isLoadingMore = false;
                loadPosts(false);
            }
            @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isLoadingMore = true;
                loadPosts(true);
            }
        });
        scrollView.setOnTouchListener(new ScrollTouchListener());
        publishLayout = (RelativeLayout)findViewById(R.id.wrap_publish);
        publishLayout.setOnTouchListener(ToastUtil.pressEffectListener);
        publishLayout.setOnClickListener(this);

        followLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        // The adapter reports a like change as position, new like state and new count. These are
        // written back into the shared posts list before redrawing, so the data stays in line with
        // what the row shows.
        postAdapter = new ForumPostAdapter2(context, posts, false,new IntTripleCallback() {
            @Override
            public void onValues(int pos, int likeState, int likeCount) {
                posts.get(pos).setIs_like(likeState);
                posts.get(pos).setLike_num(likeCount);
                postAdapter.notifyDataSetChanged();
            }
        });
        postAdapter.restrictCircles();
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(postAdapter);
        recyclerView.setOnTouchListener(new ScrollTouchListener());
        topListView = (ExpandableHeightListView)findViewById(R.id.lv_top);
        topListView.setExpanded(true);
        topAdapter = new CircleTopAdapter(this, topList);
        topListView.setAdapter(topAdapter);

        // The position indexes topicList, the same list that showCircleInfo handed to the grid's
        // adapter. circleInfo must already be set, and it is set whenever the grid has an adapter.
        cateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Navigator.openCircleTopic(context,circleId,circleInfo.getName(),topicList.get(i).getTid());
            }
        });

        topicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A real topic opens directly. The appended sentinel, and any topic whose tid is
                // not positive, opens the topic chooser with view_detail set instead.
                if(moreTopicList.get(i).getTid()>0){
                    Navigator.openCircleTopic(context,circleId,circleInfo.getName(),moreTopicList.get(i).getTid());
                }else{
                    startActivity(new Intent(context, CircleTopicChooseActivity.class).putExtra("circle_id", circleId).putExtra("circle_name",circleInfo.getName()).putExtra("view_detail",true));
                }
            }
        });

        topListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The content field is read by type: 0 holds a post id and 1 holds a topic id,
                // both parsed with Integer.valueOf, so non-numeric content throws here. Any other
                // type treats the content as a web address shown under the item's title.
                if(topList.get(i).getType()==0){
                    Navigator.openForumPost(context, Integer.valueOf(topList.get(i).getContent()));
                }else if(topList.get(i).getType()==1){
                    Navigator.openCircleTopic(context,circleId,circleInfo.getName(),Integer.valueOf(topList.get(i).getContent()));
                }else{
                    Navigator.openTokenWebPage(context,topList.get(i).getTitle(),topList.get(i).getContent());
                }
            }
        });

        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.rl_sim_more).setOnClickListener(this);
        findViewById(R.id.ll_jober).setOnClickListener(this);
    }

    /**
     * Fills the header only when circleInfo has a positive cid. companyOpen comes from the
     * detail's "company_open", and only the value 1 reveals the company row. Rows are only ever
     * made visible here, never hidden again, so a later refresh that turns a flag off leaves the
     * row showing.
     */
    private void showCircleInfo(int companyOpen){
        if(circleInfo!=null && circleInfo.getCid()>0){
            circleNameText.setText(circleInfo.getName());
            titleText.setText(circleInfo.getName());
            userCountText.setText(circleInfo.getFollow_num()+"");
            postCountText.setText(circleInfo.getPost_num()+"");
            descText.setText(circleInfo.getDescription());

            Glide.with(context).load(ImageUrls.smallThumbUrl(circleInfo.getCover_image())).into(coverImage);
            // A fresh adapter is built on every detail load. Both grids therefore always reflect
            // the lists as they stand now, including the sentinel entry just appended to
            // moreTopicList.
            ForumCategoryAdapter cateAdapter = new ForumCategoryAdapter(context,topicList);
            cateGridView.setAdapter(cateAdapter);
            cateGridView.setVisibility(View.VISIBLE);

            CircleTopicMoreAdapter moreAdapter = new CircleTopicMoreAdapter(context,moreTopicList);
            topicGridView.setAdapter(moreAdapter);
            topicGridView.setVisibility(View.VISIBLE);

            updateFollowButton();

            // wxGroupInfo is read without a null check. Because this method runs inside
            // loadCircleDetail's try block, any exception here ends the update silently, and the
            // company and spreader rows below are skipped.
            if(wxGroupInfo.getIs_show()==1){
                groupLayout.setVisibility(View.VISIBLE);
                groupTitleText.setText(wxGroupInfo.getTitle());
            }
            if(companyOpen==1){
                companyLayout.setVisibility(View.VISIBLE);
            }
            // As on the mate page, is_show 1 shows the spreader row with its text and lets it open
            // the spreader page.
            if(spreadInfo!=null && spreadInfo.getIs_show()==1){
                shareLayout.setVisibility(View.VISIBLE);
                inviteText.setText(spreadInfo.getText());
                shareLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * Chooses between the two button styles from followState alone. It is called after detail
     * loads and after a successful toggle, so the button always follows the stored state, not the
     * tap.
     */
    private void updateFollowButton(){
        if(followState==0){
            followLayout.setBackgroundResource(R.drawable.bg_user_follow);
            followButton.setText("+ 关注");
            followButton.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            followLayout.setBackgroundResource(R.drawable.bg_user_followed);
            followButton.setText("已关注");
            followButton.setTextColor(context.getResources().getColor(R.color.grey_more));
        }
    }

    /**
     * Fetches the circle header, topics, pinned items, job count, spreader and group info in one
     * response. Each key is read with getString or getInt, which throw on a missing key. The empty
     * catch then drops everything after that point, including the showCircleInfo call. A failure
     * response does nothing.
     */
    private void loadCircleDetail(){
        HashMap<String, String> params = new HashMap<>();
        params.put("circle_id", circleId+"");
        new ApiClient(context).postUrl(params, "https://www.forumapp.example/API/index.php?r=circle/detail", new ResultCallback<String>() {
            @Override public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                circleInfo = JsonUtils.parseObject(data.getString("circle_info"),new ZsCircle());
                                followState = data.getInt("is_follow");

                                List<CircleTopic> tempList = JsonUtils.parseList(data.getString("topic_list"),new CircleTopic());
                                topicList.clear();
                                topicList.addAll(tempList);

                                List<CircleTopic> moreList = JsonUtils.parseList(data.getString("topic_more_list"),new CircleTopic());
                                moreTopicList.clear();
                                moreTopicList.addAll(moreList);
                                // Trailing entry without a topic id opens the full topic list
                                CircleTopic more = new CircleTopic();
                                more.setTopic_name("更多厂圈话题>>");
                                moreTopicList.add(more);

                                List<CircleTop> tops = JsonUtils.parseList(data.getString("top_list"),new CircleTop());
                                // Pinned items are replaced only when the response has at least
                                // one. An empty or null top_list keeps whatever the list held from
                                // an earlier load.
                                if(tops!=null && tops.size()>0){
                                    topList.clear();
                                    topList.addAll(tops);
                                    topAdapter.notifyDataSetChanged();
                                    topListView.setVisibility(View.VISIBLE);
                                }

                                String jobCount = data.getString("jober_count");
                                // An empty string hides nothing and leaves the view untouched. Any
                                // other text, for example "12", makes the count visible and shows
                                // it as it arrives.
                                if(!"".equals(jobCount)){
                                    jobCountText.setVisibility(View.VISIBLE);
                                    jobCountText.setText(jobCount);
                                }

                                spreadInfo = JsonUtils.parseObject(data.getString("spread_info"),new CircleSpreadInfo());
                                wxGroupInfo = JsonUtils.parseObject(data.getString("weixin_group"),new CircleWxGroup());
                                // Called last because it reads spreadInfo and wxGroupInfo, which
                                // are parsed just above.
                                showCircleInfo(data.getInt("company_open"));
                            }
                        }catch (Exception e){}
                    }
                });
            }
            @Override public void onFailure(final String statuCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                    }
                });
            }
        });
    }

    /**
     * Picks the endpoint from the current state: following (1) calls followDelete, anything else
     * calls follow. The state is flipped only after the server returns 1000, so a rejected or
     * failed request leaves the button unchanged and shows the server's or client's message.
     */
    private void requestToggleFollow(){
        HashMap<String, String> params = new HashMap<>();
        params.put("circle_id", circleId+"");
        String url = "https://www.forumapp.example/API/index.php?r=circle/follow";
        if(followState==1){
            url = "https://www.forumapp.example/API/index.php?r=circle/followDelete";
        }
        new ApiClient(this).postUrl(params, url, new ResultCallback<String>() {
            @Override public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("return_code") == 1000) {
                                if(followState==1){
                                    followState = 0;
                                }else{
                                    followState = 1;
                                }
                                // Lets the main screen reload its service fragment so the followed
                                // circle list there picks up the change. This is skipped when no
                                // main activity instance is alive.
                                if(MainActivity.instance != null){
                                    MainActivity.instance.refreshServiceFragment();
                                }
                                updateFollowButton();
                            }else{
                                ToastUtil.showToast(context,json.getString("return_info"));
                            }
                        }catch (Exception e){}
                    }
                });
            }
            @Override public void onFailure(final String statuCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtil.showToast(context,errorMsg);
                    }
                });
            }
        });
    }

    /**
     * The layout must be inflated before initViews looks up views. loadPosts(true) then starts
     * both the detail and the first page request.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_index);
        initViews();
        ToastUtil.setStatusBarColor(this, "#4E5478", true);
        loadPosts(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh clears the list and resets the cursor, so newly published posts appear from
        // the top.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_PUBLISH){
                loadPosts(true);
            }
        }
    }

    /**
     * Routes by view id. The publish and members cases stop when circleInfo is null, because both
     * pass the circle name on.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_follow:
                // Both branches ask for confirmation with state-specific text, and both call
                // requestToggleFollow on OK. That method picks the endpoint from followState again
                // when it runs.
                if(followState==1){
                    ConfirmDialog dialog = new ConfirmDialog(context,new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onOk() {
                            requestToggleFollow();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.setContent("是否要取消关注此圈子",0);
                    dialog.show();
                }else{
                    ConfirmDialog dialog = new ConfirmDialog(context,new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onOk() {
                            requestToggleFollow();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.setContent("关注后圈子帖子会在首页关注栏展示",0);
                    dialog.show();
                }
                break;
            case R.id.rl_circle_share:
                if(spreadInfo!=null){
                    Navigator.openTokenWebPage(context,"推广赚钱","http://www.forumapp.example/u.php/Spreader/index/index");
                }
                break;
            case R.id.rl_company:
                Navigator.openTokenWebPage(this,circleInfo.getName(),"http://www.forumapp.example/u.php/Web/company/database/cid/"+circleInfo.getCompany_id());
                break;
            case R.id.rl_group:
                AssistantDialog groupDialog = new AssistantDialog(context,wxGroupInfo.getJoin_desc());
                groupDialog.setTitle("加入微信群");
                groupDialog.show();
                break;
            case R.id.ll_jober:
                if(circleInfo==null) break;
                startActivity(new Intent(context, JoberIndexActivity.class).putExtra("circle_id", circleId).putExtra("circle_name",circleInfo.getName()));
                break;
            case R.id.wrap_publish:
                // When Navigator.ensureProfileComplete returns true the whole onClick returns at
                // once, so nothing below runs for this tap.
                if(Navigator.ensureProfileComplete(this)) return;
                if(circleInfo==null) break;
                startActivity(new Intent(context, CircleTopicChooseActivity.class).putExtra("circle_id", circleId).putExtra("circle_name",circleInfo.getName()));
                break;
            // The icon and the compact bar's more button share one path: they fetch fresh share
            // data each time and open the share board only once it arrives.
            case R.id.iv_more:
            case R.id.rl_sim_more:
                requestShareInfo();
                break;
        }
    }

    /**
     * With isRefresh true it also reloads the circle detail, resets the cursor to 0 and empties
     * the list before requesting, so the response fills an empty list. Otherwise it appends the
     * page after lastUpdatedTime. For example, if the last held post has updated_time 5230, the
     * next load-more sends last_updated_time=5230.
     */
    public void loadPosts(boolean isRefresh){
        if(isRefresh){
            loadCircleDetail();
            lastUpdatedTime = 0;
            posts.clear();
            postAdapter.notifyDataSetChanged();
        }
        HashMap<String, String> params = new HashMap<>();
        ApiService service = new ApiClient(context);
        params.put("last_updated_time", lastUpdatedTime+"");
        params.put("circle_id",circleId+"");
        service.postUrl(params, "https://www.forumapp.example/API/index.php?r=forum/circle", new ResultCallback<String>() {
            @Override public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        // The indicator is closed before parsing, so it stops even when the body
                        // is malformed and the catch swallows the error.
                        if(isLoadingMore){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadMore();
                        }
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                List<ForumPost> tempList = JsonUtils.parseList(data.getString("post_list"),new ForumPost());
                                // An empty page adds nothing and keeps the cursor. A following
                                // load-more therefore sends the same last_updated_time again.
                                if(tempList.size()>0){
                                    posts.addAll(tempList);
                                    // The next page starts after the last loaded post
                                    lastUpdatedTime = posts.get(posts.size()-1).getUpdated_time();
                                }
                                if(posts.size()==0){
                                    recyclerView.setVisibility(View.GONE);
                                    // With no posts, the list is hidden. The empty prompt is shown
                                    // only to users whose own circle_id is positive, and everyone
                                    // else sees neither the list nor the prompt.
                                    if(YMApplication.getInstance().getUserInfo().getCircle_id()>0){
                                        emptyView.setVisibility(View.VISIBLE);
                                        emptyView.showEmpty(R.drawable.icon_empty_list, "厂圈还没帖子，点击右下方的按钮，发布第一个贴子吧！");
                                    }else{
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                postAdapter.notifyDataSetChanged();
                            }else{
                                ToastUtil.showToast(context,json.getString("return_info"));
                            }
                        }catch (Exception e){}
                    }
                });
            }

            @Override
            public void onFailure(final String statuCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context,errorMsg);
                        if(isLoadingMore){
                            refreshLayout.finishRefresh();
                        }else{
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends is_circle=1 with the circle id and hands the parsed share_info to showShareDialog. A
     * non-1000 code shows the server's return_info, and a transport failure shows its error
     * message.
     */
    public void requestShareInfo(){
        HashMap<String, String> params = new HashMap<>();
        params.put("is_circle", "1");
        params.put("circle_id", circleId+"");
        new ApiClient(context).postUrl(params, "https://www.forumapp.example/API/index.php?r=spreader/share", new ResultCallback<String>() {
            @Override public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if(json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                ShareBean shareInfo = JsonUtils.parseObject(data.getString("share_info"),new ShareBean());
                                showShareDialog(shareInfo);
                            }else{
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {}
                    }
                });
            }
            @Override public void onFailure(final String statuCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        ToastUtil.showToast(context, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * A null share, as when parsing yields nothing, simply opens no board.
     */
    private void showShareDialog(ShareBean share){
        if(share!=null){
            new ShareHelper(this,share).openShareBoard();
        }
    }

    // Swaps the full header and the compact bar once the content is scrolled past 140dp
    public class ScrollTouchListener implements View.OnTouchListener{
        /**
         * Only ACTION_MOVE is acted on. It compares the scroll view's current offset against 140dp
         * converted to pixels, so a fling that continues after the finger lifts does not update
         * the bars until the next move.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Below the threshold the full header is hidden and the compact bar shown,
                    // with the dark status bar. At or past it the header returns with a white
                    // status bar.
                    if(scrollView.getScrollY() < DensityUtil.dpToPx(context,140)){
                        if(!isCompactBarShown){
                            headerLayout.setVisibility(View.GONE);
                            simBackLayout.setVisibility(View.VISIBLE);
                            ToastUtil.setStatusBarColor(CircleIndexActivity.this, "#4E5478", true);
                            isCompactBarShown = true;
                        }
                    }else{
                        if(isCompactBarShown){
                            headerLayout.setVisibility(View.VISIBLE);
                            simBackLayout.setVisibility(View.GONE);
                            ToastUtil.setStatusBarColor(CircleIndexActivity.this, "#FFFFFF", true);
                            isCompactBarShown = false;
                        }
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the scroll view and the RecyclerView
            // still scroll normally.
            return false;
        }
    }
}
