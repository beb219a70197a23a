/*
 * Builds the mall home page as a list of categories. Each row holds a title, a "more" area and a
 * nested ExpandGridView of that category's products. Every bind attaches a new ProductAdapter for
 * the category's product_list and installs fresh click listeners. The title and the more area both
 * open the category's product list by cate_id, and a grid tap opens the tapped product's detail
 * page. Rows are recycled through the holder in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallHomeCate;
import com.evtavia.mobile.view.ExpandGridView;

import app.util.Navigator;

import java.util.List;

public class MallHomeCateAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public MallHomeCateHolder holder;

    public List<MallHomeCate> cates;


    public MallHomeCateAdapter(Context context, List<MallHomeCate> list) {
        inflater = LayoutInflater.from(context);
        this.cates = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return cates.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MallHomeCateHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mall_home_cate,
                    null);
            holder = new MallHomeCateHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.cate_name);
            holder.productGrid = (ExpandGridView) convertView.findViewById(R.id.eg_product);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.rl_more);

            convertView.setTag(holder);

        } else {
            holder = (MallHomeCateHolder) convertView.getTag();
        }

        holder.titleView.setText(cates.get(position).getCate_name());

        // A new adapter is created on every bind, so a recycled row shows the products of the
        // category now at this position, not the one it held before.
        ProductAdapter productAdapter = new ProductAdapter(context,cates.get(position).getProduct_list(),3);
        holder.productGrid.setAdapter(productAdapter);

        // Listeners are replaced on every bind and capture the final position, so each one acts on
        // the category currently bound to this row.
        holder.moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMallProductList(context,cates.get(position).getCate_id());
            }
        });

        // Same target as the more area, so tapping the title or the more area opens the same
        // product list.
        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openMallProductList(context,cates.get(position).getCate_id());
            }
        });

        // index is the position in this category's product_list. That product's pid opens its detail page.
        holder.productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                Navigator.openProductDetail(context,cates.get(position).getProduct_list().get(index).getPid());
            }
        });

        return convertView;

    }

    public static class MallHomeCateHolder {
        public TextView titleView;
        public LinearLayout moreLayout;
        public ExpandGridView productGrid;
    }
}
