/*
 * Works as the RecyclerView counterpart of the picture list: each URL string becomes an
 * item_common_pic row, and Glide loads its image into an ImageScaleTarget. RecyclerView calls
 * onCreateViewHolder when it needs a new row and onBindViewHolder to fill a row for a position. So
 * the image view is looked up once per holder, not once per bind.
 */
package app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.NodeFile;

import app.util.ImageScaleTarget;
import app.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class PicRecyclerAdapter extends RecyclerView.Adapter<PicRecyclerAdapter.PicViewHolder> {

	public Context context;
	public List<String> urls = new ArrayList<>();
	
	public PicRecyclerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}
	
	/**
	 * Builds its own URL list from the files' URLs in order, so it no longer depends on the files
	 * list afterwards.
	 */
	public PicRecyclerAdapter(List<NodeFile> files, Context context) {
		this.context = context;
		this.urls = new ArrayList<>();

		for (int i = 0; i < files.size(); i++) {
			this.urls.add(files.get(i).getFile_url());
		}
	}



    @Override
    public void onBindViewHolder(@NonNull PicViewHolder holder, int position) {
        com.bumptech.glide.Glide.with(context).asBitmap().load(ImageUrls.plainUrl(urls.get(position)))
                .placeholder(R.drawable.ic_launcher)
                .thumbnail(0.5f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(new ImageScaleTarget(holder.image));
    }

    @Override
    public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout parameters from the
        // RecyclerView, while leaving the actual attaching to it.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_common_pic, parent, false);
        return new PicViewHolder(rootView);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    public class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public PicViewHolder(@NonNull View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

}
