/*
 * Lists the lessons of a training, one text row per lesson showing its name. The inflater is built
 * once in the constructor. A row is inflated only when no recycled view is given; otherwise the
 * row reuses the holder stored in its tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTrainingLesson;

import java.util.List;

public class TrainingLessonAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;

    public TrainingLessonAdapter.TrainingLessonHolder holder;


    public List<CpTrainingLesson> lessons;


    public TrainingLessonAdapter(Context context, List<CpTrainingLesson> list) {
        inflater = LayoutInflater.from(context);
        this.lessons = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a lesson's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TrainingLessonHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_training_lesson,
                    null);
            holder = new TrainingLessonHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.node_name);

            convertView.setTag(holder);

        } else {
            holder = (TrainingLessonHolder) convertView.getTag();
        }

        // Each lesson at a position below getCount must be non-null, because its name is read on
        // every bind.
        holder.nameView.setText(lessons.get(position).getName());

        return convertView;
    }

    public static class TrainingLessonHolder {
        public TextView nameView;
    }

}
