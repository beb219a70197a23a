/*
 * Renders the users who liked something as a list of round avatars, and tapping one opens that
 * user's profile. Rows come from item_forum_like and are reused through a ViewHolder tag. Every
 * bind loads the avatar through Glide and installs a fresh click listener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.ForumLike;
import com.evtavia.mobile.view.CircleImageView;

import app.util.ImageUrls;
import app.util.Navigator;

import java.util.List;

public class ForumLikeAdapter extends BaseAdapter {
    public Context context;
    public List<ForumLike> likes = null;

    public ForumLikeAdapter(Context context, List<ForumLike> likes) {
        this.context = context;
        this.likes = likes;
    }

    @Override
    public int getCount() {
        return likes.size();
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
        ViewHolder holder;
        View rootView;

        if(convertView == null) {
            holder = new ViewHolder();
            rootView = LayoutInflater.from(this.context).inflate(R.layout.item_forum_like, null);
            holder.avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);

            rootView.setTag(holder);
        } else {
            rootView = convertView;
            holder = (ViewHolder)convertView.getTag();
        }

        // The avatar URL comes from the like's user info, so each ForumLike must carry non-null
        // user info.
        com.bumptech.glide.Glide.with(this.context).load(ImageUrls.thumbUrl(this.likes.get(position).getUser_info().getAvatar_url())).into(holder.avatar);

        // The listener is replaced on every bind, so a recycled avatar opens the profile for the
        // current position, not the row it first showed. It reads the uid of the like entry
        // itself, not the uid of its user info.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openProfile(ForumLikeAdapter.this.context, ForumLikeAdapter.this.likes.get(position).getUid());
            }
        });

        return rootView;
    }

    public class ViewHolder {
        public CircleImageView avatar;
    }
}
