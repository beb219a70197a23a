/*
 * Presents a product's specification list as rows of name and value. getView inflates a row only
 * when no recycled view is supplied and keeps the two TextViews in a ProductSpecViewHolder tag. It
 * then rewrites both texts for the row's position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ProductSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品参数规格
 */
public class ProductSpecAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with its argument, so getCount and getView read the
     * caller's list.
     */
    private List<ProductSpec> specs = new ArrayList<>();
    private Context context;

    public ProductSpecAdapter(Context context, List<ProductSpec> specs) {
        this.context = context;
        this.specs = specs;
    }

    @Override
    public int getCount() {
        return specs.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ProductSpecViewHolder holder;
        // New rows are inflated and cached; recycled rows reuse their holder. In both cases the
        // texts below are overwritten, so no value from a previous spec is left behind.
        if (convertView == null) {
            holder = new ProductSpecViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_spec, null);

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
        } else {
            holder = (ProductSpecViewHolder) convertView.getTag();
        }

        // The name and value come from the same spec at this position, so each row pairs them one
        // to one.
        holder.nameView.setText(specs.get(position).getSpec_name());
        holder.valueView.setText(specs.get(position).getSpec_value());

        return convertView;

    }

    class ProductSpecViewHolder {
        TextView nameView;
        TextView valueView;
    }
}
