/*
 * Lists followed users, each row showing a nickname and a circular avatar taken from the nested
 * user info of a FollowUser. The avatar is loaded with Glide from a thumbnail URL built by
 * ImageUrls.thumbUrl. Tapping the avatar opens that user's profile through Navigator with their
 * uid. Rows are recycled through the holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.FollowUser;
import com.evtavia.mobile.view.CircleImageView;

import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

import java.util.List;

//用户关注
public class FollowUserAdapter extends BaseAdapter {

    public Context context;
    public List<FollowUser> followUsers =null;

    public FollowUserAdapter(Context context, List<FollowUser>list){
        this.context=context;
        this.followUsers =list;
    }

    @Override
    public int getCount() {
        return followUsers.size();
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
        FollowUserHolder holder = null;
        if(convertView==null){
            holder = new FollowUserHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow_user, null);
            holder.nameView =(TextView)convertView.findViewById(R.id.username);
            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(holder);
        }else{
            holder = (FollowUserHolder)convertView.getTag();
        }

        // Kept final so the listener below opens the profile of the user bound right now. Each
        // bind installs a new listener, which replaces the one a recycled row carried.
        final FollowUser followUser = followUsers.get(position);
        // getF_user_info must be non-null for every entry, since the name, the avatar and the uid
        // all come from it.
        holder.nameView.setText(followUser.getF_user_info().getNickname());
        Glide.with(context).load(ImageUrls.thumbUrl(followUser.getF_user_info().getAvatar_url())).into(holder.avatarView);
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openProfile(context,
                        followUser.getF_user_info().getUid());
            }
        });
        return convertView;
    }

    public class FollowUserHolder{
        public CircleImageView avatarView;
        public TextView nameView;
    }

}
