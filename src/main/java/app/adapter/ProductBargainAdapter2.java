/*
 * Lists products that have bargain offers. Each row shows one ProductBargainItem's product name,
 * price, sold count and thumbnail, plus a nested list of that product's bargains. Every bind
 * builds a fresh ProductBargainAdapter over the item's bargain list and attaches it to the row's
 * ExpandableHeightListView. Tapping a nested entry opens its web page through Navigator, and
 * tapping the product area starts ProductDetailActivity for the product's pid.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.bean.ProductBargainItem;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.price.MemberPriceView;

import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ProductBargainAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, held by reference.
     */
    private List<ProductBargainItem> items = new ArrayList<>();

    public ProductBargainAdapter2(Context context, List<ProductBargainItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        BargainViewHolder holder;
        View rowView = view;
        // Child views are looked up only when a row is inflated, then read back from the row's tag
        // when the row is reused.
        if (rowView == null) {
            holder = new BargainViewHolder();
            rowView = LayoutInflater.from(context).inflate(R.layout.item_mall_barlist, null);
            holder.nameView = rowView.findViewById(R.id.tv_name);
            holder.priceView = rowView.findViewById(R.id.mp_price);
            holder.sellNumView = rowView.findViewById(R.id.tv_sell_num);
            holder.coverView = rowView.findViewById(R.id.iv_product);
            holder.bargainListView = rowView.findViewById(R.id.bargain_listview);
            holder.productView = rowView.findViewById(R.id.rl_product);
            rowView.setTag(holder);
        } else {
            holder = (BargainViewHolder) rowView.getTag();
        }

        holder.nameView.setText(items.get(position).getProduct_info().getName());
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(position).getProduct_info().getCover_image())).into(holder.coverView);
        holder.priceView.bindPrice(items.get(position).getProduct_info().getPrice(), items.get(position).getProduct_info().getPrice_member());

        holder.sellNumView.setText("已售" + items.get(position).getProduct_info().getSell_num());
        // A new nested adapter on every bind keeps a recycled row from showing the previous
        // product's bargains. The nested list and this item's bargain list therefore share
        // indices.
        ProductBargainAdapter adapter = new ProductBargainAdapter(context, items.get(position).getBargain_list());
        holder.bargainListView.setExpanded(true);
        holder.bargainListView.setAdapter(adapter);
        holder.bargainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the same bargain list the nested adapter was built from, so entry i
                // supplies both the page title (its name) and the address (its web_url).
                Navigator.openWebPage(context, items.get(position).getBargain_list().get(i).getName(), items.get(position).getBargain_list().get(i).getWeb_url());
            }
        });
        holder.productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen with an Intent built here, passing the product's pid
                // under the pid extra.
                context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("pid", items.get(position).getProduct_info().getPid()));
            }
        });
        return rowView;
    }

    /**
     * Holds the child views of one product row, including the nested bargain list and the
     * clickable product area.
     */
    public class BargainViewHolder {
        public TextView nameView;
        public TextView sellNumView;
        public ImageView coverView;
        public MemberPriceView priceView;
        public ExpandableHeightListView bargainListView;
        public RelativeLayout productView;
    }
}
