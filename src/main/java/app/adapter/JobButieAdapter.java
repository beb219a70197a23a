package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JobButie;

import java.util.List;

/**
 * 工厂补贴记录
 *
 */
public class JobButieAdapter extends BaseAdapter {

    public Context context;
    public List<JobButie> jobs = null;

    public JobButieAdapter(Context context, List<JobButie> jobs) {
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

    /**
     * Binds one subsidy record into the item_job_enroll row layout, reusing the tagged holder when
     * a row is recycled.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ButieHolder holder = null;
        if(convertView==null) {
            holder = new ButieHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_enroll, null);
            holder.jobTitleView = (TextView)convertView.findViewById(R.id.tv_job_title);
            holder.entryDateView = (TextView)convertView.findViewById(R.id.tv_entry);
            holder.butieView = (TextView)convertView.findViewById(R.id.tv_butie);
            holder.moneyView = (TextView)convertView.findViewById(R.id.tv_money);
            convertView.setTag(holder);
        } else {
            holder = (ButieHolder) convertView.getTag();
        }
        holder.jobTitleView.setText(jobs.get(position).getJob_title());
        // Each value is appended after its label as is. For example, a pay of 300 reads
        // 已补贴金额：300元. A null value would show as the text null.
        holder.entryDateView.setText("入职日期：" + jobs.get(position).getDate_entry());
        holder.butieView.setText("补贴说明：" + jobs.get(position).getButie_description());
        holder.moneyView.setText("已补贴金额：" + jobs.get(position).getButie_pay() + "元");
        return convertView;
    }

    public class ButieHolder {
        public TextView jobTitleView;
        public TextView entryDateView;
        public TextView butieView;
        public TextView moneyView;
    }
}
