/*
 * Lists forum topics with a name, a description and a round cover icon. A one-way compact switch
 * hides the detail arrow and limits the description to two lines. Row views are recycled through a
 * holder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumTopic;
import com.evtavia.mobile.view.CircleImageView;

import app.util.ImageUrls;

import java.util.List;

/**
 * Class: ForumTopicAdapter 论坛话题适配器
 */
public class ForumTopicAdapter extends BaseAdapter {

    // 上下文
    public Context context = null;

    // 话题列表
    public List<ForumTopic> topics = null;

    /**
     * Turns on only through setCompact, and no method turns it back off.
     */
    public boolean compact = false;

    /**
     * ForumTopicAdapter 构建
     *
     * @param context
     * @param topics
     */
    public ForumTopicAdapter(Context context, List<ForumTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    // 紧凑模式：隐藏箭头，描述最多两行
    public void setCompact() {
        // Takes effect on rows drawn afterwards, so it is normally set before the list is shown or
        // refreshed.
        compact = true;
    }

    @Override
    public int getCount() {
        return topics.size();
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
        ForumTopicViewHolder viewHolder;
        // 页面初始化
        if (convertView == null) {
            viewHolder = new ForumTopicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_topic, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iconView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ForumTopicViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(topics.get(position).getTopic_name());
        viewHolder.descriptionView.setText(topics.get(position).getTopic_description());
        // The icon URL is passed through ImageUrls.smallThumbUrl before Glide loads it into the
        // round view.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(topics.get(position).getCover_image())).into(viewHolder.iconView);

        // The description is made visible on every bind, whatever its state in the recycled view.
        viewHolder.descriptionView.setVisibility(View.VISIBLE);
        // Nothing here restores the arrow or the max line count. That is consistent only because
        // compact never goes back to false.
        if (compact) {
            viewHolder.arrowView.setVisibility(View.GONE);
            viewHolder.descriptionView.setMaxLines(2);
        }

        return convertView;
    }

    /**
     * Class: ForumTopicViewHolder 论坛话题视图列表
     */
    public class ForumTopicViewHolder {

        // 话题名
        public TextView nameView;

        // 话题头像
        public CircleImageView iconView;

        // 详情箭头
        public ImageView arrowView;

        // 描述
        public TextView descriptionView;
    }
}
