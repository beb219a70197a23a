/*
 * Lists coupon products, each row showing the name, a coupon-price line and a platform icon chosen
 * by platform type. Rows reuse a BargainHolder stored as the view tag.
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
import com.evtavia.mobile.bean.ProductBargain;

import java.util.List;

/**
 * 产品优惠券适配器类
 *
 */
public class ProductBargainAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<ProductBargain> items = null;

    public ProductBargainAdapter(Context context, List<ProductBargain> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its holder stored only when no recycled view is given; both
        // paths then read the holder back from the tag.
        if(convertView==null) {
            convertView = inflater.inflate(R.layout.item_product_bargain, null);
            BargainHolder holder = new BargainHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.priceView = (TextView)convertView.findViewById(R.id.tv_price);
            holder.platformView = (ImageView) convertView.findViewById(R.id.iv_platform);
            convertView.setTag(holder);
        }
        BargainHolder holder = (BargainHolder)convertView.getTag();
        holder.nameView.setText(items.get(position).getName());
        // The price line is a fixed prefix, the price as Java string conversion renders it, and a
        // currency suffix.
        holder.priceView.setText("券后价格" + items.get(position).getPrice() + "元");
        // Types 1 and 2 each select their own icon, and every other value, including 0 and unknown
        // codes, falls back to the third. Because of this, a recycled row's icon is always
        // replaced.
        if(items.get(position).getPlatform_type()==1) {
            holder.platformView.setImageResource(R.drawable.icon_platform_tmall);
        } else if(items.get(position).getPlatform_type()==2) {
            holder.platformView.setImageResource(R.drawable.icon_platform_jd);
        } else {
            holder.platformView.setImageResource(R.drawable.icon_platform_taobao);
        }
        return convertView;
    }

    /**
     * The class is static, so holders keep no reference to the adapter.
     */
    public static class BargainHolder {
        public TextView nameView;
        public TextView priceView;
        public ImageView platformView;
    }
}
