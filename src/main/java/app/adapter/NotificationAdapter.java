/*
 * Lists notifications, each with an avatar, a sender name, content, a time, an optional quote and
 * an optional arrow. Type 0 is drawn as a system message with the launcher icon. Other types show
 * the sender's avatar and nickname from from_user_info. Tapping the avatar opens the sender's
 * profile only for type 1. Row views are recycled through a holder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.Notification;
import com.evtavia.mobile.view.CircleImageView;

import app.util.DateUtils2;
import app.util.ImageUrls;
import app.util.Navigator;

import java.util.List;

/**
 * Class: NotificationAdapter 通知列表适配器
 */
public class NotificationAdapter extends BaseAdapter {

    // 上下文
    public Context context = null;

    /**
     * Read by position both while binding and later when an avatar is clicked.
     */
    public List<Notification> notifications = null;

    /**
     * NotificationAdapter 构建
     *
     * @param context
     * @param notifications
     */
    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotificationViewHolder viewHolder;
        // 页面初始化
        if (convertView == null) {
            viewHolder = new NotificationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notification, null);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            viewHolder.quoteLayout = (LinearLayout) convertView.findViewById(R.id.ll_quote);
            viewHolder.quoteView = (TextView) convertView.findViewById(R.id.tv_quote);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) convertView.getTag();
        }

        // The item is read once here for binding; the click handler reads the list again when the
        // tap happens.
        Notification notification = notifications.get(position);


        viewHolder.contentView.setText(notification.getContent());
        // Type 0 uses a fixed icon and name and never reads from_user_info; every other type reads
        // from_user_info for avatar and nickname.
        if (notification.getType() == 0) {
            com.bumptech.glide.Glide.with(context).load(R.drawable.ic_launcher).into(viewHolder.avatarView);
            viewHolder.nicknameView.setText("系统消息");
        } else {
            // The avatar URL goes through ImageUrls.thumbUrl before loading.
            com.bumptech.glide.Glide.with(context).load(ImageUrls.thumbUrl(notification.getFrom_user_info().getAvatar_url())).into(viewHolder.avatarView);
            viewHolder.nicknameView.setText(notification.getFrom_user_info().getNickname());
        }
        // The raw created time is turned into display text by DateUtils2.formatTime.
        viewHolder.timeView.setText(DateUtils2.formatTime(notification.getCreated_time()));
        // A node type of 0 hides the arrow; any other value shows it.
        if (notification.getNode_type() == 0) {
            viewHolder.arrowView.setVisibility(View.GONE);
        } else {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
        }

        // A null quote and an empty quote both hide the quote box.
        if (notification.getQuote() != null && !notification.getQuote().equals("")) {
            viewHolder.quoteLayout.setVisibility(View.VISIBLE);
            viewHolder.quoteView.setText(notification.getQuote());
        } else {
            viewHolder.quoteLayout.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, replacing the one from the view's previous row.
        viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only type 1 opens a profile; taps on any other type do nothing.
                if (notifications.get(position).getType() == 1) {
                    Navigator.openProfile(context, notifications.get(position).getFrom_uid());
                }
            }
        });

        return convertView;
    }

    /**
     * Class: NotificationViewHolder 通知列表视图
     */
    public class NotificationViewHolder {

        // 通知内容
        public TextView contentView;

        // 头像
        public CircleImageView avatarView;

        // 昵称
        public TextView nicknameView;

        //创建时间
        public TextView timeView;

        //回复框
        public LinearLayout quoteLayout;

        //回复内容
        public TextView quoteView;

        // 右箭头
        public ImageView arrowView;
    }
}
