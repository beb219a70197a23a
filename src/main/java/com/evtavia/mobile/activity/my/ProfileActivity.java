/*
 * Shows one user's profile page and the actions on it. The owner's id comes from the launching
 * intent. loadProfile fetches the user info, follow and block state, posts, followed circles and
 * optional jober and workplace circle into fields, then bindProfile pushes them into views.
 * Pull-down reloads the whole profile; pull-up pages more posts using the last post id as a
 * cursor. Follow, block, chat-request and report each send their own request, and each success
 * callback moves its work to the UI thread before it changes followState or blackState and redraws
 * the buttons.
 */
package com.evtavia.mobile.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.CircleFollowAdapter;
import app.adapter.ForumPostAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.callback.IntTripleCallback;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.OptionDialog;
import app.popup.SharePosterPopup;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.util.UserUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.jober.JoberDetailActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.message.WeixinApplyActivity;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.Jober;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;
import com.evtavia.mobile.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the click listener for every clickable header view; onClick tells them apart by
 * view id. The network callbacks assume initViews has already run, because they use refreshView,
 * the adapters and context.
 */
public class ProfileActivity extends MainActivity2 implements View.OnClickListener {

    public ImageView moreButton;
    // 查看用户已发布的帖子
    public ExpandableHeightListView postListView;
    /**
     * joberView and the workplace-circle row get their click listener in bindProfile, not in
     * initViews, so they respond only after a profile that has that data has been bound.
     */
    public TextView titleView, nicknameView, companyView,
            cityView, fanNumView, followNumView, likeNumView,
            followButton, mateNameView, /**进厂内推**/ joberView,
            fanLabelView, followLabelView, signatureView, levelView,
            joberNameView, joberCircleView, joberServiceView, joberTimeView;
    /**
     * Shared with postAdapter, which reads it by position. loadProfile replaces its contents only
     * when a non-empty page arrives, loadMorePosts appends to it, and removePost deletes from it;
     * each change is followed by notifyDataSetChanged, either directly or through bindProfile.
     */
    public List<ForumPost> posts = new ArrayList<>();
    public PageEmptyView emptyView;
    /**
     * Paging cursor: the pid of the last post in the most recent non-empty page, sent as last_id.
     * It stays 0 until a page arrives; for example, a page ending with pid 532 makes the next
     * pull-up send last_id=532.
     */
    public int lastPostId;
    /**
     * Set to this activity at the start of initViews; callbacks and dialogs use it for toasts,
     * intents and resources.
     */
    public Context context;
    public PullToRefreshScrollView refreshView;
    public LinearLayout fanLayout, followingLayout, likeLayout, circleFollowLayout;
    public ForumPostAdapter postAdapter;
    public RelativeLayout followLayout, headerLayout, chatLayout, moreLayout, backLayout;
    public ImageView genderIcon, memberVipIcon;

    // 服务器端获取到的用户信息实体类
    public UserInfo userInfo;
    // 服务器端返回的 Jober 信息
    public Jober jober;

    /**
     * userId is the profile owner from the intent extra. followState 1 means following, 0 means
     * not; blackState 1 means blocked. The initializer covers only blackState, but the other int
     * fields also start at 0. The server sets both states and local requests flip them after
     * success.
     */
    public int userId, followState, blackState = 0;
    public UserAvatarView avatarView;

    public View experienceLine;

    // 在职厂区对应的圈子
    public ZsCircle mateCircle;
    /** 关注的圈子列表，宫格控件**/
    public ExpandGridView circleGridView;
    /**
     * Backing list of circleAdapter; it is cleared and refilled only when the server returns at
     * least one circle.
     */
    public List<ZsCircle> circles = new ArrayList<>();
    public CircleFollowAdapter circleAdapter;
    /** 标题栏是否隐藏**/
    public boolean compactHeader = true;

    /**
     * Request codes for the two screens whose results onActivityResult handles: post detail, which
     * may delete a post, and profile edit.
     */
    public static final int REQUEST_POST_DETAIL = 1001;
    public static final int REQUEST_PROFILE_UPDATE = 1002;

    // 获取代词（我/他/她）
    private String getPronoun() {
        // Returns the first-person pronoun only for one's own profile after userInfo has loaded.
        // Otherwise gender 1 gives the male pronoun, and every other case gives the female one,
        // including when userInfo is still null.
        if (userInfo != null && UserUtil.isSelf(userId)) {
            return "我";
        }
        if (userInfo != null && userInfo.getGender() == 1) {
            return "他";
        }
        return "她";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // loadProfile, whose callback uses refreshView and the adapters.
        setContentView(R.layout.activity_profile);
        initViews();
        loadProfile();
    }

    /**
     * 加载服务器端用户信息
     */
    private void loadProfile() {

        // p_uid names the profile owner; has_video is sent as a fixed "1".
        HashMap<String, String> params = new HashMap<>();
        params.put("p_uid", userId + "");
        params.put("has_video", "1");

        ApiService apiService = new ApiClient(this);

        apiService.postUrl(params, "https://www.app.example/API/index.php?r=userInfo/profile", new ResultCallback<String>() {
            @Override
            public void onSuccess(String postJson) {

                // Everything after the response goes through runOnUiThread because it changes
                // views and lists that the adapters read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);

                            // 1000 is the success code checked by every request here. On any other
                            // code a toast shows return_info, and bindProfile still runs; on a
                            // first load userInfo is then null, so bindProfile closes the page.
                            if (json.getInt("return_code") == 1000) {
                                JSONObject object = new JSONObject(json.getString("data"));
                                List<ForumPost> postList = JsonUtils.parseList(object.getString("post_list"), new ForumPost());
                                userInfo = JsonUtils.parseObject(object.getString("user_info"), new UserInfo());
                                // getInt and getString throw when a key is missing. That exception
                                // skips everything left in the try, including bindProfile.
                                // refreshView.onRefreshComplete() below still runs because it sits after the
                                // catch.
                                followState = object.getInt("is_follow");
                                blackState = object.getInt("is_user_black");

                                // jober_info and mate_circle are optional. When they are absent
                                // the previous values are kept, so a reload never clears them.
                                if (object.has("jober_info")) {
                                    jober = JsonUtils.parseObject(object.getString("jober_info"), new Jober());
                                }

                                // 在职厂区圈子
                                if (object.has("mate_circle")) {
                                    mateCircle = JsonUtils.parseObject(object.getString("mate_circle"), new ZsCircle());
                                }


                                // 列表数据更新
                                if (postList.size() > 0) {
                                    posts.clear();
                                    posts.addAll(postList);
                                    lastPostId = postList.get(postList.size() - 1).getPid();
                                }
                                //用户已关注的圈子
                                List<ZsCircle> circleList = JsonUtils.parseList(object.getString("circle_list"), new ZsCircle());
                                if (circleList.size() > 0) {
                                    circles.clear();
                                    circles.addAll(circleList);
                                    circleAdapter.notifyDataSetChanged();
                                    circleFollowLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                            // 内容绑定
                            bindProfile();

                        } catch (Exception ignored) {
                        }
                        // Placed after the catch so the pull indicator stops even when the
                        // response fails to parse.
                        refreshView.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure bindProfile is not called, so the page keeps whatever state
                        // it already shows.
                        ToastUtil.showToast(context, message);
                        refreshView.onRefreshComplete();
                    }
                });

            }
        });
    }

    /**
     * 初始化界面参数
     */
    private void initViews() {

        context = this;
        // 用户ID
        userId = getIntent().getIntExtra("p_uid", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        postListView = (ExpandableHeightListView) findViewById(R.id.lv_post);

        chatLayout = (RelativeLayout) findViewById(R.id.rl_chat);
        headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
        moreLayout = (RelativeLayout) findViewById(R.id.ll_more_sim);
        levelView = (TextView) findViewById(R.id.tv_user_level);
        moreLayout.setVisibility(View.VISIBLE);
        // 工作经历
        companyView = (TextView) findViewById(R.id.tv_experience);
        experienceLine = findViewById(R.id.view_experience);
        genderIcon = (ImageView) findViewById(R.id.iv_gender);
        emptyView = (PageEmptyView) findViewById(R.id.pg_view);
        avatarView = (UserAvatarView) findViewById(R.id.iv_avatar);
        avatarView.setOnClickListener(this);
        moreButton = (ImageView) findViewById(R.id.iv_more);
        memberVipIcon = (ImageView) findViewById(R.id.iv_member_vip);
        // 自己的主页不显示更多按钮
        if (UserUtil.isSelf(userId)) {
            moreButton.setVisibility(View.GONE);
        }

        backLayout = (RelativeLayout) findViewById(R.id.ll_back_sim);

        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);

        followLayout = (RelativeLayout) findViewById(R.id.rl_follow);
        cityView = (TextView) findViewById(R.id.tv_city);
        signatureView = (TextView) findViewById(R.id.tv_signature);
        // 粉丝
        fanNumView = (TextView) findViewById(R.id.tv_fan_num);
        // 关注
        followNumView = (TextView) findViewById(R.id.tv_follow_num);
        // 公司
        likeNumView = (TextView) findViewById(R.id.tv_like_num);
        fanLabelView = (TextView) findViewById(R.id.txt_fan);
        followLabelView = (TextView) findViewById(R.id.txt_follow);
        followButton = (TextView) findViewById(R.id.btn_follow);
        mateNameView = (TextView) findViewById(R.id.tv_mate_name);
        joberView = (TextView) findViewById(R.id.tv_jober);
        ToastUtil.setUnderline(joberView);
        // 粉丝
        fanLayout = (LinearLayout) findViewById(R.id.rl_num_fan);
        // 关注
        followingLayout = (LinearLayout) findViewById(R.id.rl_num_follow);
        // 公司
        likeLayout = (LinearLayout) findViewById(R.id.rl_num_like);

        // 进厂达人
        joberNameView = (TextView) findViewById(R.id.tv_jober_name);
        joberCircleView = (TextView) findViewById(R.id.tv_jober_circle);
        joberServiceView = (TextView) findViewById(R.id.tv_jober_service);
        joberTimeView = (TextView) findViewById(R.id.tv_jober_time);
        circleFollowLayout = (LinearLayout) findViewById(R.id.ll_circle_follow);

        followLayout.setOnClickListener(this);
        fanLayout.setOnClickListener(this);
        followingLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // Attached to the inner ScrollView so the listener can read its scroll offset.
        refreshView.getRefreshableView().setOnTouchListener(new ScrollTitleListener());
        // The callback treats its first argument as an index into posts, not as a post id. It
        // stores the new like state and count on that post and redraws the list.
        postAdapter = new ForumPostAdapter(context, posts, true, new IntTripleCallback() {
            @Override
            public void onValues(int obId, int likeState, int likeNum) {
                posts.get(obId).setIs_like(likeState);
                posts.get(obId).setLike_num(likeNum);
                postAdapter.notifyDataSetChanged();
            }
        });

        postListView.setAdapter(postAdapter);
        postListView.setExpanded(true);
        // Both pull directions are enabled. Pulling up loads the next page of posts, and pulling down
        // stamps the update time and reloads the whole profile.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMorePosts();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Formats the current moment as an abbreviated date and time for the pull header.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A full reload: posts are replaced only when the new first page is non-empty.
                loadProfile();
            }
        });

        postListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position indexes posts directly. The REQUEST_POST_DETAIL result lets
                // onActivityResult drop the post if it was deleted on the detail screen.
                startActivityForResult(new Intent(context, ForumPostInfoActivity.class).putExtra("pid", posts.get(position).getPid()), REQUEST_POST_DETAIL);
            }
        });

        circleGridView = (ExpandGridView) findViewById(R.id.eg_gridview);
        circleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position indexes circles.
                Navigator.openCircle(context, circles.get(i).getCid());
            }
        });
        // The adapter starts empty; loadProfile fills circles and calls notifyDataSetChanged.
        circleAdapter = new CircleFollowAdapter(context, circles);
        circleGridView.setAdapter(circleAdapter);
        // 状态栏颜色
        ToastUtil.setStatusBarColor(this, "#CBC7BE", false);
    }

    // 确认拉黑某个用户
    private void confirmBlock() {
        // Blocking asks for confirmation first; when the user is already blocked (blackState 1),
        // unblocking is sent at once.
        if (blackState == 0) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onOk() {
                    blockUser();
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.setContent("加入黑名单后对方将无法做私信、评论、点赞等操作", View.VISIBLE);
            confirmDialog.show();
        } else {
            unblockUser();
        }
    }

    // 展示更多操作选项
    private void showMoreDialog() {
        // The dialog returns an action string: "black" goes to block or unblock, "share" to the
        // poster, and any other value to the report dialog.
        OptionDialog.showProfileMoreDialog(context, UserUtil.isSelf(userId), blackState, new DataCallback() {
            @Override
            public void onData(Object data) {
                String action = (String) data;
                if (action.equals("black")) {
                    confirmBlock();
                } else if (action.equals("share")) {
                    showPoster();
                } else {
                    showReportDialog();
                }
            }
        }).show();
    }

    // 显示举报对话框
    private void showReportDialog() {
        OptionDialog.showForumReportDialog(context, new DataCallback() {
            @Override
            public void onData(Object data) {
                String reason = (String) data;
                submitReport(reason);
            }
        }).show();
    }

    /**
     * 显示分享图片
     */
    private void showPoster() {

        // The popup is anchored to the root container at the top with zero offsets, and it gets
        // the current userInfo after it is shown.
        RelativeLayout wrapLayout = (RelativeLayout) findViewById(R.id.rl_container);
        SharePosterPopup window = new SharePosterPopup(context);
        // 允许弹窗超出屏幕边界
        window.setClippingEnabled(false);
        window.showAtLocation(wrapLayout, Gravity.TOP, 0, 0);
        window.showUser(userInfo);

    }

    // 刷新关注按钮状态
    private void refreshFollowButton() {
        // 自己或已拉黑时隐藏私信入口
        if (blackState == 1 || UserUtil.isSelf(userId)) {
            chatLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.VISIBLE);
        }
        if (UserUtil.isSelf(userId)) {
            followButton.setText("编辑资料");
        } else if (blackState == 1) {
            followLayout.setBackgroundResource(R.drawable.bg_user_followed);
            followButton.setText("已拉黑");
        } else if (followState == 0) {
            followLayout.setBackgroundResource(R.drawable.bg_user_follow);
            followButton.setText("+ 关注");
            followButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            followLayout.setBackgroundResource(R.drawable.bg_user_followed);
            followButton.setText("已关注");
            followButton.setTextColor(context.getResources().getColor(R.color.grey_more));
        }
    }

    // 显示个人信息
    private void bindProfile() {
        // A null userInfo closes the page. For example, a first load that returns a non-1000 code
        // reaches this point with nothing parsed.
        if (userInfo == null) {
            finish();
            return;
        }
        // 会员角色标识
        if (userInfo.getCustomer_role_type() == 1) {
            memberVipIcon.setVisibility(View.VISIBLE);
        } else {
            memberVipIcon.setVisibility(View.GONE);
        }
        backLayout.setFocusable(true);
        backLayout.setFocusableInTouchMode(true);
        backLayout.requestFocus();

        // The info block becomes visible only once a profile is bound.
        findViewById(R.id.rl_info).setVisibility(View.VISIBLE);
        titleView.setText(userInfo.getNickname() + "的主页");
        avatarView.setAvatar(userInfo.getAvatar_url(), userInfo.getUser_type(), 90);
        // 帖子的列表数据适配器
        postAdapter.notifyDataSetChanged();
        // 昵称
        nicknameView.setText(userInfo.getNickname());
        // 工作经历
        if (!StringUtils.isEmpty(userInfo.getCompany())) {
            companyView.setText(userInfo.getCompany());
            companyView.setVisibility(View.VISIBLE);
            experienceLine.setVisibility(View.VISIBLE);
        } else {
            companyView.setVisibility(View.GONE);
            experienceLine.setVisibility(View.GONE);
        }
        // 所处的区域
        if (!StringUtils.isEmpty(userInfo.getCity_name())) {
            cityView.setText(userInfo.getCity_name());
        } else {
            cityView.setText("位置未知");
        }

        // An empty signature clears the view, so a value from an earlier bind is not left behind.
        if (!StringUtils.isEmpty(userInfo.getSignature())) {
            signatureView.setText(userInfo.getSignature());
        } else {
            signatureView.setText("");
        }

        if (userInfo.getGender() == 1) {
            genderIcon.setImageResource(R.drawable.icon_male);
        } else {
            genderIcon.setImageResource(R.drawable.icon_female);
        }

        // Counts are shown by string concatenation of the getter values.
        fanNumView.setText(userInfo.getJoining_num() + "");
        followNumView.setText(userInfo.getFollow_num() + "");
        likeNumView.setText(userInfo.getCompany_num() + "");

        // With no posts, the empty-state view replaces the list.
        if (posts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            postListView.setVisibility(View.GONE);
            emptyView.showEmpty(R.drawable.icon_empty_list, "没有发布帖子");
        } else {
            emptyView.setVisibility(View.GONE);
            postListView.setVisibility(View.VISIBLE);
        }

        // 进厂达人
        if (jober != null && jober.getUid() > 0 && jober.getJob_count() > 0) {
            joberView.setVisibility(View.VISIBLE);
            joberView.setText("已完成员工认证，并发布" + jober.getJob_count() + "个进厂内推岗位");
            joberView.setOnClickListener(this);
        }
        // 在职厂区
        if (mateCircle != null && mateCircle.getCid() > 0) {
            findViewById(R.id.ll_circle_mate).setVisibility(View.VISIBLE);
            mateNameView.setText("在职厂区：【" + mateCircle.getName() + "】");
            findViewById(R.id.ll_circle_mate).setOnClickListener(this);
        }
        // Runs last so the buttons reflect the followState and blackState just loaded or edited.
        refreshFollowButton();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chat:
                checkWeixinApply();
                break;
            case R.id.tv_jober:
                // The profile owner's id is passed as the jober uid.
                startActivity(new Intent(context, JoberDetailActivity.class).putExtra("jober_uid", userId));
                break;
            case R.id.rl_follow:
                if (UserUtil.isSelf(userId)) {
                    /** 编辑个人主页**/
                    YMApplication.getInstance().setUserInfo(userInfo);
                    startActivityForResult(new Intent(context, ProfileUpdateActivity.class), REQUEST_PROFILE_UPDATE);
                } else if (blackState != 1) {
                    // Unfollowing asks for confirmation. Following skips the dialog, but it stops
                    // when ensureProfileComplete returns true.
                    if (followState == 1) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onOk() {
                                toggleFollow();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        confirmDialog.setContent("是否要取消关注", View.VISIBLE);
                        confirmDialog.show();
                    } else {
                        if (Navigator.ensureProfileComplete(context)) {
                            return;
                        }
                        toggleFollow();
                    }
                }
                break;
            case R.id.rl_num_fan:
                /**内推粉丝**/
                startActivity((new Intent(context, JoiningFollowActivity.class)).putExtra("p_uid", userInfo.getUid()));
                break;
            case R.id.rl_num_follow:
                /**查看关注的用户**/
                Navigator.openFollowList(context, userInfo.getUid(), 1, followLabelView.getText().toString());
                break;
            case R.id.rl_num_like:
                /**查看关注的公司**/
                startActivity((new Intent(context, CompanyFollowActivity.class)).putExtra("p_uid",
                        userInfo.getUid()));
                break;

            case R.id.iv_avatar:
                // Opens the avatar in the large-image dialog using the URL returned by rawUrl.
                OptionDialog.showBigImageDialog(context, ImageUrls.rawUrl(userInfo.getAvatar_url())).show();
                break;
            case R.id.iv_more:
            case R.id.ll_more_sim:
                showMoreDialog();
                break;
            case R.id.ll_circle_mate:
                /**跳转到在职厂区圈子**/
                Navigator.openCircle(context, mateCircle.getCid());
                break;
        }
    }

    // 关注/取消关注
    private void toggleFollow() {

        HashMap<String, String> params = new HashMap<String, String>();
        ApiService apiService = new ApiClient(this);

        params.put("f_uid", userId + "");

        String url;
        // The endpoint is chosen from the current followState; f_uid is the profile owner.
        if (followState == 1) {
            url = "https://www.app.example/API/index.php?r=userRelation/followDelete";
        } else {
            url = "https://www.app.example/API/index.php?r=userRelation/follow";
        }

        apiService.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String postJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);
                            if (json.getInt("return_code") == 1000) {
                                // On success the state flips and fan_num moves by one; for
                                // example, a followed profile with fan_num 10 becomes unfollowed
                                // with 9.
                                if (followState == 1) {
                                    userInfo.setFan_num(userInfo.getFan_num() - 1);
                                    followState = 0;
                                } else {
                                    userInfo.setFan_num(userInfo.getFan_num() + 1);
                                    followState = 1;
                                }

                                refreshFollowButton();

                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                                return;
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });

    }

    // 将用户加入黑名单
    private void blockUser() {
        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);

        // On success blackState becomes 1, which hides chat and shows the blocked label.
        // followState is left as it was.
        params.put("p_uid", userId + "");

        apiService.postUrl(params, "https://www.app.example/API/index.php?r=userBlack/create", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String postJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);

                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "黑名单加入成功");
                                blackState = 1;
                                refreshFollowButton();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                                return;
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    // 黑名单移除用户
    private void unblockUser() {
        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);

        // After a successful unblock, refreshFollowButton falls back to the follow or followed
        // look from the preserved followState.
        params.put("p_uid", userId + "");


        apiService.postUrl(params, "https://www.app.example/API/index.php?r=userBlack/delete", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String postJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);

                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "黑名单取消成功");
                                blackState = 0;
                                refreshFollowButton();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                                return;
                            }
                        } catch (Exception ignored) { }

                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }


    /**
     * 查看之前是否已被申请过
     */
    private void checkWeixinApply() {

        HashMap<String, String> params = new HashMap<>();
        // The server reports whether a request was sent before; a missing key throws, the
        // exception is swallowed, and nothing opens.
        params.put("to_uid", userId + "");

        ApiService apiService = new ApiClient(this);
        apiService.postUrl(params, "https://www.app.example/API/index.php?r=notification/WeixinApplyCheck", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String enJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(enJson);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject object = new JSONObject(json.getString("data"));
                                // A non-empty dialog_content means an earlier request exists, so
                                // the user confirms first. An empty one opens the apply screen
                                // directly.
                                if (!object.getString("dialog_content").equals("")) {
                                    showWeixinApplyConfirm(object.getString("dialog_content"));
                                } else {
                                    startActivity(new Intent(context, WeixinApplyActivity.class).putExtra("p_uid", userId));
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }

    // 再次确认是否申请微信好友
    private void showWeixinApplyConfirm(String message) {
        // OK opens the same apply screen as the direct path; cancel does nothing.
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                startActivity(new Intent(context, WeixinApplyActivity.class).putExtra("p_uid", userId));
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.setTitleText("已发送过申请", View.VISIBLE);
        confirmDialog.setContent(message, View.VISIBLE);
        confirmDialog.setOkButton("继续申请", View.VISIBLE);
        confirmDialog.show();
    }

    // 上拉加载更多帖子
    private void loadMorePosts() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the cursor from the last non-empty page together with the profile owner.
        params.put("last_id", lastPostId + "");
        params.put("p_uid", userId + "");

        ApiService apiService = new ApiClient(this);
        apiService.postUrl(params, "https://www.app.example/API/index.php?r=forum/user", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String postJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject obj = new JSONObject(json.getString("data"));
                                List<ForumPost> postList = JsonUtils.parseList(obj.getString("post_list"), new ForumPost());

                                // An empty page shows "no more data" and leaves lastPostId
                                // unchanged, so the next pull-up sends the same cursor.
                                if (postList.size() > 0) {
                                    posts.addAll(postList);
                                    lastPostId = postList.get(postList.size() - 1).getPid();
                                    postAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToastRes(context, R.string.no_more_data);
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                        }
                        // Stops the pull indicator whether or not parsing succeeded.
                        refreshView.onRefreshComplete();
                    }
                });

            }

            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        refreshView.onRefreshComplete();
                    }
                });
            }
        });
    }

    // 根据滚动位置切换标题栏与返回栏
    public class ScrollTitleListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only move events are examined, and the scroll offset is compared with 140 dp in
            // pixels; at a density of 3 that is 420 px. Below it the back bar shows, and at or
            // above it the full header shows. compactHeader limits visibility changes to the
            // moment the threshold is crossed.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (v.getScrollY() < DensityUtil.dpToPx(context, 140.0F)) {
                        if (!compactHeader) {
                            headerLayout.setVisibility(View.GONE);
                            backLayout.setVisibility(View.VISIBLE);
                            compactHeader = true;
                        }
                    } else {
                        if (compactHeader) {
                            headerLayout.setVisibility(View.VISIBLE);
                            backLayout.setVisibility(View.GONE);
                            compactHeader = false;
                        }
                    }
                    break;
            }
            // Returning false leaves the event to the ScrollView, so scrolling and pull-to-refresh
            // keep working.
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_POST_DETAIL:
                // A missing pid extra gives 0, which matches no post unless one has pid 0.
                removePost(data.getIntExtra("pid", 0));
                break;
            case REQUEST_PROFILE_UPDATE:
                // Only the owner's own profile is rebound, from the same singleton that onClick
                // filled before the edit.
                if (UserUtil.isSelf(userId)) {
                    userInfo = YMApplication.getInstance().getUserInfo();
                    bindProfile();
                }
                break;
            default:
                break;
        }
    }

    // 帖子被删除后，从当前列表中移除该条数据
    private void removePost(int pid) {
        // Linear search that stops at the first post with that pid. When none matches, the list
        // and adapter are left as they are; lastPostId is not adjusted.
        int indexFound = -1;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPid() == pid) {
                indexFound = i;
                break;
            }
        }
        if (indexFound != -1) {
            posts.remove(indexFound);
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the profile owner: node_id is userId, node_type is fixed at "1", and content is the
     * reason chosen in the report dialog.
     */
    private void submitReport(String content) {

        HashMap<String, String> params = new HashMap<>();
        ApiService apiService = new ApiClient(this);
        params.put("content", content);
        params.put("node_id", userId + "");
        params.put("node_type", "1");

        apiService.postUrl(params, "https://www.app.example/API/index.php?r=report/create", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String postJson) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(postJson);

                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "举报成功！我们会尽快核实并处理~");
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception ignored) {
                        }

                    }
                });
            }

            // On network failure no message is shown.
            @Override
            public void onFailure(String code, String message) {
            }
        });
    }

}
