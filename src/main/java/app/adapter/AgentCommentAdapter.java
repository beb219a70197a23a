/*
 * Feeds a list view with one row per AgentComment, showing its title, comment text and created
 * time formatted by DateUtils2. A row is inflated from item_agent_comment only when the list view
 * has none to recycle, and its three text views are cached in a CommentHolder stored as the row's
 * tag. The list is kept by reference, not copied, so edits to it show once the list view redraws.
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
import com.evtavia.mobile.bean.AgentComment;

import java.util.List;

/**
 * 经纪人首页的主管工作总结：标题、内容和时间
 */
public class AgentCommentAdapter extends BaseAdapter {
    public Context context;
    /**
     * Read directly by getCount, getItem and getView, so it must be non-null before the list view
     * first asks for the count.
     */
    public List<AgentComment> comments = null;

    public class CommentHolder {
        public TextView title;
        public TextView content;
        public TextView time;
    }

    public AgentCommentAdapter(Context context, List<AgentComment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is null only for a brand-new row; the holder set as its tag here is what the
        // else branch casts back, so every inflated row must get one.
        CommentHolder holder = null;
        if (convertView == null) {
            holder = new CommentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_comment, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        // Positions run from 0 to getCount() - 1 and index straight into the list, so the list
        // must not shrink between a refresh and a redraw.
        AgentComment comment = comments.get(position);
        holder.title.setText(comment.getTitle());
        holder.content.setText(comment.getComment());
        holder.time.setText(DateUtils2.formatTime(comment.getCreated_time()));
        return convertView;
    }
}
