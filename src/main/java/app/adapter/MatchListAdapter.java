/*
 * Shows each CpMatchInfo as a card with nickname, city, an info tag that is given the whole
 * record, and a cover image loaded through Glide.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.MatchInfoTag;

import java.util.List;

public class MatchListAdapter extends BaseAdapter {

    public Context context;
    public List<CpMatchInfo> matches = null;

    public MatchListAdapter(Context context, List<CpMatchInfo> matches) {
        this.context = context;
        this.matches = matches;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so its size is read fresh at each call.
        return matches.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        MatchViewHolder holder;
        View view;
        // Rows are inflated once and afterwards reuse the holder cached in the view tag.
        if (convertView == null) {
            holder = new MatchViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_match_list, null);
            holder.nickname = (TextView)view.findViewById(R.id.tv_nickname);
            holder.city = (TextView)view.findViewById(R.id.tv_city);
            holder.infoTag = (MatchInfoTag)view.findViewById(R.id.cv_info_tag);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MatchViewHolder)view.getTag();
        }
        holder.nickname.setText(matches.get(position).getNickname());
        holder.city.setText(matches.get(position).getLoc_city_name());
        // The info tag gets the whole match record, not a single field.
        holder.infoTag.setData(matches.get(position));
        ToastUtil.setRatio(context, holder.cover, 1, 1.0);
        // The cover path is appended to a fixed static host, so getCover_image must hold a path
        // relative to that host; Glide cancels any earlier load into the same ImageView, so a
        // recycled row does not end up with the old picture.
        com.bumptech.glide.Glide.with(context).load("http://static.jobsite.example/" + matches.get(position).getCover_image()).into(holder.cover);

        return view;
    }

    public class MatchViewHolder {
        public ImageView cover;
        public TextView nickname;
        public TextView city;
        public MatchInfoTag infoTag;
    }
}
