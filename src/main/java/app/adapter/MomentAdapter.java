/*
 * Lists CpMoment items, one item_moment row each, showing only the moment's content in a single
 * text view. The MomentHolder tag lets recycled rows reuse that view. How many lines show is left
 * to the layout, and the adapter sets no click handling of its own.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMoment;

import java.util.List;

/**
 * 经纪人朋友圈文案列表，每条显示文案开头几行，点击由页面打开详情
 */
public class MomentAdapter extends BaseAdapter {
    public Context context;
    /**
     * Must be non-null; getCount and getView read it on every call.
     */
    public List<CpMoment> moments = null;

    public class MomentHolder {
        public TextView content;
    }

    public MomentAdapter(Context context, List<CpMoment> moments) {
        this.context = context;
        this.moments = moments;
    }

    @Override
    public int getCount() {
        return moments.size();
    }

    @Override
    public Object getItem(int position) {
        return moments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MomentHolder holder = null;
        if (convertView == null) {
            holder = new MomentHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_moment, null);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (MomentHolder) convertView.getTag();
        }
        // The content is set in full on each bind, replacing whatever text the recycled row held.
        holder.content.setText(moments.get(position).getContent());
        return convertView;
    }
}
