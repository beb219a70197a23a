/*
 * Lists ForumCate entries as text rows, highlighting one selected row and optionally marking type
 * 2 categories as unread. The selection and the unread flag are public fields read only inside
 * getView. So setSelectedPosition and setShowUnread change nothing on screen until the list
 * redraws, for example after notifyDataSetChanged.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumCate;

import java.util.List;

public class ForumCateAdapter extends BaseAdapter {
    public Context context;
    public List<ForumCate> categories = null;
    /**
     * This is the index into categories of the highlighted row. It starts at the first row, and a
     * value outside the list highlights nothing.
     */
    public int selectedPosition = 0;
    public boolean showUnread = false;
    public boolean enabled = false;

    public ForumCateAdapter(Context context, List<ForumCate> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setShowUnread(boolean showUnread) {
        this.showUnread = showUnread;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View rootView;
        if (convertView == null) {
            holder = new ViewHolder();
            rootView = LayoutInflater.from(context).inflate(R.layout.item_forum_cate, null);
            holder.name = (TextView) rootView.findViewById(R.id.tv_name);
            holder.unread = (TextView) rootView.findViewById(R.id.tv_unread);
            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(categories.get(position).getName());
        // The selected row gets the font color in bold italic; other rows get grey and normal
        // style. Both branches set color and style, so a recycled row drops an old highlight.
        if (selectedPosition == position) {
            holder.name.setTextColor(context.getResources().getColor(R.color.font));

            holder.name.setTypeface(null, Typeface.BOLD_ITALIC);
        } else {
            holder.name.setTextColor(context.getResources().getColor(R.color.grey));
            holder.name.setTypeface(null, Typeface.NORMAL);
        }
        // The marker appears only when both conditions hold. A type 2 category while showUnread is
        // false still hides it.
        if (categories.get(position).getType() == 2 && showUnread) {
            holder.unread.setVisibility(View.VISIBLE);
        } else {
            holder.unread.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class ViewHolder {
        public TextView name;
        public TextView unread;
    }
}
