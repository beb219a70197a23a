/*
 * Lists MallPack bundles with a name, a composed description, a price and a cover image. A
 * LayoutInflater is obtained once in the constructor and reused for every new row. Rows are
 * recycled through a static ViewHolder held in the view tag.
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
import com.evtavia.mobile.bean.MallPack;
import com.evtavia.mobile.view.price.PriceView;

import app.common.PriceFormatter;
import app.util.ImageUrls;

import java.util.List;

public class MallPackAdapter extends BaseAdapter {
	
	public Context context;
	public LayoutInflater inflater;
	public List<MallPack> packs;
	
	public MallPackAdapter(Context context, List<MallPack> packs) {
		this.inflater = LayoutInflater.from(context);
		this.packs = packs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return packs.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Here the id is the position itself, so ids follow list order rather than pack identity.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView is reused directly and returned at the end; only a null one
		// triggers inflation.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_mall_pack, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.description = (TextView) convertView.findViewById(R.id.tv_description);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_product);
			holder.price = (PriceView) convertView.findViewById(R.id.mp_price);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(packs.get(position).getName());
		// The description joins fixed text with the pack's product count and its original price as
		// formatted by PriceFormatter.formatPrice.
		holder.description.setText(
				"包含"
						+ packs.get(position).getProduct_num()
						+ "件商品，"
						+ "原价" +
						PriceFormatter.formatPrice(packs.get(position).getPrice_origin())
						+ "元");
		// The current price goes to PriceView with a second argument fixed at 0.
		holder.price.setPriceWithColor(packs.get(position).getPrice(), 0);
		// The cover image is loaded from the URL that ImageUrls.plainUrl builds.
		com.bumptech.glide.Glide.with(this.context).load(ImageUrls.plainUrl(this.packs.get(position).getCover_image())).into(holder.image);
		
		return convertView;
	}

	public static class ViewHolder {
		public TextView name;
		public TextView description;
		public ImageView image;
		public PriceView price;
	}
	
}
