/*
 * Renders training entries as cards with a title, a cover image and an enrolment count line. The
 * cover is loaded by Glide from a URL that ImageUrls.url5v3 builds from the cover_image field.
 * TrainingCategoryAdapter uses this class for its nested grids. The holder is found once at
 * inflation and recycled through the row's tag.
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

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.util.List;

public class TrainingIndexAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;


    public List<CpTraining> trainings;


    public TrainingIndexAdapter(Context context, List<CpTraining> list) {
        inflater = LayoutInflater.from(context);
        this.trainings = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trainings.size();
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
            convertView = inflater.inflate(R.layout.item_training_index,
                    null);
            TrainingIndexHolder holder = new TrainingIndexHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.coverView = (ImageView)convertView.findViewById(R.id.iv_cover);
            holder.descView = (TextView)convertView.findViewById(R.id.tv_description);
            holder.enrollView = (TextView)convertView.findViewById(R.id.tv_enroll);

            convertView.setTag(holder);

        }

        // This works on both paths, because a freshly inflated row had its holder stored in the
        // tag just above.
        TrainingIndexHolder holder = (TrainingIndexHolder) convertView.getTag();

        holder.titleView.setText(trainings.get(position).getTitle());

        // Loading into the recycled ImageView replaces any cover left over from the training this
        // row showed before.
        Glide.with(context).load(ImageUrls.url5v3(trainings.get(position).getCover_image())).into(holder.coverView);

        // apply_num is joined between a fixed prefix and a fixed suffix. For apply_num 12, the
        // line reads the prefix, then 12, then the suffix.
        holder.enrollView.setText("已有"+trainings.get(position).getApply_num()+"人报名");

        return convertView;
    }

    public static class TrainingIndexHolder {
        public ImageView coverView;
        public TextView titleView;
        public TextView descView;
        public TextView enrollView;
    }

}
