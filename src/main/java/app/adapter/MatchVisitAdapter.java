/*
 * Shows one row per visit record with the visitor's nickname, formatted visit time, an info tag
 * and a cover image. getView inflates item_match_visit and a holder only when no row is offered
 * for reuse. It then refills all four views on every call.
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

import app.util.DateUtils2;
import com.bumptech.glide.Glide;

public class MatchVisitAdapter extends BaseAdapter {
    public Context context;
    public List<CpMatchInfo> matches = null;

    public MatchVisitAdapter(Context ctx, List<CpMatchInfo> data) {
        context = ctx;
        matches = data;
    }

    @Override
    public int getCount() {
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        MatchVisitViewHolder viewHolder;
        View view;
        // A null convertView means there is no row to reuse. Only then are the layout and holder
        // built, and the holder is stored as the view's tag for later calls.
        if (convertView == null) {
            viewHolder = new MatchVisitViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_match_visit, null);
            viewHolder.nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.infoTag = (MatchInfoTag) view.findViewById(R.id.cv_info_tag);
            viewHolder.coverImage = (ImageView) view.findViewById(R.id.iv_cover);

            view.setTag(viewHolder);
        } else {
            viewHolder = (MatchVisitViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.nicknameText.setText(matches.get(i).getNickname());
        viewHolder.timeText.setText(DateUtils2.formatTime(matches.get(i).getVisit_time()));
        // Visibility is set to visible on every bind, so the time always shows in this list.
        viewHolder.timeText.setVisibility(View.VISIBLE);
        // The info tag receives the whole record and draws its own content from it.
        viewHolder.infoTag.setData(matches.get(i));
        // The cover path is appended to a fixed host prefix with no separator added, so it must be
        // a relative path without a leading slash.
        Glide.with(context).load("http://static.app.example/" + matches.get(i).getCover_image()).into(viewHolder.coverImage);
        return view;
    }

    public class MatchVisitViewHolder {
        public MatchInfoTag infoTag;
        public ImageView coverImage;
        public TextView nicknameText;
        public TextView timeText;
    }
}
