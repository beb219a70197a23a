/*
 * Shows an array of type names as a list, one text row per entry. Row views are reused through a
 * holder kept in each view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;

/**
 * Class: AgentPageTypeAdapter 类型列表适配器
 */
public class AgentPageTypeAdapter extends BaseAdapter {

    // 上下文
    public Context context = null;

    /**
     * Each entry becomes the text of one row.
     */
    public String[] items = null;

    /**
     * AgentPageTypeAdapter 构建
     *
     * @param context
     * @param items
     */
    public AgentPageTypeAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns null and an id of 0 for every row, so callers must read items by position
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgentPageTypeViewHolder viewHolder;
        // 页面初始化
        if (convertView == null) {
            viewHolder = new AgentPageTypeViewHolder();
            // Inflating with a null parent means the layout's root params are not applied against
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_page_type, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // The holder rides in the tag, so a recycled view skips the findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AgentPageTypeViewHolder) convertView.getTag();
        }

        // The only per-row content: the name at this position.
        viewHolder.nameView.setText(items[position]);

        return convertView;
    }

    /**
     * Class: AgentPageTypeViewHolder
     */
    public class AgentPageTypeViewHolder {
        // 名称
        public TextView nameView;
    }
}
