/*
 * Binds CpRank items into item_rank rows with a name and a description. The compact flag, given at
 * construction, hides the description on every row; otherwise the description shows only when the
 * rank has a non-empty one. Because rows are recycled, getView sets the description's visibility
 * on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpRank;

import java.util.List;

/**
 * 企业排行榜：首页网格只显示榜单名，企业详情的列表再加上榜单说明
 */
public class RankAdapter extends BaseAdapter {
    public Context context;
    public List<CpRank> ranks = null;
    /**
     * true for the grid cells on the company home pages (name only), false for the list on a
     * company's page (name and description).
     */
    public boolean compact;

    public class RankHolder {
        public TextView name;
        public TextView description;
    }

    public RankAdapter(Context context, List<CpRank> ranks, boolean compact) {
        this.context = context;
        this.ranks = ranks;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return ranks.size();
    }

    @Override
    public Object getItem(int position) {
        return ranks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder holder = null;
        if (convertView == null) {
            holder = new RankHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.description = (TextView) convertView.findViewById(R.id.tv_des);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        CpRank rank = ranks.get(position);
        holder.name.setText(rank.getName());
        String description = rank.getDescription();
        // Cases: compact true hides the description whatever it holds; compact false with null or
        // "" also hides it; compact false with text shows it.
        if (compact || description == null || description.length() == 0) {
            holder.description.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because the recycled row may have been hidden for a compact or
            // empty rank.
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        }
        return convertView;
    }
}
