/*
 * Renders mall categories as chips and highlights the one whose cid equals selectedCid.
 * setSelectedCid only stores the value, so rows pick up a new selection the next time they are
 * bound. Rows reuse their holder from the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.MallCategory;

import java.util.List;

public class MallProductCategoryAdapter extends BaseAdapter {
    public Context context;
    public List<MallCategory> categories =null;
    /**
     * Starts at 0. Before any call to setSelectedCid, a category with cid 0, if one exists, shows
     * as selected.
     */
    public int selectedCid = 0;


    public MallProductCategoryAdapter(Context context, List<MallCategory>list){
        this.context=context;
        this.categories =list;
    }

    public void setSelectedCid(int cid){
        this.selectedCid = cid;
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
        MallProductCategoryHolder holder = null;
        if(convertView==null){
            holder = new MallProductCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mallcate_prolist, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (MallProductCategoryHolder)convertView.getTag();
        }

        holder.nameView.setText(categories.get(position).getName());

        // Both branches set the text color and the background, so a recycled chip never keeps the
        // selected look. Example: with selectedCid 5, the row with cid 5 gets white text on the
        // main background, and every other row gets grey text on the light grey background.
        if (selectedCid == categories.get(position).getCid()){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.nameView.setBackgroundResource(R.drawable.btn_full_main);
        }else{
            holder.nameView.setTextColor(context.getResources().getColor(R.color.grey));
            holder.nameView.setBackgroundResource(R.drawable.btn_full_grey_light);
        }

        return convertView;
    }

    public class MallProductCategoryHolder{
        public TextView nameView;
    }
}
