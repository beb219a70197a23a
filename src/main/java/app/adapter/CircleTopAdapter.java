/*
 * Shows pinned circle entries as single-line rows with one title per item, reusing each row's
 * TextView through a holder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CircleTop;

import java.util.List;

/**
 * 圈子置顶Adapter
 */
public class CircleTopAdapter extends BaseAdapter{
    public LayoutInflater inflater;
    /**
     * Kept by reference, and getCount and getView read it directly, so it must be non-null; edits
     * show after the list binds again.
     */
    public List<CircleTop> items;
    public CircleTopHolder holder;
    public Context context;

    public CircleTopAdapter(Context context, List<CircleTop> items) {
        this.inflater  = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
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
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than the item itself.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View node = view;
        CircleTopHolder holder;
        // First use of this row: inflate it and remember the title view in the holder.
        if (node == null){
            node = inflater.inflate(R.layout.item_circle_top, null);
            holder = new CircleTopHolder();
            holder.name = (TextView) node.findViewById(R.id.node_name);
            node.setTag(holder);
        }else{
            holder = (CircleTopHolder) node.getTag();
        }
        holder.name.setText(items.get(i).getTitle());
        return node;
    }



    public static class CircleTopHolder{
        public TextView name;
    }

}
