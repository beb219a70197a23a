/*
 * Lists match requests in one of two modes, chosen by the sent flag. In sent mode a row shows the
 * request status label; otherwise it shows the request content and the weixin id, with an
 * underlined copy button that puts the id on the clipboard. Both modes set the nickname, info tag
 * and cover image.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.view.MatchInfoTag;

import java.util.List;

public class MatchTinyAdapter extends BaseAdapter {

    public Context context;
    public List<CpMatchInfo> matches = null;
    /**
     * Chosen at construction and used by every row: true shows the status label, false shows the
     * weixin block.
     */
    public boolean sent = false;

    public MatchTinyAdapter(Context context, List<CpMatchInfo> matches, boolean sent) {
        this.context = context;
        this.sent = sent;
        this.matches = matches;
    }

    @Override
    public int getCount() {
        return matches.size();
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

        MatchTinyViewHolder holder;
        View view;
        // New rows inflate the layout and cache eight views in the holder; recycled rows reuse it.
        if (convertView == null) {
            holder = new MatchTinyViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_match_tiny, null);
            holder.nickname = (TextView)view.findViewById(R.id.tv_nickname);
            holder.status = (TextView)view.findViewById(R.id.tv_status);
            holder.weixinLayout = (LinearLayout)view.findViewById(R.id.ll_weixin);
            holder.weixin = (TextView)view.findViewById(R.id.tv_weixin);
            holder.content = (TextView)view.findViewById(R.id.tv_content);
            holder.infoTag = (MatchInfoTag)view.findViewById(R.id.cv_info_tag);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.copyButton = (TextView)view.findViewById(R.id.btn_copy);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MatchTinyViewHolder)view.getTag();
        }
        holder.nickname.setText(matches.get(position).getNickname());
        if (sent) {
            holder.weixinLayout.setVisibility(View.GONE);
            // Request status 0 hides the status label and any other value shows it with its name.
            if (matches.get(position).getRequest_status() == 0) {
                holder.status.setVisibility(View.GONE);
            } else {
                // The status value indexes array_match_request_status directly, so it must be
                // below the array's length; a status of 2 shows the array's third entry.
                holder.status.setText(context.getResources().getStringArray(R.array.array_match_request_status)[matches.get(position).getRequest_status()]);
                holder.status.setVisibility(View.VISIBLE);
            }
        } else {
            holder.weixinLayout.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.content.setText(matches.get(position).getRequest_content());
            holder.weixin.setText(matches.get(position).getRequest_weixin());
            // setFlags replaces every paint flag with the underline flag alone, so antialiasing is
            // switched back on right after.
            holder.copyButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.copyButton.getPaint().setAntiAlias(true);
            // The listener reads the weixin id at click time from the row's current position.
            holder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    copyToClipboard(matches.get(position).getRequest_weixin());
                }
            });
        }
        holder.infoTag.setData(matches.get(position));
        // The cover path is appended to the fixed static host, so it must be relative to that
        // host.
        com.bumptech.glide.Glide.with(context).load("http://static.jobsite.example/" + matches.get(position).getCover_image()).into(holder.cover);

        return view;
    }

    /**
     * Copies data as plain text to the system clipboard, replacing what was there, and confirms
     * with a toast; the "Label" string is only the clip's description.
     */
    private void copyToClipboard(final String data){
        ClipboardManager clipboard = (ClipboardManager)  context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", data);
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
    }

    public class MatchTinyViewHolder {
        public MatchInfoTag infoTag;
        public ImageView cover;
        public LinearLayout weixinLayout;
        public TextView nickname;
        public TextView status;
        public TextView weixin;
        public TextView content;
        public TextView copyButton;
    }
}
