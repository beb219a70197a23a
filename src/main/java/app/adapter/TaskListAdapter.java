/*
 * Lists CpTask entries, one row per task with its title, price text, specials tag, enrolment
 * count, a status label and a thumbnail. The status label serves two uses, chosen by resultMode.
 * Once enableResultMode has been called, it shows each task's review result. Otherwise it shows
 * the task's category with a matching background color. Rows are recycled through a TaskViewHolder
 * stored as the row's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTask;
import com.evtavia.mobile.view.RoundImageViewByClipPath;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<CpTask> tasks;
    /**
     * Starts false and can only be turned on. getView reads it on every bind, so rows already on
     * screen keep their old label until they are rebound.
     */
    private boolean resultMode = false;

    public TaskListAdapter(Context context, List<CpTask> tasks) {
        inflater = LayoutInflater.from(context);
        this.tasks = tasks;
        this.context = context;
    }

    public void enableResultMode() {
        this.resultMode = true;
    }

    @Override
    public int getCount() {
        return tasks.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskViewHolder holder;
        // The row is inflated and its holder filled only when no view is recycled. Either way, the
        // holder is read back from the tag below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_task, null);
            holder = new TaskViewHolder();
            holder.titleView = convertView.findViewById(R.id.tv_name);
            holder.tagView = convertView.findViewById(R.id.tv_tag);
            holder.priceView = convertView.findViewById(R.id.tv_salary);
            holder.enrollNumView = convertView.findViewById(R.id.tv_enroll_num);
            holder.statusView = convertView.findViewById(R.id.tv_result_status);
            holder.logoView = convertView.findViewById(R.id.iv_logo);
            convertView.setTag(holder);
        }
        holder = (TaskViewHolder) convertView.getTag();
        holder.titleView.setText(tasks.get(position).getTitle());
        holder.priceView.setText(tasks.get(position).getPrice());
        // The count sits between a fixed prefix and suffix; for example, enroll_num 12 puts "12"
        // between them.
        holder.enrollNumView.setText("已报名" + tasks.get(position).getEnroll_num() + "人");
        holder.tagView.setText(tasks.get(position).getSpecials());
        if (resultMode) {
            holder.statusView.setVisibility(View.VISIBLE);
            // Result status 4 shows the completed label and 3 the review-failed label. Every other
            // value, including 0, falls back to the submitted-and-awaiting-review label.
            if (tasks.get(position).getResult_status() == 4) {
                holder.statusView.setText("已完成");
            } else if (tasks.get(position).getResult_status() == 3) {
                holder.statusView.setText("审核失败");
            } else {
                holder.statusView.setText("已提交待审核");
            }
        } else {

            // In list mode the label is shown first. Categories 0, 1 and 2 each get their
            // own background color and text, and any other category hides it.
            holder.statusView.setVisibility(View.VISIBLE);
            if (tasks.get(position).getCategory() == 0) {
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.main));
                holder.statusView.setText("轻任务");
            } else if (tasks.get(position).getCategory() == 1) {
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.bg_task_jianzhi));
                holder.statusView.setText("兼职");
            } else if (tasks.get(position).getCategory() == 2) {
                holder.statusView.setBackgroundColor(context.getResources().getColor(R.color.bg_task_shengqian));
                holder.statusView.setText("省钱");
            } else {
                holder.statusView.setVisibility(View.GONE);
            }
        }
        // The thumbnail is loaded on every bind, so a recycled row's image view gets this task's
        // cover.
        Glide.with(context).load(ImageUrls.smallThumbUrl(tasks.get(position).getCover_image())).into(holder.logoView);
        return convertView;
    }

    /**
     * Static, so holders carry no reference to the adapter.
     */
    public static class TaskViewHolder {
        public RoundImageViewByClipPath logoView;
        public TextView tagView;
        public TextView titleView;
        public TextView priceView;
        public TextView statusView;
        public TextView enrollNumView;
    }
}
