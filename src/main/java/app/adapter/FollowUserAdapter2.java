/*
 * Shows UserInfo entries as rows with a nickname and a round avatar. Each new row inflates
 * item_follow_user once and caches its views in a ViewHolder tag for reuse.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

import app.util.ImageUrls;

import java.util.List;

public class FollowUserAdapter2 extends BaseAdapter {
	
	public Context context;
	public List<UserInfo> users = null;
	
	public FollowUserAdapter2(Context context, List<UserInfo> users) {
		this.context = context;
		this.users = users;
	}
	
	@Override
	public int getCount() {
		// The list passed in must not be null because its size is read here; an empty list yields
		// no rows.
		return users.size();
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
			rootView = LayoutInflater.from(context).inflate(R.layout.item_follow_user, null);
			holder.nickname = (TextView)rootView.findViewById(R.id.username);
			holder.avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);

			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nickname.setText(users.get(position).getNickname());
        // Glide loads the avatar from the URL that ImageUrls.thumbUrl builds. Loading into the
        // holder's view replaces whatever a reused row was showing with this entry's image.
        com.bumptech.glide.Glide.with(context).load(ImageUrls.thumbUrl(users.get(position).getAvatar_url())).into(holder.avatar);

		return rootView;
	}
	
	public class ViewHolder {		
		public TextView nickname;
		public CircleImageView avatar;
	}


}
