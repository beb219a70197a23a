/*
 * Feeds a list widget with one row per AgentScore, showing its phone, comment and score text. Rows
 * reuse recycled views through a ScoreHolder stored as each view's tag, so each row's three
 * TextViews are looked up only once.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.AgentScore;

import java.util.List;

/**
 * 代理人打分适配器类
 *
 */
public class AgentScoreAdapter extends BaseAdapter {

    public Context context;
    public List<AgentScore> scores = null;

    public AgentScoreAdapter(Context context, List<AgentScore> scores) {
        this.context = context;
        this.scores = scores;
    }

    @Override
    public int getCount() {
        // The list is kept by reference from the constructor and must not be null; changes the
        // caller makes to it appear after notifyDataSetChanged.
        return scores.size();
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
        ScoreHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are cached; otherwise the cached holder is read back from the tag.
        if(convertView==null) {
            holder = new ScoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_score, null);
            holder.phoneView = (TextView)convertView.findViewById(R.id.tv_phone);
            holder.commentView = (TextView)convertView.findViewById(R.id.tv_description);
            holder.scoreView = (TextView)convertView.findViewById(R.id.tv_score);
            convertView.setTag(holder);
        } else {
            holder = (ScoreHolder) convertView.getTag();
        }
        holder.phoneView.setText(scores.get(position).getPhone());
        holder.commentView.setText(scores.get(position).getComment());
        // The score line is the fixed label followed by getScore_intro(); string concatenation
        // turns a null intro into the text "null".
        holder.scoreView.setText("评分：" + scores.get(position).getScore_intro());
        return convertView;
    }

    /**
     * Caches a row's three TextViews so that recycled rows skip findViewById.
     */
    public class ScoreHolder {
        public TextView phoneView;
        public TextView commentView;
        public TextView scoreView;
    }
}
