/*
 * Shows CpVlogPic images in an adapter view, each row an item_vlog_pic holding one ImageView that
 * Glide fills from the picture's URL. The holder is kept in the row tag for reuse, and every row
 * reports id 0.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpVlogPic;

import java.util.List;

import app.util.ImageUrls;

public class VlogPicAdapter extends BaseAdapter {
    public List<CpVlogPic> pics = null;
    public Context context;

    public VlogPicAdapter(Context context, List<CpVlogPic> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return this.pics.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final VlogPicHolder holder;
        if (convertView == null) {
            holder = new VlogPicHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_vlog_pic, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(holder);
        } else {
            holder = (VlogPicHolder) convertView.getTag();
        }

        // The URL goes through ImageUrls.plainUrl, not the smallThumbUrl that the other adapters
        // here use.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.plainUrl(pics.get(i).getUrl())).into(holder.coverImage);


        return convertView;
    }

    public class VlogPicHolder {
        public ImageView coverImage;
    }

}
