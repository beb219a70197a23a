/*
 * Lists CpCompany names for a performance ranking with one TextView per row, reusing rows through
 * a holder in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompany;

import java.util.List;

/**
 * 业绩榜
 */
public class RankCompanyAdapter extends BaseAdapter{
    /**
     * Starts null and is set by the constructor. getCount dereferences it, so a null list fails as
     * soon as the list view counts rows.
     */
    public List<CpCompany> items = null;
    public Context context;

    public class RankCompanyHolder{
        public TextView name;
    }

    public RankCompanyAdapter(Context context, List<CpCompany> items){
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
        RankCompanyHolder holder = null;
        View view = convertView;
        // A row is inflated only when no view is offered for reuse; the holder saves the name
        // lookup on later binds.
        if (view == null){
            holder = new RankCompanyHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_rank_company, null);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(holder);
        }else{
            holder = (RankCompanyHolder)view.getTag();
        }
        // Only the company name is read from each entry.
        holder.name.setText(items.get(position).getName());
        return view;
    }
}
