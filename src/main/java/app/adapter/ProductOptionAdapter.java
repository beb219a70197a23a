/*
 * Shows a product's purchasable options as single text cells, each with a computed per-period
 * price, and highlights the option whose name matches selectedName. The caller changes the
 * highlight through setSelectedName, which only stores the name; rows pick it up on their next
 * getView, for example after notifyDataSetChanged. Unselected options with no stock get a separate
 * background colour. The displayed price depends on the current user's customer role type, which
 * is read from the application instance on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ProductOption;

import java.util.List;

public class ProductOptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ProductOption> options;
    private ProductOptionViewHolder holder;
    private Context context;
    /**
     * The value is matched against option names with equals, so two options sharing a name are
     * both highlighted. It must stay non-null because getView calls equals on it.
     */
    private String selectedName = "";

    public ProductOptionAdapter(Context context, List<ProductOption> options) {
        this.inflater = LayoutInflater.from(context);
        this.options = options;
        this.context = context;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return options.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_product_option, null);
            ProductOptionViewHolder viewHolder = new ProductOptionViewHolder();
            viewHolder.optionView = (TextView) convertView.findViewById(R.id.tv_option);
            convertView.setTag(viewHolder);
        }
        ProductOptionViewHolder viewHolder = (ProductOptionViewHolder) convertView.getTag();
        // A period count of 0 shows just the name, which also keeps the divisions below from
        // dividing by zero.
        if (options.get(position).getPeriod_num() == 0) {
            viewHolder.optionView.setText(options.get(position).getName());
        } else {
            // The cast applies to the price before the division, and integer division drops the
            // remainder: a price of 1000 over 3 periods shows 333.
            int price = (int) options.get(position).getPrice() / options.get(position).getPeriod_num();
            // Role type 1 replaces the figure with the member price, divided the same way.
            if (YMApplication.getInstance().getUserInfo().getCustomer_role_type() == 1) {
                price = (int) options.get(position).getPrice_member() / options.get(position).getPeriod_num();
            }
            viewHolder.optionView.setText(options.get(position).getName() + "(" + price + "元)");
        }

        // The selected colours take precedence over the stock check, so a selected option with
        // zero stock still shows the highlight.
        if (selectedName.equals(options.get(position).getName())) {
            viewHolder.optionView.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.optionView.setBackgroundColor(context.getResources().getColor(R.color.main));
        } else {
            viewHolder.optionView.setTextColor(context.getResources().getColor(R.color.font));
            // Zero stock only changes the background colour; the option stays in the list and can
            // still be drawn as selected.
            if (options.get(position).getStock() == 0) {
                viewHolder.optionView.setBackgroundColor(context.getResources().getColor(R.color.bg_product_option_disable));
            } else {
                viewHolder.optionView.setBackgroundColor(context.getResources().getColor(R.color.bg_product_option));
            }
        }

        return convertView;
    }


    /**
     * Holds the single TextView of an option cell.
     */
    public static class ProductOptionViewHolder {
        TextView optionView;
    }
}
