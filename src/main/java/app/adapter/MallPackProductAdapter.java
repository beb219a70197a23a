/*
 * Builds list rows for products in a pack. Each row shows the weight and title as its name, the
 * original price, the description, a labelled specification and a cover image. The cover image
 * comes from a fixed base address followed by cover_image. Rows reuse a holder stored in the
 * view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallPackProduct;
import com.evtavia.mobile.view.price.PriceView;

import java.util.List;

public class MallPackProductAdapter extends BaseAdapter {
    public Context context;
    /**
     * Must be non-null, because getCount calls size() on it directly.
     */
    public List<MallPackProduct> products = null;

    public MallPackProductAdapter(Context context, List<MallPackProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MallProductHolder holderView = null;
        // A new row inflates item_mall_pack_product and keeps its five views in a holder set as
        // the tag, and a recycled row reads that holder back.
        if (null == convertView) {

            holderView = new MallProductHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_pack_product, null);

            holderView.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holderView.priceView = (PriceView) convertView.findViewById(R.id.pv_price);
            holderView.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
            holderView.recommendText = (TextView) convertView.findViewById(R.id.tv_recommend);
            holderView.specText = (TextView) convertView.findViewById(R.id.tv_spec);
            convertView.setTag(holderView);
        } else {
            holderView = (MallProductHolder) convertView.getTag();
        }
        // The weight is placed in 【】 brackets before the title, so weight 500g and title Tea give
        // 【500g】Tea. Because of string concatenation, a null weight prints as the text null.
        holderView.nameText.setText("【" + products.get(position).getWeight() + "】" + products.get(position).getTitle());
        // Passes price_origin to PriceView together with 0 as the second argument.
        holderView.priceView.setPrice(products.get(position).getPrice_origin(), 0);
        holderView.recommendText.setText(products.get(position).getDescription());
        // The specification follows the fixed label 规格：.
        holderView.specText.setText("规格：" + products.get(position).getSpecification());

        // cover_image is appended to the base as-is, with no separator or encoding added. A value
        // of a/b.jpg therefore loads the base followed directly by a/b.jpg.
        Glide.with(context).load("http://static.example/"+products.get(position).getCover_image()).into(holderView.productImage);

        return convertView;
    }

    public class MallProductHolder {

        public ImageView productImage;
        public TextView nameText;
        public TextView specText;
        public TextView recommendText;
        public PriceView priceView;
    }

}
