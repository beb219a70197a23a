/*
 * Shows groups of tasks. Each row holds an optional group title and a nested
 * ExpandableHeightListView filled with a new TaskListAdapter for that group's task_list. A task
 * with type -1 opens one of two spreader screens, chosen by whether the current user's is_spreader
 * flag is 1. For any other type, a non-empty web_url opens a token web page titled with the task
 * title, and otherwise TaskDetailActivity opens with the task's tid. The current user is read from
 * the YMApplication instance at the moment of the tap, not at bind time.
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
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;
import com.evtavia.mobile.activity.task.TaskDetailActivity;
import com.evtavia.mobile.bean.CpTaskType;
import com.evtavia.mobile.view.ExpandableHeightListView;

import app.util.Navigator;
import app.util.StringUtils;

import java.util.List;

public class TaskTypeAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;


    public List<CpTaskType> taskTypes;


    public TaskTypeAdapter(Context context, List<CpTaskType> list) {
        inflater = LayoutInflater.from(context);
        this.taskTypes = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return taskTypes.size();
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
            convertView = inflater.inflate(R.layout.item_business_type,
                    null);
            TaskTypeHolder holder = new TaskTypeHolder();

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.listView = (ExpandableHeightListView)convertView.findViewById(R.id.list_view);

            convertView.setTag(holder);

        }

        // This works for new and recycled rows alike, because inflation stored the holder in the
        // tag just above.
        TaskTypeHolder holder = (TaskTypeHolder) convertView.getTag();

        // A new adapter is built on every bind from this group's task_list, so a recycled row
        // never keeps tasks from another group.
        TaskListAdapter taskListAdapter = new TaskListAdapter(context,taskTypes.get(position).getTask_list());
        holder.listView.setAdapter(taskListAdapter);
        holder.listView.setExpanded(true);

        // A new listener replaces the old one on each bind, so it follows this row's position. index
        // is the tapped task's index inside this group's task list.
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long arg3) {
                if(taskTypes.get(position).getTask_list().get(index).getType() ==-1 ){  //推广员
                    // Only an is_spreader value of exactly 1 opens the spreader index screen. A
                    // value of 0 or any other value opens the application screen. getUserInfo must
                    // be non-null when a type -1 task is tapped.
                    if (YMApplication.getInstance().getUserInfo().getIs_spreader() ==1 ){
                        context.startActivity(new Intent(context, SpreaderIndexActivity.class));
                    }else{
                        context.startActivity(new Intent(context, SpreaderApplyActivity.class));
                    }
                    return ;
                }else{
                    // A task with a non-empty web_url always opens as a web page and never reaches
                    // TaskDetailActivity.
                    if(!StringUtils.isEmpty(taskTypes.get(position).getTask_list().get(index).getWeb_url())){    //跳转WEB链接
                        Navigator.openTokenWebPage(context,taskTypes.get(position).getTask_list().get(index).getTitle(),taskTypes.get(position).getTask_list().get(index).getWeb_url());
                    }else{
                        // The detail screen receives the task id under the extra key "tid".
                        context.startActivity(new Intent(context,TaskDetailActivity.class)
                                .putExtra("tid",taskTypes.get(position).getTask_list().get(index).getTid()));
                    }
                }
            }
        });

        // getTitle must be non-null for every group. Visibility is set in both branches, so a
        // recycled row that hid its title shows it again for a group that has one.
        if(taskTypes.get(position).getTitle().equals("")){
            holder.titleView.setVisibility(View.GONE);
        }else{
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(taskTypes.get(position).getTitle());
        }

        return convertView;
    }

    public static class TaskTypeHolder {
        public ExpandableHeightListView listView;
        public TextView titleView;
    }

}
