/*
 * Shows one CpCompanyScore per item_score row as four labelled scores: salary and benefits, work
 * environment, personal development and living conditions. A ScoreHolder kept as the row tag lets
 * recycled rows reuse the four text views, and each bind overwrites all four texts.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyScore;

import java.util.List;

/**
 * 企业点评列表：每条显示薪资福利、工作环境、个人发展、生活条件四项得分
 */
public class ScoreAdapter extends BaseAdapter {
    public Context context;
    /**
     * Held by reference and read on each call, so it must be non-null.
     */
    public List<CpCompanyScore> scores = null;

    public class ScoreHolder {
        public TextView salary;
        /**
         * This view shows the work-environment score from getSc_work, under the label 工作环境.
         */
        public TextView strength;
        public TextView develop;
        public TextView live;
    }

    public ScoreAdapter(Context context, List<CpCompanyScore> scores) {
        this.context = context;
        this.scores = scores;
    }

    @Override
    public int getCount() {
        return scores.size();
    }

    @Override
    public Object getItem(int position) {
        return scores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreHolder holder = null;
        if (convertView == null) {
            holder = new ScoreHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_score, null);
            holder.salary = (TextView) convertView.findViewById(R.id.tv_salary);
            holder.strength = (TextView) convertView.findViewById(R.id.tv_strength);
            holder.develop = (TextView) convertView.findViewById(R.id.tv_develop);
            holder.live = (TextView) convertView.findViewById(R.id.tv_live);
            convertView.setTag(holder);
        } else {
            holder = (ScoreHolder) convertView.getTag();
        }
        CpCompanyScore score = scores.get(position);
        // The labels the company page uses for the same four scores.
        holder.salary.setText("薪资福利 " + score.getSc_salary() + "分");
        // Each value is concatenated as returned, so a work score of 4 shows "工作环境 4分".
        holder.strength.setText("工作环境 " + score.getSc_work() + "分");
        holder.develop.setText("个人发展 " + score.getSc_develop() + "分");
        holder.live.setText("生活条件 " + score.getSc_live() + "分");
        return convertView;
    }
}
