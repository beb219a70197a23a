/*
 * Lists question and answer pairs, binding each QuestionInfo's question and answer text into one
 * row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.QuestionInfo;

import java.util.List;

public class QuestionAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public Context context;
    public List<QuestionInfo> questions;
    public QuestionViewHolder holder;

    public QuestionAdapter(Context context, List<QuestionInfo> questions) {
        this.inflater = LayoutInflater.from(context);
        this.questions = questions;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Size is read from the list held by reference, so changes to it count once the view is
        // refreshed.
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup){
        QuestionViewHolder viewHolder;
        // The view passed in is reused and returned directly; a new one is inflated and tagged
        // with its holder only when none is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_question, null);
            viewHolder = new QuestionViewHolder();
            viewHolder.question = (TextView)convertView.findViewById(R.id.tv_question);
            viewHolder.answer = (TextView)convertView.findViewById(R.id.tv_answer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (QuestionViewHolder)convertView.getTag();
        }
        // Both texts are set on every bind, so a recycled row never keeps the previous question.
        viewHolder.question.setText(questions.get(position).getQuestion());
        viewHolder.answer.setText(questions.get(position).getAnswer());

        return convertView;
    }

    public static class QuestionViewHolder {
        public TextView question;
        public TextView answer;
    }
}
