/*
 * Lists training categories. Each row holds an optional title and a nested ExpandGridView of that
 * category's trainings, rendered by a new TrainingIndexAdapter. Tapping a grid cell starts
 * TrainingDetailActivity for the tapped training. Rows are recycled through the holder in the view
 * tag. Each bind replaces the grid's adapter and click listener, so both follow the category now
 * at this position.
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

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.training.TrainingDetailActivity;
import com.evtavia.mobile.bean.TrainingCategory;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.List;

public class TrainingCategoryAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;


    public List<TrainingCategory> categories;


    public TrainingCategoryAdapter(Context context, List<TrainingCategory> list) {
        inflater = LayoutInflater.from(context);
        this.categories = list;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_training_cate,
                    null);
            TrainingCategoryHolder holder = new TrainingCategoryHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gridView = (ExpandGridView)convertView.findViewById(R.id.list_view);

            convertView.setTag(holder);

        }

        // This works for new and recycled rows alike, because inflation stored the holder in the
        // tag just above.
        TrainingCategoryHolder holder = (TrainingCategoryHolder) convertView.getTag();

        // Built new on every bind from the category's training_list. That list must be non-null,
        // because TrainingIndexAdapter reads its size.
        TrainingIndexAdapter adapter = new TrainingIndexAdapter(context,categories.get(position).getTraining_list());
        holder.gridView.setAdapter(adapter);
        // index is the position within this category's training list. The detail screen receives that
        // training's tid as "tid".
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                context.startActivity(new Intent(context,TrainingDetailActivity.class)
                        .putExtra("tid",categories.get(position).getTraining_list().get(index).getTid()));
            }
        });

        // An empty title hides the header, and getTitle must be non-null. Visibility is set in
        // both branches, so a recycled row does not keep a previous category's hidden or shown
        // state.
        if(categories.get(position).getTitle().equals("")){
            holder.titleView.setVisibility(View.GONE);
        }else{
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(categories.get(position).getTitle());
        }

        return convertView;
    }

    public static class TrainingCategoryHolder {
        public ExpandGridView gridView;
        public TextView titleView;
    }

}
