/*
 * Shows LlmHintItem texts as single-line rows, reusing the dialog selection row layout and its
 * node_name view with a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.LlmHintItem;

import java.util.List;

public class LlmHintAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Used by reference for counting and binding, so it must be non-null when the list view asks
     * for rows.
     */
    public List<LlmHintItem> items;
    public Context context;
    public LlmHintHolder holder;

    public LlmHintAdapter(Context context, List<LlmHintItem> items) {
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View node = view;
        LlmHintHolder holder;
        // A null view means a fresh row, so it is inflated and given a holder; otherwise the
        // holder comes from the tag.
        if (node == null){
            node = inflater.inflate(R.layout.item_dialog_selection, null);
            holder = new LlmHintHolder();
            holder.name = (TextView) node.findViewById(R.id.node_name);
            node.setTag(holder);
        }else{
            holder = (LlmHintHolder) node.getTag();
        }
        // Text comes from getContent, the only field this adapter reads.
        holder.name.setText(items.get(i).getContent());
        return node;
    }



    public static class LlmHintHolder{
        public TextView name;
    }

}
