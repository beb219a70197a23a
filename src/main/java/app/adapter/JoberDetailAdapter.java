/*
 * Read-only list that binds each JoberJob to a row showing its name, description, salary, demand
 * and extra notes, and hides the notes line when the notes are empty.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JoberJob;

import java.util.List;

public class JoberDetailAdapter extends BaseAdapter {

    public List<JoberJob> jobs;
    public LayoutInflater inflater;
    public Context context;


    public JoberDetailAdapter(Context context, List<JoberJob> jobs) {
        this.inflater = LayoutInflater.from(context);
        this.jobs = jobs;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list is held by reference, so its current size is read at each call.
        return jobs.size();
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
    public View getView(int position, View convertView, ViewGroup viewGroup){
        JoberDetailViewHolder holder;
        View view;
        // A fresh row is inflated and its five text views cached in the tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            holder = new JoberDetailViewHolder();
            view = inflater.inflate(R.layout.item_jober_detail, null);
            holder.intro = (TextView)view.findViewById(R.id.tv_job_intro);
            holder.name = (TextView)view.findViewById(R.id.tv_job_name);

            holder.salary = (TextView)view.findViewById(R.id.tv_salary);
            holder.demand = (TextView)view.findViewById(R.id.tv_demand);
            holder.other = (TextView)view.findViewById(R.id.tv_other);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (JoberDetailViewHolder)view.getTag();
        }
        // All fields are rebound each time, so no text from a previous position remains in a
        // recycled row.
        JoberJob job = jobs.get(position);
        holder.name.setText(job.getName());
        holder.intro.setText(job.getDescription());
        holder.salary.setText(job.getSalary());
        holder.demand.setText(job.getDemand());
        holder.other.setText(job.getOther());
        // getOther() must not be null here. An empty string hides the line, and visibility is set
        // both ways because a recycled row may have been hidden for an earlier job.
        if (job.getOther().isEmpty()) {
            holder.other.setVisibility(View.GONE);
        } else {
            holder.other.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public static class JoberDetailViewHolder {
        public TextView intro;
        public TextView name;
        public TextView salary;
        public TextView demand;
        public TextView other;
    }
}
