/*
 * Binds forum posts into RecyclerView rows and sends like and unlike requests for them.
 * onBindViewHolder reads the post at a position, stamps that index into the post, and shows or
 * hides each optional block from the post's fields and the adapter's flags. It also wires click
 * listeners that open pages through Navigator. A tap on the like area calls likePost or
 * unlikePost, which post the pid and then, on the UI thread, update is_like and report the result
 * through likeCallback. The flags are changed by the setter methods and affect only rows bound
 * after the change.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.view.CircleImageView;
import com.evtavia.mobile.view.UserAvatarView;
import com.evtavia.mobile.view.image.ForumImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.ActionCallback;
import app.callback.IntTripleCallback;
import app.util.DateUtils2;
import app.util.ImageUrls;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

public class ForumPostAdapter2 extends RecyclerView.Adapter<ForumPostAdapter2.ForumPostViewHolder> {
    public Context context;
    public List<ForumPost> posts = null;
    public int highlightPosition = -1;
    public boolean hideCircleEntry;
    public boolean hideTopicEntry;
    public boolean expanded;
    public ActionCallback listener;
    /**
     * Receives (position, new state 1 for liked or 0 for not, like count from the reply) after a
     * like or unlike succeeds. When it is null, only the post's is_like changes and the count
     * shown in the row is not touched here.
     */
    public IntTripleCallback likeCallback;
    /**
     * When non-empty, it is matched case-insensitively inside the three complaint fields of type 2
     * posts as they are bound.
     */
    public String highlightKeyword;
    public boolean showTime;

    /**
     * The list is kept by reference. getItemCount and binding read it live, and the like handlers
     * write is_like back into its elements.
     */
    public ForumPostAdapter2(Context ctx, List<ForumPost> data, boolean showTime, IntTripleCallback likeCallback) {
        context = ctx;
        this.likeCallback = likeCallback;
        posts = data;
        this.showTime = showTime;
    }

    @Override
    public ForumPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed so
        // the item root's layout params are resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_forum_post, parent, false);
        return new ForumPostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ForumPostViewHolder holder, final int position) {
        final ForumPost post = posts.get(position);
        // The click handler runs later and indexes posts with post.getPosition(), so the index
        // stored here must be the one this post was last bound at.
        post.setPosition(position);

        // Every listener is set again on each bind, so a reused holder's listeners act on the post
        // bound most recently.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openForumPost(context, post.getPid());
            }
        });
        holder.nicknameText.setText(post.getAuthor_info().getNickname());
        holder.timeText.setText(DateUtils2.formatTime(post.getCreated_time()));
        // The time text is formatted either way; showTime only decides whether it is visible.
        if (showTime) {
            holder.timeText.setVisibility(View.VISIBLE);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }
        String text;
        // The circle entry needs circle_topic_type 0, and the square entry below needs type 1, so
        // at most one of the two shows for any post.
        if (!hideCircleEntry && post.getCircle_info() != null && post.getCircle_topic_type() == 0) {
            holder.circleLayout.setVisibility(View.VISIBLE);
            holder.circleNameText.setText(post.getCircle_info().getName());
            Glide.with(context).load(ImageUrls.smallThumbUrl(post.getCircle_info().getCover_image())).into(holder.circleIcon);
            holder.circleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openCircle(context, post.getCircle_info().getCid());
                }
            });
        } else {
            holder.circleLayout.setVisibility(View.GONE);
        }
        // The square entry also needs a positive topic id and non-null topic info. If any of these
        // is missing, the entry is hidden and its earlier listener stays on the gone view.
        if (!hideTopicEntry && post.getTopic_id() > 0 && post.getCircle_topic_type() == 1 && post.getTopic_info() != null) {
            holder.squareNameText.setText(post.getTopic_info().getTopic_name());
            Glide.with(context).load(ImageUrls.smallThumbUrl(post.getTopic_info().getCover_image())).into(holder.squareIcon);
            holder.squareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openCircleTopicPage(context, post.getTopic_id());
                }
            });
            holder.squareLayout.setVisibility(View.VISIBLE);
        } else {
            holder.squareLayout.setVisibility(View.GONE);
        }
        // expanded is switched on only by setListener, and nothing here turns it back off.
        if (expanded) {
            holder.contentText.setMaxLines(100);
        }
        holder.contentText.setText(post.getContent());
        holder.cityText.setText(post.getAuthor_info().getCompany());
        // A null or empty title hides the title view instead of showing a blank line.
        if (post.getTitle() != null && !post.getTitle().equals("")) {
            holder.titleText.setText(post.getTitle());
            holder.titleText.setVisibility(View.VISIBLE);
        } else {
            holder.titleText.setVisibility(View.GONE);
        }
        holder.avatarView.setAvatar(post.getAuthor_info().getAvatar_url(), post.getAuthor_info().getUser_type(), 40);
        holder.actionLayout.setVisibility(View.VISIBLE);
        // The inline topic name is the circle-mode counterpart of the square entry. It needs a
        // positive topic id with circle_topic_type 0.
        if (post.getTopic_id() > 0 && post.getCircle_topic_type() == 0) {
            holder.topicNameWrap.setVisibility(View.VISIBLE);
            holder.topicName.setText(post.getTopic_name());
        } else {
            holder.topicNameWrap.setVisibility(View.GONE);
        }
        holder.followLayout.setVisibility(View.GONE);
        // Counts above zero are shown as numbers and anything else shows a fixed word label. For
        // example, like_num 3 shows "3" while 0 shows the label, and reply_num follows the same
        // rule.
        if (post.getLike_num() > 0) {
            holder.likeNumText.setText(post.getLike_num() + "");
        } else {
            holder.likeNumText.setText("赞");
        }
        if (post.getReply_num() > 0) {
            holder.replyNumText.setText(post.getReply_num() + "");
        } else {
            holder.replyNumText.setText("评论");
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(context, post.getUid());
            }
        });
        // getFile_list must not be null. An empty list hides the image grid, and a list with any
        // entries hands it all to the grid.
        if (post.getFile_list().size() > 0) {
            holder.contentImage.setVisibility(View.VISIBLE);
            holder.contentImage.setData(post.getFile_list());
        } else {
            holder.contentImage.setVisibility(View.GONE);
        }
        // The listener is set even when the topic name is hidden. The tap only navigates when the
        // post has a positive circle id and circle info; otherwise it does nothing.
        holder.topicNameWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post.getCircle_id() > 0 && post.getCircle_info() != null) {
                    Navigator.openCircleTopic(context, post.getCircle_id(), post.getCircle_info().getName(), post.getTopic_id());
                }
            }
        });
        // is_like 0 means not liked. Any other value shows the liked icon, and the next tap sends
        // an unlike.
        if (post.getIs_like() == 0) {
            holder.likeButton.setImageResource(R.drawable.icon_reply_like_un);
        } else {
            holder.likeButton.setImageResource(R.drawable.icon_reply_like);
        }
        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ensureProfileComplete returns true, the tap ends here and no request is
                // sent.
                if (Navigator.ensureProfileComplete(context)) {
                    return;
                }
                // is_like is read at tap time and changes only when a successful reply arrives. So
                // the choice between like and unlike follows the last state the server confirmed.
                if (post.getIs_like() == 0) {
                    likePost(post.getPosition());
                } else {
                    unlikePost(post.getPosition());
                }
            }
        });
        // Relation 1 and 2 pick one of two labels. Any other positive value shows the view with
        // whatever text it already holds, and zero or below hides it.
        if (post.getAuthor_info().getRelation() > 0) {
            holder.relationText.setVisibility(View.VISIBLE);
            if (post.getAuthor_info().getRelation() == 1) {
                holder.relationText.setText("关注的人");
            } else if (post.getAuthor_info().getRelation() == 2) {
                holder.relationText.setText("同事");
            }
        } else {
            holder.relationText.setVisibility(View.GONE);
        }
        // Type 2 posts show the complaint block. Each of its three target rows appears only when
        // its string is non-empty.
        if (post.getType() == 2) {
            holder.complainLayout.setVisibility(View.VISIBLE);
            holder.tagComplainText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(post.getSue_company())) {
                holder.toCompanyLayout.setVisibility(View.VISIBLE);
                holder.companyText.setText(post.getSue_company());
            } else {
                holder.toCompanyLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(post.getSue_douyin())) {
                holder.toNumberLayout.setVisibility(View.VISIBLE);
                holder.numberText.setText(post.getSue_douyin());
            } else {
                holder.toNumberLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(post.getSue_weixin())) {
                holder.toWeixinLayout.setVisibility(View.VISIBLE);
                holder.weixinText.setText(post.getSue_weixin());
            } else {
                holder.toWeixinLayout.setVisibility(View.GONE);
            }
            // Highlighting runs after the three texts are set because highlightMatches reads each
            // view's current text and visibility. Hidden rows are skipped.
            if (!StringUtils.isEmpty(highlightKeyword)) {
                highlightMatches(holder.weixinText, highlightKeyword);
                highlightMatches(holder.numberText, highlightKeyword);
                highlightMatches(holder.companyText, highlightKeyword);
            }
        } else {
            holder.complainLayout.setVisibility(View.GONE);
            holder.tagComplainText.setVisibility(View.GONE);
        }
        // Type 1 posts need a non-null getCompany_info. The block's icon, name and click target
        // all come from it.
        if (post.getType() == 1) {
            holder.companyInfoLayout.setVisibility(View.VISIBLE);
            holder.tagCommentText.setVisibility(View.VISIBLE);
            holder.companyNameText.setText(post.getCompany_info().getName());
            Glide.with(context).load(ImageUrls.smallThumbUrl(post.getCompany_info().getCover_image())).into(holder.companyIcon);
            holder.companyInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openCompanyDetail(context, post.getCompany_info().getCid());
                }
            });
            text = "";
            // The three values are joined as "T年入职  |  J  |  S" for time T, job J and salary S. A
            // null value appears as "null" through string concatenation.
            text = ((text + post.getCompany_time() + "年入职  |  ") + post.getCompany_job() + "  |  ") + post.getCompany_salary();
            holder.companyDesText.setText(text);
        } else {
            holder.companyInfoLayout.setVisibility(View.GONE);
            holder.tagCommentText.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up every subview of item_forum_post once per holder, so binding does no lookups. Each
     * cast must match the view type in the layout, or construction throws ClassCastException.
     */
    public class ForumPostViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;
        public TextView topicName;
        public TextView nicknameText;
        public TextView timeText;
        public TextView contentText;
        public TextView likeNumText;
        public TextView replyNumText;
        public UserAvatarView avatarView;
        public ForumImageView contentImage;
        public ImageView likeButton;
        public RelativeLayout actionLayout;
        public TextView titleText;
        public TextView cityText;
        public LinearLayout likeLayout;
        public RelativeLayout topicNameWrap;
        public RelativeLayout followLayout;

        public TextView followButton;
        public RelativeLayout companyInfoLayout;
        public ImageView companyIcon;
        public TextView companyNameText;
        public LinearLayout complainLayout;
        public TextView companyText;
        public TextView numberText;
        public TextView weixinText;
        public LinearLayout toCompanyLayout;
        public LinearLayout toNumberLayout;
        public LinearLayout toWeixinLayout;
        public TextView companyDesText;
        public LinearLayout matchLayout;
        public LinearLayout userDesLayout;
        public TextView tagCommentText;
        public TextView tagComplainText;
        public TextView matchCityText;
        public TextView matchYearText;
        public CircleImageView circleIcon;
        public TextView circleNameText;
        public RelativeLayout circleLayout;
        public TextView relationText;
        public RelativeLayout squareLayout;
        public TextView squareNameText;
        public ImageView squareIcon;

        public ForumPostViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
            topicName = (TextView) itemView.findViewById(R.id.tv_topic_name);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            likeNumText = (TextView) itemView.findViewById(R.id.tv_like_num);
            replyNumText = (TextView) itemView.findViewById(R.id.tv_reply_num);
            avatarView = (UserAvatarView) itemView.findViewById(R.id.iv_avatar);
            contentImage = (ForumImageView) itemView.findViewById(R.id.view_image);
            likeButton = (ImageView) itemView.findViewById(R.id.btn_like);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.rl_action);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            cityText = (TextView) itemView.findViewById(R.id.tv_city);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.ll_like);
            topicNameWrap = (RelativeLayout) itemView.findViewById(R.id.wrap_topic_name);
            followLayout = (RelativeLayout) itemView.findViewById(R.id.rl_follow);
            followButton = (TextView) itemView.findViewById(R.id.btn_follow);
            companyInfoLayout = (RelativeLayout) itemView.findViewById(R.id.rl_company_info);
            companyIcon = (ImageView) itemView.findViewById(R.id.iv_company);
            companyNameText = (TextView) itemView.findViewById(R.id.tv_company_name);
            complainLayout = (LinearLayout) itemView.findViewById(R.id.ll_complain);
            companyText = (TextView) itemView.findViewById(R.id.tv_company);
            numberText = (TextView) itemView.findViewById(R.id.tv_number);
            weixinText = (TextView) itemView.findViewById(R.id.tv_weixin);
            toCompanyLayout = (LinearLayout) itemView.findViewById(R.id.ll_to_company);
            toNumberLayout = (LinearLayout) itemView.findViewById(R.id.ll_to_number);
            toWeixinLayout = (LinearLayout) itemView.findViewById(R.id.ll_to_weixin);
            companyDesText = (TextView) itemView.findViewById(R.id.tv_company_des);
            matchLayout = (LinearLayout) itemView.findViewById(R.id.ll_match);
            userDesLayout = (LinearLayout) itemView.findViewById(R.id.ll_user_des);
            tagCommentText = (TextView) itemView.findViewById(R.id.tv_tag_comment);
            tagComplainText = (TextView) itemView.findViewById(R.id.tv_tag_complain);
            matchCityText = (TextView) itemView.findViewById(R.id.tv_match_city);
            matchYearText = (TextView) itemView.findViewById(R.id.tv_match_year);
            circleIcon = (CircleImageView) itemView.findViewById(R.id.iv_circle_icon);
            circleNameText = (TextView) itemView.findViewById(R.id.tv_circle_name);
            circleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_circle);
            relationText = (TextView) itemView.findViewById(R.id.tv_relation);
            squareLayout = (RelativeLayout) itemView.findViewById(R.id.rl_square);
            squareNameText = (TextView) itemView.findViewById(R.id.tv_square_name);
            squareIcon = (ImageView) itemView.findViewById(R.id.iv_square_icon);
        }
    }

    /**
     * Sends the pid of posts[position] to the like route. position is the index captured at tap
     * time and is used again when the reply arrives, so the list should not be reordered while a
     * request is pending.
     */
    private void likePost(final int position) {

        HashMap<String, String> params = new HashMap<>();
        ApiService apiClient = new ApiClient(context);
        params.put("pid", posts.get(position).getPid() + "");
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=forumPost/like", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String res) {
                // The reply is handled on the UI thread through the Activity, so context must be
                // an Activity or this cast throws.
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resObj = new JSONObject(res);
                            // 1000 is the only code treated as success. data is read with
                            // getString and parsed again, so it may arrive either as a JSON object
                            // or as JSON text.
                            if (resObj.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(resObj.getString("data"));
                                int likeNum = dataObj.getInt("like_num");
                                posts.get(position).setIs_like(1);
                                if (likeCallback != null) {
                                    likeCallback.onValues(position, 1, likeNum);
                                }
                            } else {
                                // Any other code shows the server's return_info, and the post's
                                // state stays unchanged.
                                ToastUtil.show(context, resObj.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "操作失败");
                        }
                    }
                });
            }

            // A failed request is ignored: no toast appears and no state changes.
            @Override
            public void onFailure(String res, String error) {

            }
        });
    }

    /**
     * Mirrors likePost on the unLike route. On success it sets is_like to 0 and reports the new
     * count with state 0.
     */
    private void unlikePost(final int position) {
        HashMap<String, String> params = new HashMap<>();
        ApiService apiClient = new ApiClient(context);
        params.put("pid", posts.get(position).getPid() + "");
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=forumPost/unLike", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String res) {
                Activity activity = (Activity) context;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject resObj = new JSONObject(res);
                            if (resObj.getInt("return_code") == 1000) {
                                JSONObject dataObj = new JSONObject(resObj.getString("data"));
                                posts.get(position).setIs_like(0);
                                if (likeCallback != null) {
                                    likeCallback.onValues(position, 0, dataObj.getInt("like_num"));
                                }
                            } else {
                                ToastUtil.show(context, resObj.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "操作失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String res, String error) {

            }
        });
    }

    // Every account except uid 120003 hides the circle entry.
    public void restrictCircles() {
        // getCurrentUser must return a user here. The flag is only ever set to true, so once
        // hidden the circle entry stays hidden for this adapter.
        int userId = YMApplication.getInstance().getCurrentUser().getUid();

        if (userId != 120003) {
            hideCircleEntry = true;
        }
    }

    /**
     * A one-way switch. Rows that are already bound keep their square entry until they are bound
     * again.
     */
    public void hideTopics() {
        hideTopicEntry = true;
    }

    public void setHighlightPosition(int position) {
        highlightPosition = position;
    }

    /**
     * Besides storing the callback, this turns on expanded for every row bound afterwards.
     */
    public void setListener(ActionCallback cb) {
        expanded = true;
        listener = cb;
    }

    /**
     * Colors only the first case-insensitive match, found by comparing upper-cased copies. For
     * example, text "Acme Ltd" with keyword "acme" gives start 0 and end 4, so characters 0 to 3
     * are colored. Views that are not visible are left as they are.
     */
    private void highlightMatches(TextView view, String keyword) {
        if (view.getVisibility() == View.VISIBLE) {
            String text = view.getText().toString();
            if (text.toUpperCase().contains(keyword.toUpperCase())) {
                int start = text.toUpperCase().indexOf(keyword.toUpperCase());
                int end = start + keyword.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(view.getText().toString());
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F97644"));
                if (start < 0) {
                    start = 0;
                    end++;
                }
                builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Replaces the view's text with a spanned copy, so calling this again on the same
                // view starts from the plain string.
                view.setText(builder);
            }
        }
    }

    /**
     * Takes effect only for type 2 posts bound after this call; rows already on screen need a
     * rebind.
     */
    public void setHighlightKeyword(String keyword) {
        highlightKeyword = keyword;
    }

}
