/*
 * Feeds a list with one row per circle, showing its name and a small cover thumbnail. getCount
 * takes its size from the circles list, which is held as given and not copied. getView builds the
 * item_home_circle_follow layout and a holder only when no row is offered for reuse. It then fills
 * both views on every call, loading the thumbnail with Glide.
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
import com.bumptech.glide.Glide;

public class CircleFollowAdapter extends BaseAdapter {
    public Context context;
    public List<ZsCircle> circles = null;

    public CircleFollowAdapter(Context ctx, List<ZsCircle> data) {
        context = ctx;
        circles = data;
    }

    @Override
    public int getCount() {
        return circles.size();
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
        CircleFollowViewHolder viewHolder;
        View view;
        // A null convertView means there is no row to reuse. Only then is the layout inflated and
        // its two views looked up, and the holder is kept as the view's tag so later calls skip
        // findViewById.
        if (convertView == null) {
            viewHolder = new CircleFollowViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_home_circle_follow, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.iv_icon);

            view.setTag(viewHolder);
        } else {
            viewHolder = (CircleFollowViewHolder) convertView.getTag();
            view = convertView;
        }
        // Both fields are set on every call because a reused row still shows the previous circle's
        // name and icon until they are overwritten.
        viewHolder.nameText.setText(circles.get(i).getName());
        Glide.with(context).load(ImageUrls.smallThumbUrl(circles.get(i).getCover_image())).into(viewHolder.iconImage);
        return view;
    }

    public class CircleFollowViewHolder {
        public TextView nameText;
        public ImageView iconImage;
    }
}
