/*
 * Shows one forum post in detail: the post itself, its replies, the avatars of users who liked it
 * and an optional topic card, and lets the user reply, like, follow the author, collect, share,
 * report, delete, pin or demote it. onCreate binds the views in initViews and then calls
 * loadPostInfo, which fetches post, replies, likes, share data and flags in one request, refills
 * the shared lists posts, replies and likes that the three adapters read directly, and redraws
 * through refreshPostViews. Each server action posts a parameter map through ApiClient, parses the
 * JSON answer back on the UI thread and treats return_code 1000 as success; any other code shows
 * return_info. posts holds at most the one loaded post, and most actions read posts.get(0), so
 * they depend on a load having succeeded first.
 */
package com.evtavia.mobile.activity.forum;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumLikeAdapter;
import app.adapter.ForumPostAdapter;
import app.adapter.ForumReplyAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.ActionCallback;
import app.callback.DataCallback;
import app.callback.IntTripleCallback;
import app.callback.PositionCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.common.WeChatShare;
import app.popup.ForumReplyPopup;
import app.popup.SharePosterPopup;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.complain.ComplainAppealActivity;
import com.evtavia.mobile.activity.message.WeixinApplyListActivity;
import com.evtavia.mobile.bean.CpShare;
import com.evtavia.mobile.bean.ForumLike;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ForumReply;
import com.evtavia.mobile.bean.ForumTopic;
import com.evtavia.mobile.bean.PostManageLevel;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.TopicInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener: initViews and refreshPostViews register it on buttons,
 * and onClick dispatches on the view id. Its fields are public and are shared state between the
 * adapter callbacks, the popups and the network callbacks.
 */
public class ForumPostInfoActivity extends MainActivity2 implements View.OnClickListener {

    /**
     * Read from the "pid" intent extra, 0 when missing; sent as pid by load, delete, demote and
     * pin, as node_id by collect, and passed on to the complaint and like-list screens.
     */
    public int postId;
    /**
     * Read from the "select_rid" extra and handed to the reply adapter once in initViews; nothing
     * else reads it.
     */
    public int selectedReplyId;
    public int selectedReplyIndex;
    /**
     * 1 means the current user follows the post author: it makes handleFollowClick ask for
     * confirmation and toggleFollow call the unfollow endpoint. Any other value is treated as not
     * following. Set from is_follow on each load and swapped between 0 and 1 after a successful
     * follow change.
     */
    public int followState;
    /**
     * Set from is_collect on each load, passed to the more-options dialog, picks the create or
     * delete collect endpoint and is flipped only after the server confirms.
     */
    public boolean isCollected = false;

    // 分享相关
    public ShareBean shareBean;
    /**
     * Sends cpShare as a web page for the two share icons; the first argument is 1 for the
     * friends-circle icon and 0 for the friend icon.
     */
    public WeChatShare shareHelper;
    /**
     * Parsed from the same "share" JSON object as shareBean, so it stays null until the first
     * successful load.
     */
    public CpShare cpShare;

    // 分享分享相关end
    public UserInfo currentUser;
    /**
     * Set to this at the start of initViews, so adapters, dialogs, toasts and the anonymous
     * network callbacks all use the activity as their context.
     */
    public Context context;

    /**
     * The list object handed to infoAdapter; loadPostInfo clears it and adds the single loaded
     * post, so the adapter keeps seeing the same instance.
     */
    public List<ForumPost> posts = new ArrayList<>();
    /**
     * Backing list of replyAdapter. loadPostInfo replaces its contents with the first page,
     * loadReplies appends later pages, and the row positions reported by the adapter callbacks
     * index into it.
     */
    public List<ForumReply> replies = new ArrayList<>();
    // Top-level replies posted here and appended before the pages reached them.
    public List<ForumReply> postedReplies = new ArrayList<>();
    /**
     * Backing list of likeAdapter; replaced on each load, and likePost or unlikePost add or remove
     * the current user's own entry.
     */
    public List<ForumLike> likes = new ArrayList<>();
    /**
     * Replaced only when a load returns topic_info and the post has a topic_id above 0; otherwise
     * the previous value, null at first, is kept.
     */
    public ForumTopic topic;

    /**
     * All view fields are bound once in initViews, so nothing may touch them before onCreate has
     * called it.
     */
    public ImageView moreButton,likeButton;
    public TopicInfoView topicView;
    public TextView commentCount,weixinApplyButton,likeDesc,complainText;
    public TextView commentButton;
    public ExpandGridView likeGridView;
    public ExpandableHeightListView infoListView, replyListView;
    public ForumPostAdapter infoAdapter;
    public ForumReplyAdapter replyAdapter;
    public ForumLikeAdapter likeAdapter;
    public LinearLayout likeLayout;
    /**
     * Pulls in both directions; every request started from a pull, and also collect, pin and
     * demote, ends with onRefreshComplete so the refresh indicator is cleared.
     */
    public PullToRefreshScrollView scrollView;
    public RelativeLayout likeListWrap;

    /**
     * Parsed from manage_level on each load and passed only to the more-options dialog; it is null
     * until the first load, which the posts.size() guard in onClick covers.
     */
    public PostManageLevel manageLevel;
    /**
     * Created on the first showReplyPopup call and reused afterwards, so its reply listener is the
     * one built then; onActivityResult also hands it the picked image.
     */
    public ForumReplyPopup replyPopup;


    /**
     * Must run after setContentView because every view is looked up by id, and before loadPostInfo
     * because the load callbacks write to the adapters and views bound here.
     */
    private void initViews() {
        context = this;
        currentUser = YMApplication.getInstance().getUserInfo();
        AppSettings.init(this);
        shareHelper = new WeChatShare(this);
        // Both ids default to 0 when the extra is absent; a 0 post id is still sent to the server
        // as is.
        postId = getIntent().getIntExtra("pid", 0);
        selectedReplyId = getIntent().getIntExtra("select_rid", 0);

        moreButton = (ImageView)findViewById(R.id.btn_more);
        moreButton.setOnTouchListener(ToastUtil.touchListener);
        moreButton.setOnClickListener(this);
        topicView = (TopicInfoView) findViewById(R.id.ti_view);
        infoListView = (ExpandableHeightListView) findViewById(R.id.listview_info);
        commentCount = (TextView) findViewById(R.id.tv_comment_num);
        weixinApplyButton = (TextView)findViewById(R.id.btn_weixin_apply);
        likeButton = (ImageView) findViewById(R.id.iv_like);
        likeLayout =(LinearLayout)findViewById(R.id.ll_like);
        likeButton.setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        weixinApplyButton.setOnClickListener(this);

        infoListView.setExpanded(true);
        // The adapter reads posts directly; the triple callback passed here does nothing.
        infoAdapter = new ForumPostAdapter(context, posts, true, new IntTripleCallback() {
            @Override
            public void onValues(int p1, int p2, int p3) {
            }
        });
        // Whatever action the post adapter reports through this callback is handled as a follow
        // tap, which includes the profile check and the unfollow confirmation.
        infoAdapter.expandWith(new ActionCallback() {
            @Override
            public void onAction() {
                handleFollowClick();
            }
        });
        infoListView.setAdapter(infoAdapter);

        replyListView = (ExpandableHeightListView) findViewById(R.id.listview_reply);
        replyListView.setExpanded(true);
        // The reply adapter shares the replies list; its callbacks receive row positions into that
        // list, so they stay valid only while the list is not reloaded in between.
        replyAdapter = new ForumReplyAdapter(context, replies, new PositionCallback() {
            @Override
            public void onSelected(int p) {
                // The reply is addressed to that row's reply id, author uid and nickname, which
                // the popup shows as the reply target.
                showReplyPopup(replies.get(p).getRid(), replies.get(p).getUid(), replies.get(p).getAuthor_info().getNickname());
            }

            @Override
            public void onDeleted(int p) {
                // The index is kept in a field because showReplyOptions reads it.
                selectedReplyIndex = p; // 设置全局变量
                showReplyOptions();
            }

            // Only the local row and the adapter are updated here; no request is sent from this
            // activity.
            @Override
            public void onScrolled(int position, int isLike, int likeNum) {
                // position is the row index, isLike the new like flag and likeNum the new like count.
                replies.get(position).setIs_like(isLike);
                replies.get(position).setLike_num(likeNum);
                replyAdapter.notifyDataSetChanged();
            }
        });
        // Called once with the intent value; later loads do not change it.
        replyAdapter.setSelectedRid(selectedReplyId);
        replyListView.setAdapter(replyAdapter);
        replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows marked deleted, including those deleteReply has just flagged with is_delete
                // 1, are kept in the list but do not open the reply popup.
                if (replies.get(position).getIs_delete() == 0) {
                    showReplyPopup(replies.get(position).getRid(), replies.get(position).getUid(), replies.get(position).getAuthor_info().getNickname());
                }

            }
        });

        likeGridView = (ExpandGridView)findViewById(R.id.ev_gridview);
        likeAdapter = new ForumLikeAdapter(context,likes);
        likeGridView.setAdapter(likeAdapter);

        likeListWrap = (RelativeLayout)findViewById(R.id.wrap_like_list);
        likeListWrap.setOnClickListener(this);
        likeDesc = (TextView)findViewById(R.id.tv_like_des);

        complainText = (TextView)findViewById(R.id.txt_shenzu);

        commentButton = (TextView) findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(this);
        scrollView = (PullToRefreshScrollView)findViewById(R.id.scroll_wrap);
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        // Both handlers start requests whose callbacks call onRefreshComplete, which is what ends
        // the pull gesture.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> p1)
            {
                // 下拉刷新加载更多的回复
                loadReplies();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> p1)
            {
                // 上拉刷新加载主贴，回复，点赞等数据
                loadPostInfo();
            }
        });
        // 申诉
        complainText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        complainText.getPaint().setAntiAlias(true);//抗锯齿
        complainText.setOnClickListener(this);

        // 分享到朋友圈
        findViewById(R.id.iv_share_pyq).setOnClickListener(this);
        // 分享到好友
        findViewById(R.id.iv_share_weixin).setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout first, then views, then the first load: the load callback writes into adapters
        // that only exist after initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_post_info);
        initViews();
        // 加载主贴、回复、点赞数据
        loadPostInfo();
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
     * Only a successful image-pick result is handled; other request codes and cancelled picks fall
     * through to the parent class alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
            //返回获取到的照片地址列表
            List<String> photos = data.getStringArrayListExtra("result");
            // Only the first path is used, so picking three photos attaches just the first; an
            // empty list or a popup that was never created is ignored.
            if (photos.size() > 0  && replyPopup != null) {
                replyPopup.setImagePath(photos.get(0));
            }
        }
    }

   /**
    * ti_view is not registered in initViews; it is wired in refreshPostViews, only when a topic
    * with a positive tid was loaded, so the topic case below always has a topic.
    */
   @Override
   public void onClick(View v) {
       switch (v.getId()) {
           case R.id.btn_weixin_apply:
               startActivity(new Intent(context, WeixinApplyListActivity.class));
               break;

           // The complaint screen receives the post id under the key "id", not "pid".
           case R.id.txt_shenzu: {
                   // 申诉按钮事件
                   startActivity(new Intent(context, ComplainAppealActivity.class).putExtra("id", postId));
               } break;

               // 开启点赞用户列表
           case R.id.wrap_like_list: {
                   startActivity(new Intent(context, ForumLikeActivity.class).putExtra("pid", postId));
               } break;

           // 输入评论文字
           case R.id.btn_comment: {
                   // 判断post为空(如果没有有详情有问题)
                   if (posts.size() == 0) {
                       return;
                   }
                   // Reply id 0 addresses the post itself, with the post author as the reply
                   // target.
                   showReplyPopup(0, posts.get(0).getUid(), posts.get(0).getAuthor_info().getNickname());
               } break;

           // 点赞按钮
           case R.id.iv_like: {
                   // A true result from the profile check ends the tap without liking or unliking.
                   if (Navigator.ensureProfileComplete(context)) { return; }
                   // 已经点赞，再点一次就是取消点赞
                   if (posts.size() > 0) {
                       // The current is_like flag picks the request: 1 unlikes, any other value
                       // likes.
                       if (posts.get(0).getIs_like() == 1) {
                           unlikePost();
                       }
                       // 没有点赞
                       else {
                           likePost();
                       }
                   }
               } break;

           // 更多按钮点击事件
           case R.id.btn_more: {
                   // 判断post为空(如果没有有详情有问题)
                   if (posts.size() == 0) {
                       return;
                   }
                   // The dialog gets the management level, the post's is_top value and the collect
                   // flag, and returns one action string through the callback.
                   OptionDialog.showPostMoreDialog(context, manageLevel, posts.get(0).getIs_top(), isCollected, new DataCallback() {
                       @Override
                       public void onData(final Object obj) {
                           String action = (String) obj;
                           // Any action string other than the five named ones is treated as a
                           // report on the whole post, with reply id 0.
                           if (action.equals("delete"))
                               showDeleteConfirm();
                           else if (action.equals("collect"))
                               toggleCollect();
                           else if (action.equals("share"))
                               sharePost();
                           else if (action.equals("rec")) {
                               demotePost();
                           }
                           else if (action.equals("top")) {
                               topPost();
                           }
                           else
                               showReportOptions(postId, 0);
                       }
                   }).show();
               } break;

           // 分享按钮点击触发事件
           case R.id.iv_share: {
                   sharePost();
               } break;

           // 分享到朋友圈
           case R.id.iv_share_pyq: {
                   // cpShare is null until loadPostInfo has succeeded once; the same object is
                   // shared by both icons.
                   shareHelper.shareWebpage(1, cpShare, R.drawable.ic_launcher);
               } break;

           // 分享到好友
           case R.id.iv_share_weixin: {
                   shareHelper.shareWebpage(0, cpShare, R.drawable.ic_launcher);
               } break;

           // 跳转到帖子topic
           case R.id.ti_view: {
                   // Opens the topic screen with the loaded topic's id under "topic_id".
                   startActivity(new Intent(context, ForumTopicActivity.class).putExtra("topic_id", topic.getTid()));
               } break;

           default:
               break;
       }
   }

    // 刷新点赞列表
    private void refreshLikes() {
        // 判断点赞列表是否有数据，如果有的话，则显示布局，计算点赞数，否则不显示布局
        if (likes.size() > 0 && posts.size() > 0) {
            // The like row is shown only when both the avatar list and the post exist. The count
            // comes from the post's like_num, not from likes.size(): with like_num 12 and three
            // avatars returned, the text reads 12人点赞.
            likeListWrap.setVisibility(View.VISIBLE);
            likeDesc.setText("" + posts.get(0).getLike_num() + "人点赞");
        }
        else {
            likeListWrap.setVisibility(View.GONE);
        }
        // The adapter is notified in both branches because likes may have just gained or lost the
        // current user's entry.
        likeAdapter.notifyDataSetChanged();
        // 判断是否已经点赞，如果已经点过，则显示已点赞的图标
        if (posts.get(0).getIs_like() == 1) {
            // Every caller has already filled posts before getting here, since posts.get(0) is
            // read here; is_like 1 shows the filled icon and any other value the outline one.
            likeButton.setImageResource(R.drawable.icon_reply_like);
        }
        else {
            likeButton.setImageResource(R.drawable.icon_reply_like_un);
        }
    }

    // 刷新回复数
    private void refreshReplyCount() {
        // The count comes from the post's reply_num, so replies on pages not yet loaded are
        // included.
        commentCount.setText("所有回复 " + posts.get(0).getReply_num());
    }

    // 刷新所有数据
    private void refreshPostViews() {
        // 判断是否被删除，如果删除的话，直接弹出，返回上一页
        if (posts.get(0).getIs_delete() == 1) {
            // A deleted post closes the screen before any view is updated.
            ToastUtil.show(context, "帖子已经删除，无法查看");
            finish();
            return;
        }
        if (posts.get(0).getType() == 2) {
            // Type 2 makes the complaint row visible; nothing hides it again on a later load.
            findViewById(R.id.ll_shensu).setVisibility(View.VISIBLE);
        }
        // Both list adapters are notified because loadPostInfo has just replaced the contents of
        // posts and replies.
        infoAdapter.notifyDataSetChanged();
        replyAdapter.notifyDataSetChanged();
        refreshLikes();
        refreshReplyCount();
        // The topic card is shown only for a loaded topic with a positive tid; the activity
        // registers as its click listener here.
        if (topic != null && topic.getTid() > 0) {
            topicView.setVisibility(View.VISIBLE);
            topicView.bindTopic(topic, false, false, true);
            topicView.setOnClickListener(this);
        }
        else {
            topicView.setVisibility(View.GONE);
        }
        if (posts.get(0).getCircle_id() > 0) {
            posts.get(0).getCircle_topic_type();
        }
    }

    // 分享帖子
    private void sharePost() {
        // Does nothing until a load has filled shareBean.
        if (shareBean != null) {
            new ShareHelper(this, shareBean).openShareBoard();
        }
    }

    // 显示帖子海报弹窗
    private void showPostPopup() {
        // The poster popup is placed at the top of the rl_container view; clipping is disabled so
        // the popup window may extend past the screen edges, and it is given the loaded post after
        // being shown.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);
        SharePosterPopup posterPopup = new SharePosterPopup(context);
        posterPopup.setClippingEnabled(false);
        posterPopup.showAtLocation(container, Gravity.TOP, 0, 0);
        posterPopup.showPost(posts.get(0));
    }

    // 弹出回复输入框，回复提交之后刷新回复列表
    private void showReplyPopup(final int replyId /*回复的id */, final int uid /* 被回复人的uid*/, final String uname) {
        // A true result from the profile check stops before any popup is created or shown.
        if (Navigator.ensureProfileComplete(context)) { return; }
        if (replyPopup == null) {
            // The post id is fixed when the popup is built; the popup and its listener are kept
            // for the rest of the activity's life.
            replyPopup = new ForumReplyPopup(context, postId, new ForumReplyPopup.ReplyListener(){
                @Override
                public void onReplySuccess(ForumReply reply, int replyNum) {
                    // A nonzero rid_floor names the reply this one answers. Example: rid_floor 57
                    // finds the loaded row with rid 57, appends the new reply to its reply_list
                    // and raises its reply_num from 2 to 3. If no loaded row matches, nothing is
                    // added locally.
                    if (reply.getRid_floor() != 0) {
                        for (int i=0; i < replies.size(); i++) {
                            if (replies.get(i).getRid() == reply.getRid_floor()) {
                                replies.get(i).getReply_list().add(reply);
                                // 回复数量加一
                                replies.get(i).setReply_num(replies.get(i).getReply_num() + 1);
                                break;
                            }
                        }
                    }
                    else {
                        // A top-level reply goes to the end of the list and is also recorded in
                        // postedReplies, so loadReplies can take it out again before computing its
                        // paging cursor.
                        replies.add(reply);
                        postedReplies.add(reply);
                    }
                    replyAdapter.notifyDataSetChanged();
                    // The post's reply_num is set to the total the popup reports rather than
                    // incremented, so it follows the server's count.
                    posts.get(0).setReply_num(replyNum);
                    infoAdapter.notifyDataSetChanged();
                    // 评论之后滚动页面
                    final ScrollView innerView = scrollView.getRefreshableView();
                    // Posting defers the scroll to a later pass of the message queue, after the
                    // list has laid out the new row, so the scroll reaches the new bottom.
                    innerView.post(new Runnable() {
                        @Override
                        public void run() {
                            innerView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    // Redraws the count text from the reply_num just set.
                    refreshReplyCount();
                }

                // The image icon in the popup starts the permission checks and the image picker;
                // the picked path returns through onActivityResult.
                @Override
                public void onReplyIconClick() {
                    // 选择图片
                    openImagePicker();
                }
            });
        }
        // An empty background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        replyPopup.setBackgroundDrawable(new BitmapDrawable());
        replyPopup.setFocusable(true);
        replyPopup.setOutsideTouchable(true);
        replyPopup.setAnimationStyle(R.style.DialogCartUp);
        // The dismiss listener undoes the window dimming applied just below, restoring full
        // opacity.
        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss()
            {
                ToastUtil.setWindowAlpha(1.0f, context);
            }
        });

        // starts the window
        ToastUtil.setWindowAlpha(0.5f, context);
        // The window is dimmed to half opacity before the popup opens at the bottom; the target is
        // set after showing, with the reply id passed twice.
        replyPopup.showAtLocation(replyPopup.getContentView(), Gravity.BOTTOM, 0, 0);

        // passes data into the popup
        replyPopup.setReplyTarget(replyId, uid, uname, replyId);
    }

    // 删除评论
    private void deleteReply(final int rid) {
        // Sends the reply id and post id; failures are silent because onFailure is empty.
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(this);
        params.put("rid", "" + rid);
        params.put("pid", "" + postId);
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumReply/delete", new ResultCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        ToastUtil.show(context, "删除成功！");
                                        // The deleted row is marked rather than removed, so
                                        // positions held by the adapter and selectedReplyIndex
                                        // stay aligned; only the first matching rid is marked.
                                        for (ForumReply r : replies) {
                                            if (r.getRid() == rid) {
                                                r.setIs_delete(1);
                                                break;
                                            }
                                        }
                                        replyAdapter.notifyDataSetChanged();
                                        // The count drops by one locally, for example from 5 to 4,
                                        // without asking the server for the new total.
                                        posts.get(0).setReply_num(posts.get(0).getReply_num() - 1);
                                        infoAdapter.notifyDataSetChanged();
                                        refreshReplyCount();
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                }

            });
    }

    /**
     * The entry holds the current user's uid and profile, whose avatar the like grid shows. It is
     * shown at once and replaced by the full list on the next load.
     */
    private void addOwnLike() {
        // 添加自己的点赞信息
        ForumLike own = new ForumLike(currentUser.getUid());
        // The entry is appended after the avatars the server sent, so the current user shows last
        // until the next load.
        own.setUser_info(currentUser);
        likes.add(own);
    }

    /**
     * Removes only the first entry whose uid matches the current user; if there is none, likes is
     * left unchanged.
     */
    private void removeOwnLike() {
        // 删除自己的点赞信息
        for (int i=0; i< likes.size(); i++) {
            if (likes.get(i).getUid() == currentUser.getUid()) {
                likes.remove(i);
                break;
            }
        }

    }

    // 加载主贴信息
    private void loadPostInfo() {
        // Reloads everything for postId; it runs on create and on pulling up.
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(this);
        params.put("pid", "" + postId);
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/info", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        // The data field is read as a string and parsed again as
                                        // its own JSON object.
                                        JSONObject dataObj = new JSONObject(jObj.getString("data"));
                                        // 加载帖子主贴信息
                                        final ForumPost post = JsonUtils.parseObject(dataObj.getString("post_info"),
                                                                new ForumPost());
                                        // 加载回复信息
                                        List<ForumReply> newReplies =
                                            JsonUtils.parseList(dataObj.getString("reply_list"), new ForumReply());
                                        // 加载点赞列表
                                        List<ForumLike> newLikes =
                                            JsonUtils.parseList(dataObj.getString("like_list"), new ForumLike());
                                        // 加载分享信息
                                        shareBean = JsonUtils.parseObject(dataObj.getString("share"), new ShareBean());
                                        // The same share, as the WeChat buttons send it
                                        cpShare = JsonUtils.parseObject(dataObj.getString("share"), new CpShare());
                                        // 加载是否关注信息
                                        followState = dataObj.getInt("is_follow");
                                        // The post author's uid is passed for both user ids the
                                        // adapter takes.
                                        replyAdapter.setUserIds(post.getUid(),post.getUid());
                                        replies.clear();
                                        // Clearing and refilling keeps the list object the adapter
                                        // already holds; assigning a new list to the field would
                                        // leave the adapter drawing the old one.
                                        replies.addAll(newReplies); // addAll避免指针问题
                                        infoAdapter.setFollowState(followState);
                                        posts.clear();
                                        posts.add(post);
                                        likes.clear();
                                        likes.addAll(newLikes);
                                        manageLevel = JsonUtils.parseObject(dataObj.getString("manage_level"),new PostManageLevel());
                                        // 加载收藏状态
                                        if (dataObj.getInt("is_collect") == 0) {
                                            isCollected = false;
                                        } else {
                                            isCollected = true;
                                        }
                                        // Without topic_info or with topic_id 0, topic keeps its
                                        // previous value.
                                        if (dataObj.has("topic_info") && post.getTopic_id() > 0) {
                                            topic = JsonUtils.parseObject(dataObj.getString("topic_info"), new ForumTopic());
                                        }
                                        // Runs only after every list and flag is updated, since it
                                        // reads all of them.
                                        refreshPostViews();
                                    }
                                    else {
                                        // A non-success code closes the screen after showing the
                                        // server's message.
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                        finish();
                                    }
                                }
                                catch (Exception e) { }
                                // Placed after the try block, so the refresh indicator is cleared
                                // even when parsing throws.
                                scrollView.onRefreshComplete();
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure the detail text is shown and the screen
                                // stays open.
                                ToastUtil.show(context, detail);
                                scrollView.onRefreshComplete();
                            }
                        });
                }

            });

    }

    // 加载回复信息
    private void loadReplies() {
        // Pages by cursor: last_id is the rid of the last reply currently in the list, or 0 when
        // the list is empty.
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(this);
        params.put("pid", "" + postId);
        // Replies posted here are taken out first, so the cursor is the last reply that the pages
        // brought and the next page shows them again in their place.
        replies.removeAll(postedReplies);
        // The removeAll above matches the same objects that onReplySuccess added to both lists.
        // Example: loaded rids 31, 32, 33 plus a reply 40 posted here; removing 40 leaves 33 last,
        // so the cursor is 33 and reply 40 can come back with the next page.
        postedReplies.clear();
        // Notified now because rows were removed before the request is sent.
        replyAdapter.notifyDataSetChanged();
        if (replies.size() == 0) {
            params.put("last_id", "" + 0);
        }
        else {
            params.put("last_id", "" + replies.get(replies.size() - 1).getRid());
        }
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/replyList", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        JSONObject dataObj = new JSONObject(jObj.getString("data"));
                                        // 把新加载的回复信息放入回复listview
                                        List<ForumReply> newReplies =
                                            JsonUtils.parseList(dataObj.getString("reply_list"), new ForumReply());

                                        // An empty page is the end of the list; a toast reports it
                                        // and nothing is appended.
                                        if (newReplies.size() > 0) {
                                            replies.addAll(newReplies);
                                            replyAdapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtil.show(context, R.string.no_more_data);
                                        }
                                    } else {
                                        // A non-success code here also closes the screen, the same
                                        // as on a full load.
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                        finish();
                                    }
                                }
                                catch (Exception e) { }
                                scrollView.onRefreshComplete();
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, detail);
                                scrollView.onRefreshComplete();
                            }
                        });
                }

            });

    }

    // 点赞帖子
    private void likePost() {
        // The request uses the pid of the loaded post, not the postId field.
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(context);
        params.put("pid", "" + posts.get(0).getPid());
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/like", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        JSONObject dataObj = new JSONObject(jObj.getString("data"));
                                        // On success the flag and the server's like count are
                                        // stored, the user's own avatar is appended and the like
                                        // row is redrawn; failures are silent.
                                        posts.get(0).setIs_like(1);
                                        posts.get(0).setLike_num(dataObj.getInt("like_num"));
                                        addOwnLike();
                                        refreshLikes();
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                }

            });
    }

    // 取消点赞帖子
    private void unlikePost() {
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(context);
        params.put("pid", "" + posts.get(0).getPid());
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/unLike", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        JSONObject dataObj = new JSONObject(jObj.getString("data"));
                                        // Mirror of likePost: the flag is cleared, the server's
                                        // count stored and the user's avatar entry removed before
                                        // the like row is redrawn.
                                        posts.get(0).setIs_like(0);
                                        posts.get(0).setLike_num(dataObj.getInt("like_num"));
                                        removeOwnLike();
                                        refreshLikes();
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                }

            });
    }

    /**
     * The delete request is sent only after the user confirms; cancelling does nothing.
     */
    private void showDeleteConfirm() {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener(){
                @Override
                public void onOk() {
                    deletePost();
                }

                @Override
                public void onCancel() {

                }

            });
        confirmDialog.setTitleText("确定要删除此帖子？", 0);
        confirmDialog.show();
    }

    /**
     * On success the caller receives RESULT_OK with the post id under "pid" and the screen closes;
     * failures are silent.
     */
    private void deletePost() {
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(this);
        params.put("pid", "" + postId);
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/delete", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        ToastUtil.show(context, "删除成功！");
                                        Intent rIntent = new Intent();
                                        rIntent.putExtra("pid", postId);
                                        setResult(RESULT_OK, rIntent);
                                        finish();
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                }

            });
    }

    /**
     * The endpoint is chosen from isCollected before the request. The toast text is picked from
     * the old value and the flag is flipped afterwards, so a failed request leaves the flag
     * unchanged; type is always sent as "0".
     */
    private void toggleCollect() {
        HashMap<String, String> params = new HashMap<>();
        params.put("node_id", "" + postId);
        params.put("type","0");
        String url = "";
        if (isCollected) {
            url = "https://www.forum.example/API/index.php?r=collect/delete";
        } else {
            url = "https://www.forum.example/API/index.php?r=collect/create";
        }
        ApiClient client = new ApiClient(context);
        client.postUrl(params, url, new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        if (isCollected){
                                            ToastUtil.show(context, "取消收藏成功");
                                        } else {
                                            ToastUtil.show(context, "收藏成功");
                                        }
                                        isCollected = !isCollected;
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                                scrollView.onRefreshComplete();
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, detail);
                                scrollView.onRefreshComplete();
                            }
                        });
                }

            });
    }


    /**
     * Reads the row chosen by the reply adapter's onDeleted callback. The dialog's first flag is
     * true when the reply was written by someone else; the second is true when the reply is the
     * current user's own or the current user wrote the post.
     */
    private void showReplyOptions() {
        // 获取点击位置的回复信息
        final ForumReply reply = replies.get(selectedReplyIndex);
        if (reply != null) {
            OptionDialog.showReplyMoreDialog(context, reply.getUid() != currentUser.getUid(),
                                             reply.getUid() == currentUser.getUid() || posts.get(0).getUid() == currentUser.getUid(),
                                             new DataCallback() {

                                                 @Override
                                                 public void onData(final Object obj)
                                                 {
                                                     String action = (String)obj;
                                                     // Only "delete", "report" and "reply" are handled;
                                                     // any other action string is ignored.
                                                     if (action.equals("delete"))
                                                         deleteReply(reply.getRid());
                                                     else if (action.equals("report"))
                                                         showReportOptions(postId, reply.getRid());
                                                     else if (action.equals("reply"))
                                                         showReplyPopup(reply.getRid(), reply.getUid(), reply.getAuthor_info().getNickname());
                                                 }

                                             }).show();

        }

    }

    /**
     * The parameters shadow the postId field; onClick passes reply id 0 for the post and
     * showReplyOptions passes the reply's rid.
     */
    private void showReportOptions(final int postId, final int replyId) {
        OptionDialog.showForumReportDialog(context,
                                           new DataCallback() {

                                               @Override
                                               public void onData(final Object obj)
                                               {
                                                   String reason = (String)obj;
                                                   // The reason text picked in the dialog is sent as
                                                   // the report content.
                                                   submitReport(reason, postId, replyId);
                                               }

                                           }).show();
    }

    private void submitReport(String reason, int postId, int replyId) {
        HashMap<String, String> params = new HashMap<>();
        ApiService client = new ApiClient(this);
        params.put("content", reason);
        // A positive reply id reports that reply with node_type 3; 0 or less reports the post with
        // node_type 2.
        if (replyId > 0) {
            params.put("node_id", "" + replyId);
            params.put("node_type", "3");
        }
        else {
            params.put("node_id", "" + postId);
            params.put("node_type", "2");
        }
        // Success and server errors are shown as toasts; network failures are silent.
        client.postUrl(params, "https://www.forum.example/API/index.php?r=report/create", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        ToastUtil.show(context, "举报成功！我们会尽快核实并处理~");
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                }

            });

    }

    /**
     * Only a toast reports success; the post's is_top value is not changed locally, so the
     * more-options dialog shows the old state until the next load.
     */
    private void topPost() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "" + postId);
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.forum.example/API/index.php?r=circle/postTop", new ResultCallback<String>(){

                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        ToastUtil.show(context, "操作成功");
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                                scrollView.onRefreshComplete();
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, detail);
                                scrollView.onRefreshComplete();
                            }
                        });
                }

            });
    }

    /**
     * Like deletePost, success returns RESULT_OK with the post id under "pid" and closes the
     * screen.
     */
    private void demotePost() {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", "" + postId);
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.forum.example/API/index.php?r=forumPost/recDown", new ResultCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        ToastUtil.show(context, "降权成功！");
                                        Intent rIntent = new Intent();
                                        rIntent.putExtra("pid", postId);
                                        setResult(RESULT_OK, rIntent);
                                        finish();
                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                                scrollView.onRefreshComplete();
                            }
                        });
                }

                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(context, detail);
                                scrollView.onRefreshComplete();
                            }
                        });
                }
            });
    }

    // 关注触发动作，已经关注的直接取消，未关注的则一直关注
    private void handleFollowClick() {
        // 判断资料是否完善
        if (Navigator.ensureProfileComplete(context)) { return; }
        // Unfollowing asks for confirmation first; following runs at once.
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
        }
        else {
            toggleFollow();
        }
    }

    // 关注触发動作
    private void toggleFollow() {
        HashMap<String, String> params = new HashMap<>();
        // The followed user is always the post author, read from the loaded post.
        params.put("f_uid", "" + posts.get(0).getUid());
        String url = "";
        if (followState == 1) {
            url = "https://www.forum.example/API/index.php?r=userRelation/followDelete";
        }
        else {
            url = "https://www.forum.example/API/index.php?r=userRelation/follow";
        }
        ApiClient client = new ApiClient(this);
        client.postUrl(params, url, new ResultCallback<String>(){
                @Override
                public void onSuccess(String result) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jObj = new JSONObject(result);
                                    if (jObj.getInt("return_code") == 1000) {
                                        // The state is flipped only after the server confirms,
                                        // then pushed into the post adapter so the header redraws.
                                        if (followState == 1)
                                            followState = 0;
                                        else
                                            followState = 1;
                                        infoAdapter.setFollowState(followState);
                                        infoAdapter.notifyDataSetChanged();

                                    }
                                    else {
                                        ToastUtil.show(context, jObj.getString("return_info"));
                                    }
                                }
                                catch (Exception e) { }
                            }
                        });
                }
                @Override
                public void onFailure(String error, String detail) {
                    runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure the detail text is shown and followState is
                                // left unchanged.
                                ToastUtil.show(context, detail);
                            }
                        });
                }

            });
    }

    /**
     * Checks camera permission first, then storage, and requests only the first one missing.
     * Example: with neither granted, it requests camera with 1004; when granted the result handler
     * calls this again, which requests storage with 1002; after that grant the picker opens.
     */
    private void openImagePicker() {
        if (PermissionUtils.hasCameraPermission(context)) {
            if (PermissionUtils.hasStoragePermission(context)) {
                PhotoPicker.pickImageFixedSize(false, true, true, context, 1);
            }
            else {
                ActivityCompat.requestPermissions(
                    ForumPostInfoActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1002);
            }
        }
        else {
            ActivityCompat.requestPermissions(
                ForumPostInfoActivity.this,
                new String[]{Manifest.permission.CAMERA},
                1004);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1002: 存储权限请求，1004: 相机权限请求
        switch (requestCode) {
            case 1002:
                // A grant re-enters openImagePicker, which checks again and moves to the next
                // missing permission or opens the picker.
                if (PermissionUtils.isGranted(grantResults)) {
                    openImagePicker();
                } else {
                    // A denial only shows a toast; the picker does not open.
                    ToastUtil.show(context, "调用拍照需要授予存储权限");
                }
                break;
            // Request codes other than 1002 and 1004 are ignored.
            case 1004:
                if (PermissionUtils.isGranted(grantResults)) {
                    openImagePicker();
                } else {
                    ToastUtil.show(context, "调用拍照需要授予摄像机权限");
                }
                break;
        }
    }
}
