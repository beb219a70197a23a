/*
 * Lists part-time job entries as ListView rows with a title, cover image, salary and an enrolment
 * sentence. getView inflates a row only when no recycled view is given and caches its four child
 * views in a JobPartViewHolder tag. It then rewrites every field from the entry at that position.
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
import com.evtavia.mobile.bean.CpJobPart;

import java.util.List;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

public class JobPartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CpJobPart> items;
    private Context context;

    public JobPartAdapter(Context context, List<CpJobPart> items) {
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // New rows are inflated and their children cached; recycled rows go straight to binding.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_job_part, null);
            JobPartViewHolder viewHolder = new JobPartViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.salaryView = (TextView) convertView.findViewById(R.id.tv_salary);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_description);
            convertView.setTag(viewHolder);
        }

        JobPartViewHolder viewHolder = (JobPartViewHolder) convertView.getTag();
        viewHolder.nameView.setText(items.get(i).getTitle());
        // The cover URL goes through ImageUrls.url5v3, and Glide replaces any earlier request on
        // the same ImageView when the row is recycled.
        Glide.with(context).load(ImageUrls.url5v3(items.get(i).getCover_image())).into(viewHolder.coverView);
        // The enrolment count sits between a fixed prefix and a fixed suffix, so 5 enrolments read
        // as the prefix, then 5, then the suffix.
        viewHolder.descView.setText("已有" + items.get(i).getEnroll_num() + "人报名");
        viewHolder.salaryView.setText(items.get(i).getSalary());
        return convertView;
    }

    /**
     * The holder is a static nested class, so it keeps no reference to the adapter instance.
     */
    public static class JobPartViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView descView;
        TextView salaryView;
    }
}
