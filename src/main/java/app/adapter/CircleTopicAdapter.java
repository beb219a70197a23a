/*
 * Shows circle topics in a list, one row per CircleTopic with its name, description and a small
 * cover thumbnail loaded through Glide. Rows are recycled through a TopicViewHolder kept in each
 * row's tag. getCount follows the size of the list passed to the constructor, which is held by
 * reference.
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
import com.evtavia.mobile.bean.CircleTopic;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.util.List;

public class CircleTopicAdapter extends BaseAdapter {
    private Context context;
    private List<CircleTopic> topics = null;

    public CircleTopicAdapter(Context context, List<CircleTopic> topics) {
        this.context = context;
        this.topics = topics;
    }

    public int getCount() {
        return topics.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the three child views of an inflated row, so rebinding does not look them up again.
     */
    public class TopicViewHolder {
        public TextView nameView;
        public ImageView iconView;
        public TextView descriptionView;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        View rowView;
        // With no recycled view, a new row is inflated and its holder tagged. Otherwise the
        // recycled row and its tag are reused, and only the bound data below changes.
        if (convertView == null) {
            holder = new TopicViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_circle_topic_choose, null);
            holder.nameView = (TextView) rowView.findViewById(R.id.tv_name);
            holder.iconView = (ImageView) rowView.findViewById(R.id.iv_icon);
            holder.descriptionView = (TextView) rowView.findViewById(R.id.tv_description);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (TopicViewHolder) rowView.getTag();
        }

        holder.nameView.setText(topics.get(position).getTopic_name());
        holder.descriptionView.setText(topics.get(position).getDescription());
        Glide.with(context).load(ImageUrls.smallThumbUrl(topics.get(position).getCover_image())).into(holder.iconView);
        return rowView;
    }

}
