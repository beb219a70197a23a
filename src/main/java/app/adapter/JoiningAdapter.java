/*
 * Lists project entries as ListView rows showing a name, company, location, initial investment,
 * consultation count, a small cover image and a recommendation badge. Each new row is inflated
 * once, with its child views cached in a JoiningViewHolder tag. Every getView call rewrites all
 * fields from the entry at that position and shows the badge only when is_rec equals 1.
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
import com.evtavia.mobile.bean.CpJoining;

import java.util.List;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

/**
 * 创业项目列表
 */
public class JoiningAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CpJoining> items;
    private Context context;

    public JoiningAdapter(Context context, List<CpJoining> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Inflation and findViewById run only for new rows; recycled rows are rebound through the
        // cached holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_joining, null);
            JoiningViewHolder viewHolder = new JoiningViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.node_name);
            viewHolder.companyView = (TextView) convertView.findViewById(R.id.tv_company);
            viewHolder.locationView = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.investView = (TextView) convertView.findViewById(R.id.tv_invest);
            viewHolder.askNumView = (TextView) convertView.findViewById(R.id.tv_ask_num);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.recView = (TextView) convertView.findViewById(R.id.tv_rec);
            convertView.setTag(viewHolder);
        }

        JoiningViewHolder viewHolder = (JoiningViewHolder) convertView.getTag();
        viewHolder.nameView.setText(items.get(i).getName());
        // Province and city are concatenated with no separator, so province P and city C show as
        // PC.
        viewHolder.locationView.setText(items.get(i).getProvince_name() + items.get(i).getAddress_city());
        // A fixed escaped character is prepended to the initial investment value.
        viewHolder.investView.setText("\uffe5" + items.get(i).getInvest_init());
        viewHolder.companyView.setText(items.get(i).getCompany_name());
        // Appending an empty string turns the count into a String before it reaches setText.
        viewHolder.askNumView.setText(items.get(i).getConsult_num() + "");
        // This list uses ImageUrls.smallThumbUrl for the cover, unlike the url5v3 used by the job
        // lists.
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(i).getCover_image())).into(viewHolder.coverView);
        // Only 1 shows the badge; 0 or any other value hides it. Both states are set because a
        // recycled row keeps its last visibility.
        if (items.get(i).getIs_rec() == 1) {
            viewHolder.recView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the seven child views of one project row.
     */
    class JoiningViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView companyView;
        TextView locationView;
        TextView investView;
        TextView askNumView;
        TextView recView;
    }
}
