/*
 * Binds ForumPost objects to item_forum_post rows and sets the visibility of each optional section
 * on every bind, so a recycled row shows nothing left over from its previous post. Settings made
 * through expandWith, hideCircle, hideTopic, setKeyword and setFollowState apply to every row from
 * the next getView on. A tap on the like area calls sendLike or sendUnlike, which post the pid
 * and, on success, update the post's is_like and pass the new count to the callback given to the
 * constructor. The context must be an Activity, because responses are applied through
 * runOnUiThread.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ForumPostAdapter extends BaseAdapter {

    public List<ForumPost> posts = null;
    public Context context;
    /**
     * Set only by expandWith; when true, every row shows its content up to 100 lines, hides the
     * action bar and may show the follow row.
     */
    public boolean expanded;
    /**
     * Set by hideCircle; when true, no row shows the circle section.
     */
    public boolean circleHidden;
    /**
     * Set by hideTopic; when true, no row shows the topic square section.
     */
    public boolean topicHidden;
    public ActionCallback listener;
    /**
     * Only the value 1 renders the followed label; -1 and every other value render the follow
     * prompt.
     */
    public int followState = -1;
    /**
     * Search text to color in the complaint fields; a blank value means no highlighting.
     */
    public String keyword;
    /**
     * Told of each successful like or unlike; when null, only the post's is_like changes.
     */
    public IntTripleCallback likeListener;
    /**
     * Fixed at construction; false hides the time label on every row.
     */
    public boolean showTime;


    public ForumPostAdapter(Context context, List<ForumPost> posts,boolean showTime,
                            IntTripleCallback likeListener) {
        this.context = context;
        this.likeListener = likeListener;
        this.posts = posts;
        this.showTime =showTime;
    }

    @Override
    public int getCount() {
        return this.posts.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates a row and caches its holder when no view is recycled, then fills text, images,
     * visibility and click listeners from the post at this position. The listeners capture that
     * post, and they are reattached on each bind for every section that is shown, so taps act on
     * the post now in the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForumPostHolder holder;

        if (convertView == null) {
            holder = new ForumPostHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_forum_post, null);
            holder.topicName = (TextView) convertView.findViewById(R.id.tv_topic_name);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.likeNum = (TextView) convertView.findViewById(R.id.tv_like_num);
            holder.replyNum = (TextView) convertView.findViewById(R.id.tv_reply_num);
            holder.avatar = (UserAvatarView) convertView.findViewById(R.id.iv_avatar);
            holder.postImages = (ForumImageView)convertView.findViewById(R.id.view_image);
            holder.likeButton = (ImageView)convertView.findViewById(R.id.btn_like);
            holder.actionBar = (RelativeLayout) convertView.findViewById(R.id.rl_action);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.city = (TextView)convertView.findViewById(R.id.tv_city);
            holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.topicNameWrap = (RelativeLayout)convertView.findViewById(R.id.wrap_topic_name);
            holder.followLayout = (RelativeLayout) convertView.findViewById(R.id.rl_follow);
            holder.followButton = (TextView)convertView.findViewById(R.id.btn_follow);
            holder.companyLayout = (RelativeLayout)convertView.findViewById(R.id.rl_company_info);
            holder.companyIcon = (ImageView)convertView.findViewById(R.id.iv_company);
            holder.companyName = (TextView)convertView.findViewById(R.id.tv_company_name);
            holder.complainLayout = (LinearLayout) convertView.findViewById(R.id.ll_complain);
            holder.sueCompany = (TextView) convertView.findViewById(R.id.tv_company);
            holder.sueNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.sueWeixin = (TextView) convertView.findViewById(R.id.tv_weixin);
            holder.toCompanyLayout = (LinearLayout)convertView.findViewById(R.id.ll_to_company);
            holder.toNumberLayout = (LinearLayout)convertView.findViewById(R.id.ll_to_number);
            holder.toWeixinLayout = (LinearLayout)convertView.findViewById(R.id.ll_to_weixin);
            holder.companyDesc = (TextView)convertView.findViewById(R.id.tv_company_des);
            holder.matchLayout = (LinearLayout)convertView.findViewById(R.id.ll_match);
            holder.userDescLayout = (LinearLayout)convertView.findViewById(R.id.ll_user_des);
            holder.commentTag = (TextView)convertView.findViewById(R.id.tv_tag_comment);
            holder.complainTag = (TextView)convertView.findViewById(R.id.tv_tag_complain);
            holder.matchCity = (TextView) convertView.findViewById(R.id.tv_match_city);
            holder.matchYear = (TextView)convertView.findViewById(R.id.tv_match_year);
            holder.circleIcon =(CircleImageView)convertView.findViewById(R.id.iv_circle_icon);
            holder.circleName = (TextView)convertView.findViewById(R.id.tv_circle_name);
            holder.circleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_circle);
            holder.relation = (TextView)convertView.findViewById(R.id.tv_relation);
            holder.squareLayout = (RelativeLayout)convertView.findViewById(R.id.rl_square);
            holder.squareName = (TextView)convertView.findViewById(R.id.tv_square_name);
            holder.squareIcon =(ImageView)convertView.findViewById(R.id.iv_square_icon);

            convertView.setTag(holder);

        } else {
            holder = (ForumPostHolder) convertView.getTag();
        }

         final ForumPost post = this.posts.get(position);
        // Assumes author_info is present; the nickname, company, avatar and relation are all read
        // from it.
        holder.nickname.setText(post.getAuthor_info().getNickname());
        holder.time.setText(DateUtils2.formatTime(post.getCreated_time()));
        if(showTime){
            // The time text is always set; only its visibility depends on showTime.
            holder.time.setVisibility(View.VISIBLE);
        }else{
            holder.time.setVisibility(View.GONE);
        }
        if(!circleHidden){
            // The circle row needs both circle info and circle_topic_type 0; type 1 posts use the
            // square row below instead.
            if(post.getCircle_info()!=null&&post.getCircle_topic_type()==0){
                holder.circleLayout.setVisibility(View.VISIBLE);
                holder.circleName.setText(post.getCircle_info().getName());
                com.bumptech.glide.Glide.with(this.context).load(ImageUrls.smallThumbUrl(post.getCircle_info().getCover_image())).into(holder.circleIcon);
                holder.circleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the circle by the cid in circle_info, not by the post's circle_id.
                        Navigator.openCircle(context, post.getCircle_info().getCid());
                    }
                });
            }else{
                holder.circleLayout.setVisibility(View.GONE);
            }
        }else{
            holder.circleLayout.setVisibility(View.GONE);
        }
        if(!topicHidden){
            // The square row needs a positive topic_id, circle_topic_type 1 and topic info; for
            // example, topic_id 12 with type 0 shows the inline topic label further down instead.
            if(post.getTopic_id()>0&&post.getCircle_topic_type()==1&&post.getTopic_info()!=null){
                holder.squareName.setText(post.getTopic_info().getTopic_name());
                com.bumptech.glide.Glide.with(this.context).load(ImageUrls.smallThumbUrl(post.getTopic_info().getCover_image())).into(holder.squareIcon);
                holder.squareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens by the post's topic_id alone, while the inline label's listener
                        // passes circle_id, the circle name and topic_id together.
                        Navigator.openCircleTopicPage(context, post.getTopic_id());
                    }
                });
                holder.squareLayout.setVisibility(View.VISIBLE);
            }else {
                holder.squareLayout.setVisibility(View.GONE);
            }
        }else{
            holder.squareLayout.setVisibility(View.GONE);
        }



        // Max lines is only raised here and never lowered, so rows keep the layout's limit unless
        // the adapter is expanded.
        if(this.expanded){
            holder.content.setMaxLines(100);
        }

        holder.content.setText(post.getContent());

        // The author's company fills the view held as city.
        holder.city.setText(post.getAuthor_info().getCompany());


        // A null or empty title hides the title view; anything else, including whitespace, is
        // shown.
        if(post.getTitle()==null||post.getTitle().equals("")){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setText(post.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        }

        holder.avatar.setAvatar(post.getAuthor_info().getAvatar_url(), post.getAuthor_info().getUser_type(), 40);
        // Expanded mode hides the action bar on every row.
        if(this.expanded){
            holder.actionBar.setVisibility(View.GONE);
        }else{
            holder.actionBar.setVisibility(View.VISIBLE);
        }

        // The inline topic label is for circle posts, type 0, with a positive topic_id; it is the
        // counterpart of the square row used for type 1.
        if(post.getTopic_id() > 0&&post.getCircle_topic_type()==0){
            holder.topicNameWrap.setVisibility(View.VISIBLE);
            holder.topicName.setText(post.getTopic_name());
        }else {
            holder.topicNameWrap.setVisibility(View.GONE);
        }

        // Lists hide the follow row. Expanded (a post's own page), it shows the follow state set by
        // setFollowState and hands taps to the listener given to expandWith.
        if(this.expanded && this.listener != null){
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followButton.setText(this.followState == 1 ? "已关注" : "+ 关注");
            holder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction();
                }
            });
        }else{
            holder.followLayout.setVisibility(View.GONE);
        }


        // Counts of 0 or less show the word 赞 instead of a number; for example, like_num 7 shows
        // 7.
        if(post.getLike_num() > 0) {
            holder.likeNum.setText(post.getLike_num() + "");
        } else {
            holder.likeNum.setText("赞");
        }

        // Replies follow the same rule: 0 shows 评论 and 3 shows 3.
        if(post.getReply_num() > 0) {
            holder.replyNum.setText(post.getReply_num() + "");
        } else {
            holder.replyNum.setText("评论");
        }


        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the author's profile by the post's uid rather than by a field of
                // author_info.
                Navigator.openProfile(context, post.getUid());
            }
        });

        // Assumes file_list is non-null; an empty list hides the image view.
        if(post.getFile_list().size()>0){
            holder.postImages.setVisibility(View.VISIBLE);
            holder.postImages.setData(post.getFile_list());
        }else{
            holder.postImages.setVisibility(View.GONE);
        }

        // This listener is attached whether or not the label is visible. It opens the topic only
        // when circle_id is above 0 and circle info is present.
        holder.topicNameWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post.getCircle_id()>0 && post.getCircle_info()!=null){
                    Navigator.openCircleTopic(context, post.getCircle_id(), post.getCircle_info().getName(), post.getTopic_id());
                }
            }
        });

        // Any is_like value other than 0 shows the liked icon.
        if(post.getIs_like()==0){
            holder.likeButton.setImageResource(R.drawable.icon_reply_like_un);

        }else {
            holder.likeButton.setImageResource(R.drawable.icon_reply_like);
        }

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When ensureProfileComplete returns true, the tap stops here and no request is
                // sent.
                if(Navigator.ensureProfileComplete(context)) {
                    return;
                }
                // is_like is read at tap time, so after a successful like the next tap sends an
                // unlike even before the row is redrawn.
                if(post.getIs_like()==0){
                    // The request captures the post at this index, so the response is applied to
                    // that post wherever it sits when it arrives.
                    sendLike(position);
                }else{
                    sendUnlike(position);
                }
            }
        });
        // Relation 1 labels the author as someone followed and 2 as a colleague; a value of 0 or
        // less hides the label.
        if(post.getAuthor_info().getRelation()>0){
            holder.relation.setVisibility(View.VISIBLE);
            if(post.getAuthor_info().getRelation()==1){
                holder.relation.setText("关注的人");
            }else if(post.getAuthor_info().getRelation()==2){
                holder.relation.setText("同事");
            }
        }else{
            holder.relation.setVisibility(View.GONE);
        }


        // Type 2 posts show the complaint block; each of its three fields appears only when
        // TextUtils.isEmpty reports its text as non-empty.
        if(post.getType()==2){
            holder.complainLayout.setVisibility(View.VISIBLE);
            holder.complainTag.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(post.getSue_company())){
                holder.toCompanyLayout.setVisibility(View.VISIBLE);
                holder.sueCompany.setText(post.getSue_company());
            }else{
                holder.toCompanyLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(post.getSue_douyin())){
                holder.toNumberLayout.setVisibility(View.VISIBLE);
                holder.sueNumber.setText(post.getSue_douyin());
            }else {
                holder.toNumberLayout.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(post.getSue_weixin())){
                holder.toWeixinLayout.setVisibility(View.VISIBLE);
                holder.sueWeixin.setText(post.getSue_weixin());
            }else {
                holder.toWeixinLayout.setVisibility(View.GONE);
            }
            // Highlighting runs after the texts are set, because setText replaces any span left
            // from the row's previous post.
            if(!StringUtils.isBlank(this.keyword)) {
                highlightKeyword(holder.sueWeixin, this.keyword);
                highlightKeyword(holder.sueNumber, this.keyword);
                highlightKeyword(holder.sueCompany, this.keyword);
            }

        }else{
            holder.complainLayout.setVisibility(View.GONE);
            holder.complainTag.setVisibility(View.GONE);
        }
        // Type 1 posts show the company block. Types 1 and 2 are checked separately, so any other
        // type hides both blocks.
        if(post.getType()==1){
            holder.companyLayout.setVisibility(View.VISIBLE);
            holder.commentTag.setVisibility(View.VISIBLE);
            // Assumes company_info is present on every type 1 post.
            holder.companyName.setText(post.getCompany_info().getName());
            // The company icon uses the same small-thumbnail URL as the circle and square icons.
            com.bumptech.glide.Glide.with(this.context).load(ImageUrls.smallThumbUrl(post.getCompany_info().getCover_image())).into(holder.companyIcon);
            holder.companyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openCompanyDetail(context, post.getCompany_info().getCid());
                }
            });
            // Joins the join year, job and salary; for example, company_time 2018, job Engineer
            // and salary 8k give 2018年入职  |  Engineer  |  8k.
            holder.companyDesc.setText(post.getCompany_time()+"年入职" +"  |  "+post.getCompany_job()+"  |  "+post.getCompany_salary());

        }else{
            holder.companyLayout.setVisibility(View.GONE);
            holder.commentTag.setVisibility(View.GONE);
        }



        return convertView;
    }

    /**
     * Posts the post's pid to the unlike endpoint and, on a success response, clears is_like on
     * the captured post object, not on whatever now sits at the original position. The context is
     * cast to Activity so the result is applied on the UI thread before the post and the listener
     * are touched.
     */
    private void sendUnlike(final int position) {
        String endpoint = "https://www.forum-app.example/API/index.php?r=forumPost/unLike";
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService apiService = new ApiClient(context);
        final ForumPost post = this.posts.get(position);

        params.put("pid", "" + this.posts.get(position).getPid());

        apiService.postUrl(params, endpoint, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(result);
                            // A return_code of 1000 marks success; any other code shows the
                            // server's return_info as a toast.
                            if(data.getInt("return_code")==1000){
                                // The data field holds JSON as a string, so it is parsed a second
                                // time to read like_num.
                                JSONObject dataJson = new JSONObject(data.getString("data"));
                                post.setIs_like(0);
                                // indexOf matches by equals; a result of -1, after the post has
                                // left the list, skips the listener.
                                int index = posts.indexOf(post);
                                if(likeListener!=null && index >= 0){
                                    // The listener receives the post's current index, the new
                                    // state 0 and the server's like_num.
                                    likeListener.onValues(index, 0, dataJson.getInt("like_num"));
                                }
                            }else {
                                ToastUtil.showToast(context, data.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "操作失败");
                        }
                    }
                });
            }
            @Override
            public void onFailure(String result, String errorCode) {

            }
        });
    }


    /**
     * Switches every row into single-post mode and sets the follow-row tap handler; a null
     * listener still expands the rows but keeps the follow row hidden.
     */
    public void expandWith(ActionCallback listener){
        this.expanded=true;
        this.listener=listener;
    }

    /**
     * Hides the circle row unless the current user's uid is 120003, in which case nothing changes;
     * getUserInfo must return a non-null user here.
     */
    public void hideCircle(){
        if(YMApplication.getInstance().getUserInfo().getUid()!=120003){
            this.circleHidden=true;
        }

    }
    public void hideTopic(){
        this.topicHidden=true;
    }

    /**
     * Cached view references for one row, filled once on inflation and reused for every post later
     * bound to that row.
     */
    public class ForumPostHolder {
        public TextView topicName;
        public TextView nickname;
        public TextView time;
        public TextView content;
        public LinearLayout complainLayout;
        public UserAvatarView avatar;
        public TextView followButton;
        public RelativeLayout topicNameWrap;
        public TextView likeNum;
        public TextView replyNum;
        public ForumImageView postImages;
        public ImageView likeButton;
        public RelativeLayout actionBar;
        public TextView title;
        public TextView city;
        public LinearLayout likeLayout;
        public RelativeLayout followLayout;
        public RelativeLayout companyLayout;
        public ImageView companyIcon;
        public TextView companyName;
        public TextView sueCompany;
        public TextView sueNumber;
        public TextView sueWeixin;
        public TextView companyDesc;
        public LinearLayout matchLayout;
        public LinearLayout userDescLayout;
        public LinearLayout toCompanyLayout;
        public LinearLayout toNumberLayout;
        public LinearLayout toWeixinLayout;
        public TextView matchCity;
        public TextView matchYear;
        public TextView commentTag;
        public TextView complainTag;
        public TextView circleName;
        public CircleImageView circleIcon;
        public RelativeLayout circleLayout;
        public TextView relation;
        public RelativeLayout squareLayout;
        public TextView squareName;
        public ImageView squareIcon;

    }

    /**
     * Mirrors sendUnlike for the like endpoint: on success it sets is_like to 1 on the captured
     * post and passes state 1 and the server's like_num to likeListener.
     */
    private void sendLike(final int position) {
        String endpoint = "https://www.forum-app.example/API/index.php?r=forumPost/like";
        HashMap<String, String> params = new HashMap<String, String>();
        ApiService apiService = new ApiClient(context);
        final ForumPost post = this.posts.get(position);

        params.put("pid", "" + this.posts.get(position).getPid());

        apiService.postUrl(params, endpoint, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject data = new JSONObject(result);
                            if(data.getInt("return_code")==1000){
                                JSONObject dataJson = new JSONObject(data.getString("data"));
                                post.setIs_like(1);
                                int index = posts.indexOf(post);
                                if(likeListener!=null && index >= 0){
                                    likeListener.onValues(index, 1, dataJson.getInt("like_num"));
                                }
                            }else {
                                ToastUtil.showToast(context, data.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(context, "操作失败");
                        }
                    }
                });
            }
            @Override
            public void onFailure(String result, String errorCode) {

            }
        });
    }

    /**
     * Takes effect on the next bind; a null or blank keyword turns highlighting off.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * Takes effect on the next bind of each row; nothing is redrawn here.
     */
    public void setFollowState(int followState) {
        this.followState = followState;
    }

    // Colors the first case-insensitive occurrence of the keyword in a visible text view
    private void highlightKeyword(TextView textView, String keyword) {
        if(textView.getVisibility()!=View.VISIBLE){
            return;
        }
        // Matching runs on upper-cased copies, and the offsets found there are applied to the
        // original text; for example, text abcDef and keyword cd give start 2 and end 4, which
        // colors cD.
        String content = textView.getText().toString().toUpperCase();
        keyword = keyword.toUpperCase();
        if(content.contains(keyword)) {
            int start = content.indexOf(keyword);
            int end = start + keyword.length();
            SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
            // SPAN_INCLUSIVE_INCLUSIVE makes the span also cover text later inserted at either of
            // its edges.
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#F97644"));
            if(start<0){
                start=0;
                end=end+1;
            }
            builder.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(builder);
        }

    }


}
