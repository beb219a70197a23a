/*
 * Shows ProductColor options as labels and highlights each option whose name equals selectedName
 * with white text on the main color. All other options use the font color on the common
 * background. setSelectedName only stores the name, so the host must refresh the list before the
 * highlight moves.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ProductColor;

import java.util.List;

public class OptionAdapter extends BaseAdapter {

    public List<ProductColor> items;

    public LayoutInflater inflater;

    public OptionHolder holder;

    /**
     * Starts empty, so no option is highlighted until a name is set. The equals call below is made
     * on this field, so it must not be set to null.
     */
    public String selectedName = "";

    public Context context;

    public OptionAdapter(Context context, List<ProductColor> items) {
        inflater = LayoutInflater.from(context);

        this.items = items;
        this.context = context;
    }

    public void setSelectedName(String item) {
        selectedName = item;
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
            view = inflater.inflate(R.layout.item_product_option, null);
            OptionHolder holder = new OptionHolder();

            holder.label = (TextView) view.findViewById(R.id.tv_option);

            view.setTag(holder);
        }

        OptionHolder holder = (OptionHolder) view.getTag();

        holder.label.setText(items.get(i).getName());

        // Matching is by name, so two options with the same name are both highlighted. Both
        // branches set text and background color so that a recycled row loses an old highlight.
        if (selectedName.equals(items.get(i).getName())) {
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.main));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.font));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.common_bg));
        }

        return view;
    }

    public static class OptionHolder {
        public TextView label;
    }

}
