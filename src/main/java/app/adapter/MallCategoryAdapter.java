/*
 * Displays mall categories as rows of a name and an icon. The icon is a drawable resource id taken
 * from each MallCategory, not a downloaded image. Rows reuse the holder saved in the view tag.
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
import com.evtavia.mobile.bean.MallCategory;

import java.util.List;

public class MallCategoryAdapter extends BaseAdapter {
    public Context context;
    public List<MallCategory> categories =null;

    public MallCategoryAdapter(Context context, List<MallCategory>list){
        this.context=context;
        this.categories =list;
    }

    @Override
    public int getCount() {
        return categories.size();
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
        MallCategoryHolder holder = null;
        if(convertView==null){
            holder = new MallCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mallcate_index, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
            holder.iconView =(ImageView)convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }else{
            holder = (MallCategoryHolder)convertView.getTag();
        }

        holder.nameView.setText(categories.get(position).getName());
        // getIcon is used as a resource id, so it must name an existing drawable. The image is set
        // directly on each bind, which overwrites whatever a recycled row showed.
        holder.iconView.setImageResource(categories.get(position).getIcon());

        return convertView;
    }

    public class MallCategoryHolder{
        public ImageView iconView;
        public TextView nameView;
    }
}
