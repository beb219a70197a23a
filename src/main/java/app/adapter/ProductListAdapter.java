/*
 * Lists ProductInfo items in item_mall_prolist rows, each showing the name, a thumbnail, the
 * regular and member price, the units sold and a brand tag. Each bind reads the product at the row
 * position from the list passed in, which the adapter holds by reference, so changes the caller
 * makes to that list show on the next redraw. Holders are cached in the row tag, so recycled rows
 * skip the view lookups.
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
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.price.MemberPriceView;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageUrls;

public class ProductListAdapter extends BaseAdapter {
    public List<ProductInfo> products = new ArrayList<ProductInfo>();
    public Context context;

    public ProductListAdapter(Context context, List<ProductInfo> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell products apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ProductHolder holder;
        if (convertView == null) {
            holder = new ProductHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_mall_prolist, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceView = (MemberPriceView) convertView.findViewById(R.id.mp_price);
            holder.sellNum =(TextView)convertView.findViewById(R.id.tv_sell_num);
            holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.brand = (TextView) convertView.findViewById(R.id.tv_brand);
            convertView.setTag(holder);
        } else {
            holder = (ProductHolder) convertView.getTag();
        }
        holder.nameText.setText(products.get(i).getName());
        com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(products.get(i).getCover_image())).into(holder.productImage);
        // The regular price and the member price go to MemberPriceView.bindPrice in that order.
        holder.priceView.bindPrice(products.get(i).getPrice(), products.get(i).getPrice_member());
        // The sold label puts 已售 before the count; for example, a sell_num of 25 gives 已售25.
        holder.sellNum.setText("已售"+products.get(i).getSell_num());
        // Only brand_id 1 shows the brand tag, and any other id, such as 0 or 2, hides it. The
        // visibility is set on every bind, so a recycled row does not keep the tag from its
        // previous product.
        if(this.products.get(i).getBrand_id()==1){
            holder.brand.setVisibility(View.VISIBLE);
        }else{
            holder.brand.setVisibility(View.GONE);
        }


        return convertView;
    }

    public class ProductHolder {
        public TextView nameText;
        public TextView sellNum;
        public TextView brand;
        public MemberPriceView priceView;
        public ImageView productImage;
    }
}
