/*
 * Lists business groups, each row a title over a nested ExpandableHeightListView of that group's
 * businesses. Every bind builds a new BusinessAdapter for the group's business_list and a click
 * listener that either opens a token web page or starts BusinessDetailActivity with the business's
 * bid.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.Navigator;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.business.BusinessDetailActivity;
import com.evtavia.mobile.bean.CpBusinessType;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.List;

public class BusinessTypeAdapter extends BaseAdapter {

    public List<CpBusinessType> types;
    public LayoutInflater inflater;
    public Context context;

    public BusinessTypeAdapter(Context context, List<CpBusinessType> types) {
        this.inflater = LayoutInflater.from(context);
        this.types = types;
        this.context = context;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup){
        BusinessTypeViewHolder holder;
        View view;
        // New rows are inflated with their views cached in a holder tag; recycled rows reuse that
        // holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_business_type, null);
            holder = new BusinessTypeViewHolder();
            holder.title = (TextView)view.findViewById(R.id.tv_name);
            holder.list = (ExpandableHeightListView)view.findViewById(R.id.list_view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BusinessTypeViewHolder)view.getTag();
        }

        // A new inner adapter is made on each bind because a recycled row may have shown another
        // group's businesses.
        BusinessAdapter adapter = new BusinessAdapter(context, types.get(position).getBusiness_list());
        holder.list.setAdapter(adapter);
        holder.list.setExpanded(true);
        // The click reads types.get(position) when it happens. Entry i is read as a CpBusiness, so
        // the business list must hold CpBusiness objects or the generic cast throws.
        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries of type -1 open the agent recruitment page instead of a business detail
                if (types.get(position).getBusiness_list().get(i).getType() == -1) {
                    Navigator.openTokenWebPage(context, "职场经纪人招募", "http://www.jobsite.example/u.php/Index/cooperate/agent");
                    return;
                }
                // The detail screen receives the business id under the extra key "bid".
                context.startActivity(new Intent(context, BusinessDetailActivity.class)
                        .putExtra("bid", types.get(position).getBusiness_list().get(i).getBid()));
            }
        });
        // A title equal to the empty string hides the header, and visibility is set in both
        // branches because a recycled row may carry GONE from an earlier group. getTitle() must
        // not be null, since equals is called on it.
        if (types.get(position).getTitle().equals("")) {
            holder.title.setVisibility(View.GONE);
        } else {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(types.get(position).getTitle());
        }
        return view;
    }

    public static class BusinessTypeViewHolder {
        public TextView title;
        public ExpandableHeightListView list;
    }
}
