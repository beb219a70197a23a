/*
 * Lists the user's own posted jobs, showing each job's review state with edit, delete, status and
 * refresh buttons. getView first resets the optional views to hidden, then shows the ones that the
 * job's verify and status values call for. Button clicks pass the job's jid, and for the status
 * button also its current status, to the JobActionListener given through setListener, which
 * carries out the actions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateUtils2;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.jober.JoberMyActivity;
import com.evtavia.mobile.bean.JoberJob;

import java.util.List;

public class JoberMyAdapter extends BaseAdapter {

    public List<JoberJob> jobs;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Must be set with setListener before any button is tapped; the click handlers call it without
     * a null check.
     */
    public JoberMyActivity.JobActionListener listener;

    public JoberMyAdapter(Context context, List<JoberJob> jobs) {
        this.inflater = LayoutInflater.from(context);
        this.jobs = jobs;
        this.context = context;
    }

    public void setListener(JoberMyActivity.JobActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup viewGroup){
        JoberMyViewHolder holder;
        View view;
        // New rows inflate the layout and cache all twelve views in the holder tag; recycled rows
        // reuse it.
        if (convertView == null) {
            holder = new JoberMyViewHolder();
            view = inflater.inflate(R.layout.item_jober_my, null);
            holder.intro = (TextView)view.findViewById(R.id.tv_job_intro);
            holder.name = (TextView)view.findViewById(R.id.tv_job_name);
            holder.refreshTime = (TextView) view.findViewById(R.id.tv_refresh_time);
            holder.status = (TextView)view.findViewById(R.id.tv_status);
            holder.failReason = (TextView) view.findViewById(R.id.tv_fail_reason);
            holder.editButton = (TextView) view.findViewById(R.id.btn_edit);
            holder.statusButton = (TextView) view.findViewById(R.id.btn_status);
            holder.refreshButton = (TextView) view.findViewById(R.id.btn_refresh);
            holder.deleteButton = (TextView) view.findViewById(R.id.btn_delete);
            holder.salary = (TextView)view.findViewById(R.id.tv_salary);
            holder.demand = (TextView)view.findViewById(R.id.tv_demand);
            holder.other = (TextView)view.findViewById(R.id.tv_other);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (JoberMyViewHolder)view.getTag();
        }
        JoberJob job = jobs.get(position);
        holder.name.setText(job.getName());
        holder.intro.setText(job.getDescription());
        // The optional views are reset before the branches below, since a recycled row may still
        // show the buttons or fail reason of another job.
        holder.refreshTime.setVisibility(View.GONE);
        holder.statusButton.setVisibility(View.GONE);
        holder.refreshButton.setVisibility(View.GONE);
        holder.failReason.setVisibility(View.GONE);
        holder.refreshTime.setVisibility(View.GONE);
        holder.status.setVisibility(View.VISIBLE);
        holder.salary.setText(job.getSalary());
        holder.demand.setText(job.getDemand());
        holder.other.setText(job.getOther());
        // getOther() must not be null; an empty string hides the notes line.
        if (job.getOther().isEmpty()) {
            holder.other.setVisibility(View.GONE);
        } else {
            holder.other.setVisibility(View.VISIBLE);
        }
        // verify: 2 = rejected, 0 = under review, otherwise approved
        if (job.getVerify() == 2) {
            holder.status.setText("审核失败");
            // Only a rejected job shows the fail reason line, with the server's reason embedded in
            // the message.
            holder.failReason.setVisibility(View.VISIBLE);
            holder.failReason.setText("审核失败：" + job.getFail_reason() + "，请修改改重新提交");
        } else if (job.getVerify() == 0){
            holder.status.setText("审核中");
        } else {
            // Approved jobs get the status and refresh buttons, and status then chooses the
            // labels.
            holder.statusButton.setVisibility(View.VISIBLE);
            holder.refreshButton.setVisibility(View.VISIBLE);
            // Status 0 shows the last refresh date in place of the status label, with a button to
            // pause referrals; any other status shows a paused label and a button to turn
            // referrals back on.
            if (job.getStatus() == 0) {
                holder.status.setVisibility(View.GONE);
                holder.refreshTime.setVisibility(View.VISIBLE);
                holder.refreshTime.setText("刷新日期：" + DateUtils2.format(job.getUpdated_time()));
                holder.statusButton.setText("内推暂停");
            } else {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("已暂停");
                holder.statusButton.setText("内推开启");
            }
        }

        // Handlers are set again on every bind so a recycled row acts on the job at its current
        // position, read from jobs when the click happens.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEditClick(jobs.get(position).getJid());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(jobs.get(position).getJid());
            }
        });
        holder.statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The job's status at click time is passed along with its id.
                listener.onStatusClick(jobs.get(position).getJid(), jobs.get(position).getStatus());
            }
        });
        holder.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefreshClick(jobs.get(position).getJid());
            }
        });

        return view;
    }

    public static class JoberMyViewHolder {
        public TextView intro;
        public TextView name;
        public TextView refreshTime;
        public TextView status;
        public TextView failReason;
        public TextView editButton;
        public TextView statusButton;
        public TextView refreshButton;
        public TextView deleteButton;

        public TextView salary;
        public TextView demand;
        public TextView other;
    }
}
