/*
 * Displays job service entries as ListView rows with a name, cover image, enrolment count and a
 * type label. Child views are looked up once per inflated row and kept in a JobServViewHolder tag.
 * Each getView call then rebinds the name, cover and count, and shows the type label for any type
 * other than 0.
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
import com.evtavia.mobile.bean.JobServ;

import java.util.List;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

public class JobServAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<JobServ> items;
    private Context context;

    public JobServAdapter(Context context, List<JobServ> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Only a missing convertView triggers inflation and lookups; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_job_serv, null);
            JobServViewHolder viewHolder = new JobServViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.enrollView = (TextView) convertView.findViewById(R.id.tv_enroll);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(viewHolder);
        }

        JobServViewHolder viewHolder = (JobServViewHolder) convertView.getTag();
        viewHolder.nameView.setText(items.get(position).getName());
        // Glide replaces any request still pending on this ImageView, so a recycled row does not
        // end up with the previous entry's cover.
        Glide.with(context).load(ImageUrls.url5v3(items.get(position).getCover_image())).into(viewHolder.coverView);
        // The count is wrapped in fixed prefix and suffix text, so 12 enrolments show as the
        // prefix, then 12, then the suffix.
        viewHolder.enrollView.setText("已报名" + items.get(position).getEnroll() + "人");
        // Type 0 hides the label and every other value shows it. Both states are set because a
        // recycled row keeps whatever visibility it last had.
        if (items.get(position).getType() == 0) {
            viewHolder.typeView.setVisibility(View.GONE);
        } else {
            viewHolder.typeView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * A static holder keeps no reference back to the adapter.
     */
    public static class JobServViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView enrollView;
        TextView typeView;
    }
}
