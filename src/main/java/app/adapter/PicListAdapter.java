/*
 * Shows one item_common_pic row per URL string. Glide loads each picture as a bitmap into an
 * ImageScaleTarget that wraps the row's image view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeFile;

import app.util.ImageScaleTarget;
import app.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class PicListAdapter extends BaseAdapter {
	
	public Context context;
	/**
	 * This is either the caller's list or a list built from NodeFile entries, and getCount returns
	 * its size.
	 */
	public List<String> urls = new ArrayList<>();
	
	public PicListAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}
	
	/**
	 * The parameter order tells the two constructors apart. This one copies each file's URL, in
	 * order, into a new list, so later changes to files are not seen.
	 */
	public PicListAdapter(List<NodeFile> files, Context context) {
		this.context = context;
		this.urls = new ArrayList<>();

		for (int i = 0; i < files.size(); i++) {
			this.urls.add(files.get(i).getFile_url());
		}
	}
	@Override
	public int getCount() {
		return urls.size();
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		View rootView;
		if (convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.item_common_pic, null);
			holder.image = (ImageView) rootView.findViewById(R.id.iv_image);
			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		// Glide shows the launcher icon until the image arrives, loads a half-size thumbnail
		// first, and caches both source and transformed data on disk.
		com.bumptech.glide.Glide.with(context).asBitmap().load(ImageUrls.plainUrl(urls.get(position)))
				.placeholder(R.drawable.ic_launcher)
				.thumbnail(0.5f)
				.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
				.into(new ImageScaleTarget(holder.image));

		return rootView;
	}
	
	public class ViewHolder {
		public ImageView image;
	}

}
