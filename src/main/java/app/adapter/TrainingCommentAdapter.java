/*
 * Lists training comments, showing only each CpTrainingComment's content text in its row. Rows are
 * recycled: the content TextView is cached in a CommentViewHolder on the row's tag and read back
 * on every bind.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpTrainingComment;

import java.util.List;

public class TrainingCommentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<CpTrainingComment> comments;
    private CommentViewHolder holder ;

    public TrainingCommentAdapter(Context context, List<CpTrainingComment> comments) {
        inflater = LayoutInflater.from(context);
        this.comments = comments;
        this.context = context;
    }

    @Override
    public int getCount() {
        return comments.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row needs its TextView looked up. A recycled row already carries
        // its holder, so the cast below works in both cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_training_comment, null);
            CommentViewHolder newHolder = new CommentViewHolder();
            newHolder.contentView = convertView.findViewById(R.id.tv_content);
            convertView.setTag(newHolder);
        }
        ((CommentViewHolder) convertView.getTag()).contentView.setText(comments.get(position).getContent());
        return convertView;
    }

    /**
     * Static holder for the single content view, so it keeps no reference to the adapter.
     */
    public static class CommentViewHolder {
        public TextView contentView;
    }
}
