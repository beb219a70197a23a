/*
 * Turns a list of JoberJob records into job-seeker rows for a list view, reusing row views through
 * a CircleJoberHolder stored as the view tag. getView looks up each record by position and fills
 * the avatar, nickname, a composed description line and the text fields, then hides the optional
 * "other" line when it is empty. enableCircleName switches on a circle-name prefix for the job
 * title. The flag is read on every bind, so rows already on screen change only when they are bound
 * again.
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
import com.evtavia.mobile.view.UserAvatarView;

import java.util.List;

/**
 * 圈子 - 求职
 */
public class CircleJoberAdapter extends BaseAdapter{
    public LayoutInflater inflater;
    /**
     * Held by reference and not copied, so it must be non-null; edits made by the owner show once
     * the list view binds again.
     */
    public List<JoberJob> items;
    public CircleJoberHolder holder;
    public Context context;
    public boolean showCircleName = false;

    public CircleJoberAdapter(Context context, List<JoberJob> items) {
        this.inflater  = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * One-way switch; nothing in this class turns the prefix off again.
     */
    public void enableCircleName(){
        this.showCircleName =true;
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
        CircleJoberHolder holder;
        // No recycled view here, so the row is inflated and its child views are cached in the
        // holder; later binds then skip findViewById.
        if (node == null){
            holder = new CircleJoberHolder();
            node = inflater.inflate(R.layout.item_circle_jober, null);
            holder.avatar = (UserAvatarView) node.findViewById(R.id.iv_avatar);
            holder.name = (TextView) node.findViewById(R.id.tv_nickname);
            holder.jobName = (TextView) node.findViewById(R.id.tv_job_name);
            holder.desc = (TextView) node.findViewById(R.id.tv_jober_desc);
            holder.service = (TextView) node.findViewById(R.id.tv_service);
            holder.jobInfo = (TextView) node.findViewById(R.id.tv_jober_info);
            holder.salary = (TextView) node.findViewById(R.id.tv_salary);
            holder.demand = (TextView) node.findViewById(R.id.tv_demand);
            holder.other = (TextView) node.findViewById(R.id.tv_other);
            node.setTag(holder);
        }else{
            holder = (CircleJoberHolder) node.getTag();
        }
        JoberJob job = items.get(i);
        holder.avatar.setAvatar(job.getAvatar_url(), 0, 40);
        holder.name.setText(job.getNickname());
        // Built from the wanted job and start time plus a gender word, e.g. job name "X", time "Y"
        // and gender 1 give "X，Y入职，男生". Any gender value other than 1 gets the second word.
        String desc = job.getJober_info().getJob_name() +
                "，" + job.getJober_info().getJob_time() + "入职";
        if (job.getJober_info().getGender() == 1){
            desc += "，男生";
        }else{
            desc += "，女生";
        }
        holder.desc.setText(desc);
        holder.jobInfo.setText(job.getJober_info().getService_intro());
        holder.service.setText(job.getDescription());
        holder.salary.setText(job.getSalary());
        holder.demand.setText(job.getDemand());
        holder.other.setText(job.getOther());
        // Visibility is set in both branches because a recycled view may come from a row where
        // this line was hidden.
        if (job.getOther().isEmpty()){
            holder.other.setVisibility(View.GONE);
        }else{
            holder.other.setVisibility(View.VISIBLE);
        }
        if (showCircleName){
            holder.jobName.setText("【" + job.getCircle_name() + "】" + job.getName());
        }else{
            holder.jobName.setText(job.getName());
        }
        return node;
    }



    public static class CircleJoberHolder{
        public UserAvatarView avatar;
        public TextView name;
        public TextView jobName;
        public TextView desc;
        public TextView service;
        public TextView jobInfo;
        public TextView salary;
        public TextView demand;
        public TextView other;
    }

}
