/*
 * Lists ZsSelectionItem names as single-line rows for a selection dialog, caching each row's label
 * in a holder set as the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ZsSelectionItem;

import java.util.List;

public class DialogSelectionAdapter extends BaseAdapter{
    public LayoutInflater inflater;
    /**
     * The list given to the constructor, used as is; its size is the row count, so it must not be
     * null.
     */
    public List<ZsSelectionItem> items;
    public Context context;
    public DialogSelectionHolder holder;

    public DialogSelectionAdapter(Context context, List<ZsSelectionItem> items) {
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
        // Ids are positions, so they shift if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View node = view;
        DialogSelectionHolder holder;
        // Only a new row needs inflating and a holder. A recycled row already carries its holder,
        // so the label lookup runs once per view.
        if (node == null){
            node = inflater.inflate(R.layout.item_dialog_selection, null);
            holder = new DialogSelectionHolder();
            holder.label = (TextView) node.findViewById(R.id.node_name);
            node.setTag(holder);
        }else{
            holder = (DialogSelectionHolder) node.getTag();
        }
        holder.label.setText(items.get(i).getName());
        return node;
    }



    public static class DialogSelectionHolder{
        public TextView label;
    }

}
