/*
 * Binds a list of CircleTopic entries to list rows that each show one topic name. getView reuses a
 * recycled row through the holder kept in its tag, but not when that row was highlighted. In that
 * case a new row is inflated, so the highlight never carries over to a different topic. Topics
 * whose tid is 0 go through ToastUtil.highlight, and their holder records that fact.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CircleTopic;

import app.util.ToastUtil;

import java.util.List;

public class CircleTopicMoreAdapter extends BaseAdapter {
    public Context context;
    public List<CircleTopic> topics =null;

    public CircleTopicMoreAdapter(Context context, List<CircleTopic>list){
        this.context=context;
        this.topics =list;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, because the row count is read from
        // it on every call.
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
        CircleTopicMoreHolder holder = null;
        // Inflate when no view is handed back or the handed-back view was highlighted. A reused
        // view already carries its holder in the tag.
        if(convertView==null || ((CircleTopicMoreHolder)convertView.getTag()).highlighted){
            holder = new CircleTopicMoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_circle_topic_more, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (CircleTopicMoreHolder)convertView.getTag();
        }

        holder.nameView.setText(topics.get(position).getTopic_name());
        // Only tid 0 triggers the highlight. Rows without it need no reset, because a highlighted
        // row is never handed back into the reuse branch.
        if(topics.get(position).getTid() == 0){
            ToastUtil.highlight(holder.nameView);
            // The flag is what the inflate check above reads the next time this view is offered
            // for reuse.
            holder.highlighted = true;
        }

        return convertView;
    }

    public class CircleTopicMoreHolder {
        public TextView nameView;
        public boolean highlighted;
    }
}
