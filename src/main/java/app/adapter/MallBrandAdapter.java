/*
 * Binds MallIndexBrand entries to item_mall_index_brand rows showing title, cover image, member
 * price, sold count and description. Rows are inflated once and reused through a ViewHolder tag.
 * Each bind overwrites every field from the entry at that position.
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
import com.evtavia.mobile.bean.MallIndexBrand;
import com.evtavia.mobile.view.price.MemberPriceView;

import app.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class MallBrandAdapter extends BaseAdapter {

	public Context context;
	/**
	 * The constructor replaces the initial empty list, so getCount and getView read whichever list
	 * the caller passed.
	 */
	public List<MallIndexBrand> brands = new ArrayList<>();
	
	public MallBrandAdapter(Context context, List<MallIndexBrand> brands) {
		this.context = context;
		this.brands = brands;
	}

	@Override
	public int getCount() {
		return brands.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rootView;

		// The five child views are looked up only when a row is first inflated, not on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.item_mall_index_brand, null);
			holder.title       = (TextView) rootView.findViewById(R.id.tv_name);
			holder.price       = (MemberPriceView) rootView.findViewById(R.id.mp_price);
			holder.sellNum     = (TextView) rootView.findViewById(R.id.tv_sell_num);
			holder.image       = (ImageView)rootView.findViewById(R.id.iv_product);
			holder.description = (TextView) rootView.findViewById(R.id.tv_description);

			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder   = (ViewHolder)convertView.getTag();
		}
		holder.title.setText(brands.get(position).getTitle());
		com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(brands.get(position).getCover_image())).into(holder.image);
		// The regular price and the member price go to MemberPriceView together in one call.
		holder.price.bindPrice(brands.get(position).getPrice(), brands.get(position).getPrice_member());
		// The sold text is a fixed prefix followed by the entry's sell_des value as given; no
		// number formatting is applied here.
		holder.sellNum.setText("已售" + brands.get(position).getSell_des());
		holder.description.setText(brands.get(position).getDescription());


		return rootView;
	}

	public class ViewHolder {
		public TextView title;
		public MemberPriceView price;
		public TextView sellNum;
		public ImageView image;
		public TextView description;
	}
}
