/*
 * Keeps video thumbnail bitmaps in the order they are added and shows each one in a cell one tenth
 * of Dimens.screenWidth wide. addBitmap appends a bitmap and refreshes the whole list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.util.Dimens;
import android.support.annotation.NonNull;

import com.evtavia.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @File VideoThumbAdapter
 * @doc: 视频缩放图Adapter
 */
public class VideoThumbAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Starts empty and grows only through addBitmap. Nothing here removes entries, so the adapter
     * keeps a reference to every bitmap added.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();
    public LayoutInflater inflater;

    public VideoThumbAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false lets the root's XML layout params
        // apply without attaching the view.
        return new ThumbHolder(inflater.inflate(R.layout.video_thumb_item_layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((ThumbHolder) viewHolder).thumbImage.setImageBitmap(bitmaps.get(i));
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
        // Every addition rebinds all cells, so adding ten bitmaps one at a time triggers ten full
        // refreshes.
        notifyDataSetChanged();
    }

    public final class ThumbHolder extends RecyclerView.ViewHolder {

        public ImageView thumbImage;

        public ThumbHolder(View itemView) {
            super(itemView);
            this.thumbImage = (ImageView) itemView.findViewById(R.id.thumb);
            //根据屏幕宽度设置缩放图的宽度
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbImage.getLayoutParams();
            // Integer division sets the width, so a 1080 screen width gives 108. The cast requires
            // the thumb view to sit inside a LinearLayout in video_thumb_item_layout.
            layoutParams.width = Dimens.screenWidth / 10;
            thumbImage.setLayoutParams(layoutParams);
        }
    }

}
