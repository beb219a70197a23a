/*
 * Binds AgentFeed items into item_feed rows showing the content text and a created time formatted
 * by DateUtils2. A FeedHolder kept as the row tag lets recycled rows skip the view lookups, so
 * findViewById runs only when a new row is inflated.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateUtils2;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentFeed;

import java.util.List;

/**
 * 经纪人首页的客户业务动态：内容和时间
 */
public class FeedAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference and read on each call, so it must be non-null.
     */
    public List<AgentFeed> feeds = null;

    public class FeedHolder {
        public TextView content;
        public TextView time;
    }

    public FeedAdapter(Context context, List<AgentFeed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedHolder holder = null;
        if (convertView == null) {
            holder = new FeedHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feed, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (FeedHolder) convertView.getTag();
        }
        AgentFeed feed = feeds.get(position);
        // Content is passed straight to setText with no null or empty handling.
        holder.content.setText(feed.getContent());
        holder.time.setText(DateUtils2.formatTime(feed.getCreated_time()));
        return convertView;
    }
}
