/*
 * Binds ProductInfo entries to item_mallrec_index rows showing name, member price and cover image,
 * reusing rows through a ViewHolder in the view tag. On every bind, the image view is passed to
 * ToastUtil.setImageSize with imageSize before the cover image is loaded.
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

import app.util.ToastUtil;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	public Context context;
	public List<ProductInfo> products = null;
	/**
	 * The default of 2 is always replaced by the constructor's imageSize argument.
	 */
	public int imageSize = 2;

	public ProductAdapter(Context context, List<ProductInfo> products, int imageSize) {
		this.context = context;
		this.products = products;
		this.imageSize = imageSize;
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		View rootView;
		if (convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.item_mallrec_index, null);
			holder.name = (TextView)rootView.findViewById(R.id.tv_name);
			holder.image = (ImageView)rootView.findViewById(R.id.iv_product);
			holder.price = (MemberPriceView) rootView.findViewById(R.id.mp_price);

			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		// This also runs on reused rows, so every row gets the same imageSize treatment whatever
		// it showed before.
		ToastUtil.setImageSize(context, holder.image, imageSize, 1.0);
		holder.name.setText(products.get(position).getName());
        holder.price.bindPrice(products.get(position).getPrice(), products.get(position).getPrice_member());
		// The cover image value is appended to a fixed base address instead of going through
		// ImageUrls, so it must be a path relative to that address.
		com.bumptech.glide.Glide.with(context).load("http://static.mall.example/" + products.get(position).getCover_image()).into(holder.image);

		return rootView;
	}

    public class ViewHolder {
		public ImageView image;
		public TextView name;
		public MemberPriceView price;
	}
}
