/*
 * Lists circle topics by name, giving entries with tid 0 a distinct look through
 * ToastUtil.applyTopicStyle.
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

import java.util.List;

import app.util.ToastUtil;

/**
 * 圈子广场 - 话题
 */
public class SquareTopicAdapter extends BaseAdapter{
    public List<CircleTopic> items = null;
    public Context context;

    public class SquareTopicHolder{
        public TextView name;
    }

    public SquareTopicAdapter(Context context, List<CircleTopic> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Two view types let the list view keep recycled rows for tid 0 entries apart from the rest.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // tid 0 maps to type 1 and every other tid maps to type 0; both types use the same layout.
        return items.get(position).getTid() == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SquareTopicHolder holder = null;
        View view = convertView;
        if (view == null){
            holder = new SquareTopicHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_square_topic, null);

            holder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (SquareTopicHolder)view.getTag();
        }
        holder.name.setText(items.get(position).getTopic_name());
        // The style is applied only here and is not reset in the other case. The separate view
        // type means a styled view is reused only for another tid 0 entry.
        if (items.get(position).getTid() == 0){
            ToastUtil.applyTopicStyle(holder.name);
        }
        return view;
    }
}
