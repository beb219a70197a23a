/*
 * Renders checkout rows for ProductInfo items: name, optional selected option, price, quantity and
 * a Glide-loaded thumbnail. The member price is shown when the current user's role type is 1 or
 * enableMemberPrice() has been called, and the product's member price is above zero; otherwise the
 * regular price is shown. Row views are recycled through a CheckoutHolder kept in each view's tag.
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
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ProductInfo;
import com.evtavia.mobile.view.price.PriceView;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 结算适配器类
 *
 */
public class CheckoutAdapter extends BaseAdapter {

    public Context context;
    public List<ProductInfo> products = new ArrayList<>();
    /**
     * Once enableMemberPrice sets this, nothing in the class clears it; getView reads it on each
     * bind, so rows already on screen change only after a refresh such as notifyDataSetChanged.
     */
    public boolean memberPriceEnabled = false;

    public CheckoutAdapter(Context context, List<ProductInfo> products) {
        this.context = context;
        this.products = products;
    }

    public void enableMemberPrice() {
        memberPriceEnabled = true;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckoutHolder holder = null;
        if(convertView==null) {
            holder = new CheckoutHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_checkout, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.priceView = (PriceView)convertView.findViewById(R.id.tv_price);
            holder.countView = (TextView)convertView.findViewById(R.id.tv_count);
            holder.imageView = (ImageView)convertView.findViewById(R.id.iv_product);
            holder.optionView = (TextView)convertView.findViewById(R.id.tv_option);
            convertView.setTag(holder);
        } else {
            holder = (CheckoutHolder)convertView.getTag();
        }
        holder.nameView.setText(products.get(position).getName());
        // The option line is shown only for a non-null, non-empty selection. Otherwise it is set
        // to GONE so it takes no space; VISIBLE is set explicitly because a recycled row may have
        // been hidden.
        if(products.get(position).getOptionSelect()!=null && !products.get(position).getOptionSelect().equals("")) {
            holder.optionView.setVisibility(View.VISIBLE);
            holder.optionView.setText(products.get(position).getOptionSelect());
        } else {
            holder.optionView.setVisibility(View.GONE);
        }
        //只有会员才能设置
        if((YMApplication.getInstance().getUserInfo().getCustomer_role_type()==1||memberPriceEnabled)&&products.get(position).getPrice_member()>0d) {
            // Reached only when the user qualifies and the member price is above 0. For example, a
            // role type of 2 with member pricing enabled and a member price of 0.0 goes to the
            // else branch and shows getPrice().
            holder.priceView.setPrice(products.get(position).getPrice_member(), R.color.font);
        } else {
            holder.priceView.setPrice(products.get(position).getPrice(), R.color.font);
        }
        // The quantity is shown as "x" followed by the count, so a count of 3 displays "x3".
        holder.countView.setText("x" + products.get(position).getCount());
        // Glide loads the small-thumbnail URL built from the cover image, and the new request
        // replaces whatever a recycled row showed before.
        Glide.with(context).load(ImageUrls.smallThumbUrl(products.get(position).getCover_image())).into(holder.imageView);
        return convertView;
    }

    public class CheckoutHolder {
        public TextView nameView;
        public PriceView priceView;
        public TextView countView;
        public ImageView imageView;
        public TextView optionView;
    }
}
