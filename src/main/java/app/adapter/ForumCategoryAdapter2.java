/*
 * Displays CpForumCategory entries as item_forum_category rows with a name and an icon, reusing
 * rows through a ViewHolder stored as the view tag. On every bind, Glide loads the icon from the
 * URL that ImageUrls.smallThumbUrl builds from the category's image value.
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
import com.evtavia.mobile.bean.CpForumCategory;

import app.util.ImageUrls;

import java.util.List;

public class ForumCategoryAdapter2 extends BaseAdapter {

	public Context context;
	public List<CpForumCategory> categories = null;
	public boolean loaded = false;
	
	public ForumCategoryAdapter2(Context context, List<CpForumCategory> categories) {
		this.context = context;
		this.categories = categories;
	}
	
	public void setLoaded() {
		this.loaded = true;
	}

	@Override
	public int getCount() {
		return categories.size();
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
		

		// Child views are found once for each newly inflated row; recycled rows take the holder
		// from their tag.
		if(convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.item_forum_category, null);
			holder.name = (TextView)rootView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) rootView.findViewById(R.id.iv_icon);

			rootView.setTag(holder);			
		} else {
			rootView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}

		holder.name.setText(categories.get(position).getName());
		// Loading into the holder's view replaces any request still pending from the row's
		// previous entry.
		com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(categories.get(position).getImg())).into(holder.icon);

		return rootView;
	}
	
	public class ViewHolder {		
		public TextView name;
		public ImageView icon;
	}

}
