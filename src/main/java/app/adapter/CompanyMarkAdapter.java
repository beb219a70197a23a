/*
 * Lists company score entries (CpCompanyMark). Each row shows a job name, score text, an optional
 * description, a "beyond" percentage line and a progress bar. Rows are recycled through a
 * MarkHolder stored as the view tag, and the mark for a position is fetched once and used for
 * every field.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyMark;

import app.util.StringUtils;

import java.util.List;

/**
 * 公司打分适配器类
 *
 */
public class CompanyMarkAdapter extends BaseAdapter {

    public Context context;
    public List<CpCompanyMark> marks = null;

    public CompanyMarkAdapter(Context context, List<CpCompanyMark> marks) {
        this.context = context;
        this.marks = marks;
    }

    @Override
    public int getCount() {
        return marks.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        MarkHolder holder = null;
        if(convertView==null) {
            holder = new MarkHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_company_mark, null);
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
            holder.descView = (TextView)convertView.findViewById(R.id.tv_description);
            holder.scoreView = (TextView)convertView.findViewById(R.id.tv_score);
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_score);
            holder.beyondView = (TextView)convertView.findViewById(R.id.tv_beyond);
            convertView.setTag(holder);
        } else {
            holder = (MarkHolder) convertView.getTag();
        }
        CpCompanyMark mark = marks.get(position);
        holder.nameView.setText(mark.getJob_name());
        holder.scoreView.setText(mark.getScore_des());
        // The description is hidden when StringUtils.isEmpty reports it empty. Otherwise it is set
        // visible again, because a recycled row may still be hidden from an earlier item.
        if(StringUtils.isEmpty(mark.getDescription())) {
            holder.descView.setVisibility(View.GONE);
        } else {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(mark.getDescription());
        }
        // The beyond value is wrapped in fixed text with a percent sign, so a value of 85 produces
        // "(超过85%同岗位工厂)".
        holder.beyondView.setText("(超过" + mark.getBeyond() + "%同岗位工厂)");
        // getPercent goes straight into setProgress, so it is read on the bar's scale, which runs
        // from 0 to its max (100 by default). ProgressBar clamps values outside that range.
        holder.progressBar.setProgress(mark.getPercent());
        return convertView;
    }

    /**
     * Holds a row's five child views so that recycled rows skip findViewById.
     */
    public class MarkHolder {
        public TextView nameView;
        public TextView descView;
        public TextView scoreView;
        public TextView beyondView;
        public ProgressBar progressBar;
    }
}
