/*
 * Lists CpDevelop columns with a name, a cover image and a description, reusing recycled rows
 * through a ColumnHolder kept in the view tag. The description line is hidden on every row until
 * expand() sets the expanded flag, and after that it is shown on every row drawn. expand() has no
 * counterpart here that clears the flag. The cover URL goes to Glide as given, with no ImageUrls
 * rewriting.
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
import com.evtavia.mobile.bean.CpDevelop;

import java.util.List;

public class BusinessColumnAdapter extends BaseAdapter {

    public List<CpDevelop> items;

    public LayoutInflater inflater;

    /**
     * Read on each getView call, so a change reaches only rows drawn afterwards; the host must
     * refresh the list before rows already on screen update.
     */
    public boolean expanded = false;

    public Context context;

    public BusinessColumnAdapter(Context context, List<CpDevelop> items) {
        inflater = LayoutInflater.from(context);

        this.items = items;
        this.context = context;
    }

    public void expand() {
        this.expanded = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_business_column, null);

            ColumnHolder holder = new ColumnHolder();

            holder.name = (TextView) view.findViewById(R.id.node_name);
            // The description text goes into the view whose id is tv_ask_num in
            // item_business_column.
            holder.description = (TextView) view.findViewById(R.id.tv_ask_num);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);

            view.setTag(holder);
        }

        ColumnHolder holder = (ColumnHolder) view.getTag();

        holder.name.setText(items.get(i).getName());
        holder.description.setText(items.get(i).getDescription());

        com.bumptech.glide.Glide.with(context).load(items.get(i).getCover_image()).into(holder.cover);

        // Visibility is set on every bind, not only at inflation, because a recycled row may still
        // carry the state from its earlier item.
        if (expanded) {
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.description.setVisibility(View.GONE);
        }

        return view;
    }

    public static class ColumnHolder {
        public TextView name;
        public TextView description;
        public ImageView cover;
    }

}
