/*
 * Binds CpMatchInfo entries into rows with a nickname, a short info tag and a cover image, keeping
 * each row's views in a holder stored as the view tag. On each bind the tag view gets the whole
 * entry through setDataShort. The cover is first prepared by ToastUtil.loadRatioImage and then
 * loaded with Glide from a path joined to a fixed base address.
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
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.MatchInfoTag;

import java.util.List;

import app.util.ToastUtil;
import com.bumptech.glide.Glide;

public class MatchWelcomeAdapter extends BaseAdapter{
    public List<CpMatchInfo> items = null;
    public Context context;

    /**
     * Inner class that caches the three child views found once per inflated row.
     */
    public class MatchWelcomeHolder{
        public TextView nickname;
        public MatchInfoTag matchTag;
        public ImageView cover;
    }

    public MatchWelcomeAdapter(Context context, List<CpMatchInfo> items){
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
        MatchWelcomeHolder holder = null;
        View view = convertView;
        // Child views are inflated and looked up only when the list has no view to recycle.
        if (view == null){
            holder = new MatchWelcomeHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_match_welcome, null);

            holder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
            holder.matchTag = (MatchInfoTag) view.findViewById(R.id.cv_info_tag);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);

            view.setTag(holder);
        }else{
            holder = (MatchWelcomeHolder)view.getTag();
        }

        holder.nickname.setText(items.get(position).getNickname());
        // The tag view receives the whole entry rather than single fields.
        holder.matchTag.setDataShort(items.get(position));
        // Runs before the Glide chain on every bind, so the cover is prepared before the request for
        // this row is made.
        ToastUtil.loadRatioImage(context, holder.cover, 2, 1.0);
        // The cover field holds only a path, which is appended to the base address to form the
        // URL. Glide replaces any earlier load on this recycled ImageView.
        Glide.with(context)
                .load("http://static.example/" + items.get(position).getCover_image())
                .into(holder.cover);
        return view;
    }
}
