/*
 * Feeds a list of UserAddress objects to a list view, one item_address row per address, whose
 * single text view shows the string CategoryData.formatAddress builds from that address. Rows are
 * recycled: the holder made when a row is first inflated is stored in the view's tag and reused on
 * later binds.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserAddress;

import java.util.List;

import app.util.CategoryData;

public class AddressAdapter extends BaseAdapter {
    public Context context;
    public LayoutInflater inflater ;
    public List<UserAddress> addresses;
    public AddressHolder holder;

    public AddressAdapter(Context context, List<UserAddress> addresses) {
        this.inflater = LayoutInflater.from(context);
        this.addresses = addresses;
        this.context = context;
    }
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        // Always null, so the row data can be read only through the addresses list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an address gets a new id whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_address, null);
            AddressHolder newHolder = new AddressHolder();
            newHolder.nodeName = (TextView) convertView.findViewById(R.id.node_name);
            convertView.setTag(newHolder);
        }

        ((AddressHolder)convertView.getTag()).nodeName.setText(CategoryData.formatAddress(this.addresses.get(position)));

        return convertView;
    }

    public static class AddressHolder {
        public TextView nodeName;
    }
}
