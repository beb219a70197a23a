/*
 * Adapts a list of DistrictItem entries to rows that show only the district name. The inflater is
 * created once in the constructor and reused for every row. A new row is inflated only when no
 * recycled view is passed in. In both cases the holder is then read back from the tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.DistrictItem;

import java.util.List;

public class DistrictSelectAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public DistrictSelectHolder holder;

    public List<DistrictItem> districts;


    public DistrictSelectAdapter(Context context, List<DistrictItem> list) {
        inflater = LayoutInflater.from(context);
        this.districts = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select,
                    null);
            DistrictSelectHolder holder = new DistrictSelectHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.node_name);

            convertView.setTag(holder);

        }

        // Reading the tag works on both paths, because a freshly inflated row had its holder
        // stored just above.
        DistrictSelectHolder holder = (DistrictSelectHolder) convertView.getTag();

        holder.nameView.setText(districts.get(position).getName());

        return convertView;
    }

    public static class DistrictSelectHolder {
        public TextView nameView;
    }

}
