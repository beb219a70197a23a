/*
 * Renders job postings as ListView rows with a title, salary, location, enrolment count, a mode
 * label and a flow of tag chips. getView caches child views in a JobViewHolder when a row is first
 * inflated. On every call it rewrites the text, toggles the mode label and installs a new tag
 * adapter built from the comma-separated specials string. Each tag is a TextView inflated from its
 * own layout inside the row's TagFlowLayout.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobInfo;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 招聘信息列表
 */
public class JobListAdapter extends BaseAdapter {
    private List<CpJobInfo> jobs = null;
    private Context context;

    public JobListAdapter(Context context, List<CpJobInfo> jobs) {
        this.context = context;
        this.jobs = jobs;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        JobViewHolder holder = null;

        // New rows are inflated through the context's LayoutInflater, and their lookups are stored
        // in the holder kept as the view tag.
        if (convertView == null) {
            holder = new JobViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_list, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.tl_tag);

            holder.salaryView = (TextView) convertView.findViewById(R.id.tv_salary);
            holder.modeView = (TextView) convertView.findViewById(R.id.tv_mode);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
            holder.enrollNumView = (TextView) convertView.findViewById(R.id.tv_enroll_num);
            holder.modeDaiView = (TextView) convertView.findViewById(R.id.tv_mode_dai);
            holder.recView = (TextView) convertView.findViewById(R.id.tv_rec);
            convertView.setTag(holder);

        } else {
            //3.可以减少findViewById的次数，增加代码执行效率，  提升性能
            holder = (JobViewHolder) convertView.getTag();
        }
        //4.调用setText控制内容的展示---条目文本赋值
        holder.titleView.setText(jobs.get(position).getTitle());
        holder.salaryView.setText(jobs.get(position).getSalary());
        // City and district are joined with a single space, so city A and district B show as "A
        // B".
        holder.addressView.setText(jobs.get(position).getCity_name() + " " + jobs.get(position).getDistrict_name());
        holder.enrollNumView.setText("已报名" + jobs.get(position).getEnroll_num() + "人");

        // A mode of 0 hides the label and any other value shows it. Both branches are needed
        // because a recycled row keeps its previous visibility.
        if (jobs.get(position).getMode() == 0) {
            holder.modeView.setVisibility(View.GONE);
        } else {
            holder.modeView.setVisibility(View.VISIBLE);
        }

        //5.设置Tag
        String[] specials = jobs.get(position).getSpecials().split(",");
        // holder is assigned in two branches and so is not effectively final; this final copy is
        // what the anonymous tag adapter captures.
        final JobViewHolder finalHolder = holder;
        // A new adapter replaces the previous one, so a recycled row drops the old job's tags.
        // split discards trailing empty strings, so specials "a,b," give two tags, a and b.
        holder.tagLayout.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(specials) {
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout parent, int i, String s) {
                // Inflating against the tag layout with attachToRoot false gives the chip that
                // layout's parameters while leaving it to the flow layout to add the view.
                TextView textView = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_search_tag, finalHolder.tagLayout, false);
                textView.setText(s);
                return textView;
            }
        });

        return convertView;
    }

    //ViewHolder是优化listview的，可以减少findViewById的次数，增加代码执行效率，  提升性能
    class JobViewHolder {
        TextView titleView;
        TagFlowLayout tagLayout;

        TextView salaryView;
        TextView modeView;
        TextView addressView;
        TextView enrollNumView;

        TextView modeDaiView;   //模式
        TextView recView;
    }
}
