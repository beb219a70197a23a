/*
 * Shows a list of DistrictItem names, one row each, with a second shop label. That label is
 * visible only for districts marked as shops, and only after setShowShop(true). Rows are recycled
 * through the holder in the view tag. Each bind sets the label's visibility in both directions, so
 * a reused row never keeps the previous district's state.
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

public class CityChooseAdapter extends BaseAdapter {

    public Context context;
    public List<DistrictItem> districts =null;
    /**
     * Starts false, so the shop label stays hidden until setShowShop is called. A change takes
     * effect for rows bound after the call.
     */
    public boolean showShop =false;

    public CityChooseAdapter(Context context, List<DistrictItem>list){
        this.context=context;
        this.districts =list;
    }

    public void setShowShop(boolean showShop){
        this.showShop =showShop;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CityChooseHolder holder = null;
        if(convertView==null){
            holder = new CityChooseHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_city_choose, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
            holder.shopView =(TextView)convertView.findViewById(R.id.tv_shop);
            convertView.setTag(holder);
        }else{
            holder = (CityChooseHolder)convertView.getTag();
        }

        holder.nameView.setText(districts.get(position).getName());
        // Both conditions must hold. Example: is_shop 1 with showShop false still hides the label,
        // and is_shop 0 with showShop true hides it too.
        if(districts.get(position).getIs_shop()==1 && showShop){
            holder.shopView.setVisibility(View.VISIBLE);
        }else{
            holder.shopView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class CityChooseHolder {
        public TextView nameView;
        public TextView shopView;
    }
}
