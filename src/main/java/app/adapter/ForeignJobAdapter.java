/*
 * Renders CpJobForeign job postings with title, salary, address, enroll count, a strip of tags and
 * a fee-mode label. Rows are recycled through a ForeignJobHolder kept in the view tag. On each
 * bind the TagFlowLayout gets a new TagAdapter built from the comma-separated specials string of
 * that row's record. The mode label is shown only when the fee type equals 1.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJobForeign;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class ForeignJobAdapter extends BaseAdapter {

    public List<CpJobForeign> items = null;

    public Context context;

    public ForeignJobAdapter(Context context, List<CpJobForeign> items) {
        this.context = context;
        this.items = items;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ForeignJobHolder holder;

        if (convertView == null) {
            holder = new ForeignJobHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_job_foreign, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tags = (TagFlowLayout) convertView.findViewById(R.id.tl_tag);
            holder.salary = (TextView) convertView.findViewById(R.id.tv_salary);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.enrollNum = (TextView) convertView.findViewById(R.id.tv_enroll_num);
            holder.mode = (TextView) convertView.findViewById(R.id.tv_mode);

            convertView.setTag(holder);
        } else {
            holder = (ForeignJobHolder) convertView.getTag();
        }

        holder.title.setText(items.get(position).getTitle());
        holder.salary.setText(items.get(position).getSalary());
        holder.address.setText(items.get(position).getAddress());
        // The count sits between a fixed prefix and suffix, so a count of 12 shows as 已报名12人.
        holder.enrollNum.setText("已报名" + items.get(position).getEnroll_num() + "人");

        // String.split drops trailing empty parts, so "a,b,c" gives three tags and "a,b," gives
        // two, while "" gives one empty tag; getSpecials must not return null here.
        String[] tagArr = items.get(position).getSpecials().split(",");

        // A new TagAdapter is set on every bind because the recycled TagFlowLayout may still show
        // the tags of the row it held before.
        holder.tags.setAdapter(new com.zhy.view.flowlayout.TagAdapter<String>(tagArr) {

            // The inner position parameter hides the row position; it is the tag's index within
            // tagArr.
            @Override
            public View getView(com.zhy.view.flowlayout.FlowLayout parent, int position, String s) {
                // With attachToRoot false, inflate returns the TextView itself, sized by the flow
                // layout's params and left for the flow layout to attach.
                TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_search_tag,
                        holder.tags, false);
                tv.setText(s);
                return tv;
            }
        });

        // The mode label is shown for fee type 1 and hidden for every other value, including 0.
        if (items.get(position).getFee_type() == 1) {
            holder.mode.setVisibility(View.VISIBLE);
        } else {
            holder.mode.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ForeignJobHolder {
        public TextView title;
        public TextView address;
        public TextView salary;
        public TextView mode;
        public TextView enrollNum;
        public com.zhy.view.flowlayout.TagFlowLayout tags;
    }

}
