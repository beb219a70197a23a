/*
 * Shows ZsCircle search results, each row giving a circle's name, its description and a cover
 * image that Glide loads from ImageUrls.smallThumbUrl. A CircleHolder built on first inflation is
 * stored in the row's tag, so recycled rows skip the view lookups. Every bind overwrites all three
 * views, so no data from the row's previous circle remains.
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
import com.evtavia.mobile.bean.ZsCircle;

import java.util.List;

import app.util.ImageUrls;

public class CircleSearchAdapter extends BaseAdapter {
    public List<ZsCircle> circles = null;
    public Context context;

    public CircleSearchAdapter(Context context, List<ZsCircle> circles) {
        this.context = context;
        this.circles = circles;
    }

    @Override
    public int getCount() {
        return this.circles.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell circles apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final CircleHolder holder;
        if (convertView == null) {
            holder = new CircleHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_circle_search, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_cover);

            convertView.setTag(holder);
        } else {
            holder = (CircleHolder) convertView.getTag();
        }

        final ZsCircle circle = this.circles.get(i);
        holder.nameText.setText(circle.getName());
        holder.descriptionText.setText(circle.getDescription());
        // Starting a Glide load into a recycled ImageView replaces any load still pending for that
        // view's previous circle.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(circle.getCover_image())).into(holder.coverImage);


        return convertView;
    }

    public class CircleHolder {
        public TextView nameText;
        public TextView descriptionText;
        public ImageView coverImage;
    }

}
