/*
 * Shows JobMore entries as single-line rows that carry only the name. A new row inflates
 * item_job_more once and caches its TextView in a JobMoreHolder set as the view tag. Item ids are
 * the row positions.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JobMore;

import java.util.List;

public class JobMoreAdapter extends BaseAdapter {

    public List<JobMore> items;

    public LayoutInflater inflater;

    public JobMoreHolder holder;

    public Context context;

    public JobMoreAdapter(Context context, List<JobMore> items) {
        inflater = LayoutInflater.from(context);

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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view already carries a JobMoreHolder, so only new views are inflated and
        // tagged.
        if (view == null) {
            view = inflater.inflate(R.layout.item_job_more, null);

            JobMoreHolder holder = new JobMoreHolder();

            holder.name = (TextView) view.findViewById(R.id.node_name);

            view.setTag(holder);
        }

        JobMoreHolder holder = (JobMoreHolder) view.getTag();

        // Text is set on every call so a reused row never keeps the previous entry's name.
        holder.name.setText(items.get(i).getName());

        return view;
    }

    public static class JobMoreHolder {
        public TextView name;
    }

}
