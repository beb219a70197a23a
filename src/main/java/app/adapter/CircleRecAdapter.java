/*
 * Binds recommended circle entries into rows that show a name and an icon, reusing rows through a
 * holder kept in the view tag.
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
import com.evtavia.mobile.bean.CircleHomeRec;

import java.util.List;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

/**
 * 圈子社区推荐
 */
public class CircleRecAdapter extends BaseAdapter{
    /**
     * Read by reference on every count and bind, so it must hold a non-null list before the
     * adapter is attached.
     */
    public List<CircleHomeRec> items = null;
    public Context context;

     public class CircleRecHolder{
         public TextView title;
        public ImageView icon;
    }

    public CircleRecAdapter(Context context, List<CircleHomeRec> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleRecHolder holder = null;
        View view = convertView;
        // Inflates the row and caches its two child views on the first bind; recycled views bring
        // their holder in the tag.
        if (view == null){
            holder = new CircleRecHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_circle_home_rec, null);
            holder.title = (TextView) view.findViewById(R.id.tv_name);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            view.setTag(holder);
        }else{
            holder = (CircleRecHolder)view.getTag();
        }
        holder.title.setText(items.get(position).getName());
        // Requests the small thumbnail form of the image path. Glide drops any earlier request on
        // the same ImageView, so a recycled row does not keep loading the previous item's icon.
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(position).getImg())).into(holder.icon);
        return view;
    }
}
