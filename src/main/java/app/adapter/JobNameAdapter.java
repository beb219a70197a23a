/*
 * Lists job-name categories, each row showing a category label above a tag flow of that category's
 * names. getView splits the category's comma-separated names into tags with a fresh TagAdapter.
 * When a tag is tapped, it hands that tag's name to the listener. The listener must be set through
 * setListener before any tag is tapped, since the click handler calls it without a null check.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.jober.JoberPubNameActivity;
import com.evtavia.mobile.bean.JoberJobName;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class JobNameAdapter extends BaseAdapter {
    public Context context;
    public List<JoberJobName> jobNames = null;
    public JoberPubNameActivity.NameSelectListener listener;

    public JobNameAdapter(Context ctx, List<JoberJobName> data) {
        context = ctx;
        jobNames = data;
    }

    @Override
    public int getCount() {
        return jobNames.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final JobNameViewHolder tagHolder;
        View view;
        // The row and its holder are built only when none is offered for reuse. A reused row keeps
        // its holder in the view tag.
        if (convertView == null) {
            tagHolder = new JobNameViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_jober_name, null);
            tagHolder.categoryText = (TextView) view.findViewById(R.id.tv_category);
            tagHolder.tagLayout = (TagFlowLayout) view.findViewById(R.id.tl_tag);

            view.setTag(tagHolder);
        } else {
            tagHolder = (JobNameViewHolder) convertView.getTag();
            view = convertView;
        }
        tagHolder.categoryText.setText(jobNames.get(position).getCategory());
        // For example, "A,B,C" gives three tags. Trailing empty parts are dropped by String.split,
        // and an empty string gives one empty tag.
        final String[] datas = jobNames.get(position).getNames().split(",");
        // A new adapter is set on every bind, replacing the tags left over from whichever category
        // last used this row.
        tagHolder.tagLayout.setAdapter(new TagAdapter<String>(datas) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // The tag layout is passed as parent with attach false, so the tag's layout params
                // apply while TagFlowLayout adds the view itself.
                TextView tv = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_search_tag_jober, tagHolder.tagLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        // The click listener is replaced on each bind, so it always captures this row's position.
        tagHolder.tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int tagPosition, FlowLayout parent) {
                // The names are split again at click time, so tagPosition indexes the row's current
                // data. It matches the displayed tags only while getNames() is unchanged since the
                // bind.
                String[] names = jobNames.get(position).getNames().split(",");
                listener.onNameSelected(names[tagPosition]);
                return false;
            }
        });
        return view;
    }

    public void setListener(JoberPubNameActivity.NameSelectListener cb) {
        listener = cb;
    }

    public class JobNameViewHolder {
        public TextView categoryText;
        public TagFlowLayout tagLayout;
    }

}
