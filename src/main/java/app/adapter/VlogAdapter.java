/*
 * Lists vlog posts, each row showing text, a date, a nested picture grid and copy/download
 * buttons. On every bind the row's ExpandGridView gets a new VlogPicAdapter for that post's
 * pictures. Button taps pass the post's text or picture list to the VlogActionListener.
 * hideButtons() sets the button bar to GONE on rows bound after it is called.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpVlog;
import com.evtavia.mobile.bean.CpVlogPic;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.List;

/**
 * vlog动态列表适配器类
 *
 */
public class VlogAdapter extends BaseAdapter {

    public List<CpVlog> vlogs = null;
    public Context context;
    public VlogActionListener listener;
    /**
     * Starts true; hideButtons sets it to false, and nothing in the class sets it back.
     */
    public boolean buttonsVisible = true;

    public VlogAdapter(Context context, List<CpVlog> vlogs, VlogActionListener listener) {
        this.context = context;
        this.vlogs = vlogs;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return vlogs.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        VlogHolder holder = null;
        if (convertView == null) {
            holder = new VlogHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vlog_list, null);
            holder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
            holder.picGrid = (ExpandGridView)convertView.findViewById(R.id.gridview);
            holder.dateView = (TextView)convertView.findViewById(R.id.tv_date);
            holder.copyButton = (TextView)convertView.findViewById(R.id.btn_copy);
            holder.downloadButton = (TextView)convertView.findViewById(R.id.btn_download);
            holder.buttonBar = (LinearLayout) convertView.findViewById(R.id.ll_button);
            convertView.setTag(holder);
        } else {
            holder = (VlogHolder)convertView.getTag();
        }
        holder.contentView.setText(vlogs.get(position).getContent());
        holder.dateView.setText(vlogs.get(position).getDate());
        // A new VlogPicAdapter is created on each bind, so a recycled row's grid shows only the
        // current post's pictures.
        VlogPicAdapter adapter = new VlogPicAdapter(context, vlogs.get(position).getPicList());
        holder.picGrid.setAdapter(adapter);
        // The listeners are rebound on each bind so they use the current position. The listener
        // must be non-null when a button is tapped.
        holder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content is read from the list when the button is tapped, not when the row is
                // bound.
                listener.onCopy(vlogs.get(position).getContent());
            }
        });
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDownload(vlogs.get(position).getPicList());
            }
        });
        // After hideButtons, the bar is set to GONE so it takes no space in the row.
        if(!buttonsVisible) {
            holder.buttonBar.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * getView reads the flag on each bind, so call this before rows are drawn or refresh with
     * notifyDataSetChanged afterwards.
     */
    public void hideButtons() {
        buttonsVisible = false;
    }

    /**
     * Callbacks for the row buttons: onCopy receives the post's text and onDownload receives its
     * picture list.
     */
    public interface VlogActionListener {
        public void onCopy(String content);
        public void onDownload(List<CpVlogPic> pics);
    }

    public class VlogHolder {
        public ExpandGridView picGrid;
        public TextView contentView;
        public TextView dateView;
        public TextView copyButton;
        public TextView downloadButton;
        public LinearLayout buttonBar;
    }
}
