/*
 * Binds CpTraining courses into rows with a title, cover thumbnail, description, employment
 * summary, applicant count, fee and type label. Rows are inflated once and then reused through a
 * TrainingHolder kept in the view tag. Every bind sets all seven views, so nothing from a recycled
 * row's previous course remains.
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
import com.evtavia.mobile.bean.CpTraining;

import java.util.List;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

/**
 * 培训
 */
public class TrainingAdapter extends BaseAdapter{
    public LayoutInflater inflater;
    /**
     * Held by reference and read on every count and bind, so it must be non-null.
     */
    public List<CpTraining> items;
    public Context context;

    public TrainingAdapter(Context context, List<CpTraining> items) {
        this.inflater  = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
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
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View node = view;
        TrainingHolder holder;
        if (node == null){
            node = inflater.inflate(R.layout.item_training, null);
            holder = new TrainingHolder();
            holder.name = (TextView) node.findViewById(R.id.node_name);
            holder.cover = (ImageView) node.findViewById(R.id.iv_cover);
            holder.type = (TextView) node.findViewById(R.id.tv_type);
            holder.price = (TextView) node.findViewById(R.id.tv_price);
            holder.joinNum = (TextView) node.findViewById(R.id.tv_join_num);
            holder.employ = (TextView) node.findViewById(R.id.tv_employ);
            holder.description = (TextView) node.findViewById(R.id.tv_description);
            node.setTag(holder);
        }else{
            holder = (TrainingHolder) node.getTag();
        }
        holder.name.setText(items.get(i).getTitle());
        Glide.with(context).load(ImageUrls.smallThumbUrl(items.get(i).getCover_image())).into(holder.cover);
        holder.description.setText(items.get(i).getDescription());
        holder.employ.setText(items.get(i).getEmploy_simple());
        // Concatenating with "" yields a String, so an int count is shown as text instead of going
        // to the setText overload that expects a resource id.
        holder.joinNum.setText("" + items.get(i).getApply_num());
        // The fee follows the currency sign, e.g. a fee of 199 is shown as ￥199.
        holder.price.setText("￥" + items.get(i).getTraining_fee());

        // Type 0 shows the type label and any other type hides it; both branches set visibility so
        // a reused row is reset.
        if (items.get(i).getType() == 0){
            holder.type.setVisibility(View.VISIBLE);
        }else{
            holder.type.setVisibility(View.GONE);
        }
        return node;
    }



    public static class TrainingHolder{
        public TextView name;
        public ImageView cover;
        public TextView type;
        public TextView price;
        public TextView joinNum;
        public TextView employ;
        public TextView description;
    }

}
