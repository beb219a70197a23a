/*
 * Lists UserBlack entries as rows with the other user's avatar and nickname, both read from
 * b_user_info. Tapping an avatar starts ProfileActivity for that user. Rows come from
 * item_user_black_list and are reused through a ViewHolder stored in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.bean.UserBlack;
import com.evtavia.mobile.view.CircleImageView;

import app.util.ImageUrls;

import java.util.List;

public class UserBlackAdapter extends BaseAdapter {
	
	public Context context;
	public List<UserBlack> users = null;
	
	public UserBlackAdapter(Context context, List<UserBlack> users) {
		this.context = context;
		this.users = users;
	}
	
	@Override
	public int getCount() {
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		View rootView;

		if(convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(this.context).inflate(R.layout.item_user_black_list, null);
			holder.avatar = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView)rootView.findViewById(R.id.tv_nickname);

			rootView.setTag(holder);
		} else {
			rootView = convertView;
			holder = (ViewHolder)convertView.getTag();
		}

		// Each entry needs non-null b_user_info, which supplies both the avatar URL and the
		// nickname.
		com.bumptech.glide.Glide.with(this.context).load(ImageUrls.thumbUrl(this.users.get(position).getB_user_info().getAvatar_url())).into(holder.avatar);
		holder.nickname.setText(this.users.get(position).getB_user_info().getNickname());


		// A new listener is set on every bind, so a recycled avatar uses the current position. The
		// Intent carries the entry's b_uid under the "p_uid" extra key.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserBlackAdapter.this.context, ProfileActivity.class);
				intent.putExtra("p_uid", UserBlackAdapter.this.users.get(position).getB_uid());
				UserBlackAdapter.this.context.startActivity(intent);
			}
		});

		return rootView;
	}
	
	public class ViewHolder {		
		public CircleImageView avatar;
		public TextView nickname;
	}

}
