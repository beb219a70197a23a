/*
 * Shows forum topic categories as rows of a name plus a cover icon. The icon is loaded through
 * Glide from a small thumbnail URL that ImageUrls.smallThumbUrl derives from the topic's cover
 * image. Rows are recycled through the holder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CircleTopic;

import app.util.ImageUrls;
import com.bumptech.glide.Glide;

import java.util.List;

public class ForumCategoryAdapter extends BaseAdapter {
    public Context context;
    public List<CircleTopic> topics =null;
    /**
     * Starts false. setEditMode switches it to true, and nothing in this class sets it back.
     */
    public boolean editMode =false;

    public ForumCategoryAdapter(Context context, List<CircleTopic>list){
        this.context=context;
        this.topics =list;
    }

    public void setEditMode(){
        this.editMode =true;
    }
    @Override
    public int getCount() {
        return topics.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ForumCategoryHolder holder = null;
        if(convertView==null){
            holder = new ForumCategoryHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_category, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.tv_name);
            holder.iconView =(ImageView)convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }else{
            holder = (ForumCategoryHolder)convertView.getTag();
        }

        holder.nameView.setText(topics.get(position).getTopic_name());
        // The recycled ImageView is passed to Glide on every bind, so the new load replaces
        // whatever image the row showed for an earlier topic.
        Glide.with(context).load(ImageUrls.smallThumbUrl(topics.get(position).getCover_image())).into(holder.iconView);

        return convertView;
    }

    public class ForumCategoryHolder{
        public ImageView iconView;
        public TextView nameView;
    }
}
