/*
 * Builds list rows for forum likes. Each row shows the liker's avatar thumbnail, nickname,
 * formatted creation time and the post text, and tapping the avatar opens ProfileActivity for that
 * entry's uid. Rows are reused through a holder stored in the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.DateUtils2;
import app.util.ImageUrls;
import app.util.StringUtils;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.my.ProfileActivity;
import com.evtavia.mobile.bean.ForumLike;
import com.evtavia.mobile.view.CircleImageView;

import java.util.List;

public class ForumLikeAdapter2 extends BaseAdapter {
	/**
	 * Must be non-null for getCount, and each entry's getUser_info() must be non-null because
	 * getView dereferences it for the avatar and the nickname.
	 */
	public List<ForumLike> likes = null;
	public Context context;
	public ForumLikeAdapter2(Context context,List<ForumLike> likes) {
		this.context = context;
		this.likes = likes;
	}

	@Override
	public int getCount() {
		return likes.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ForumLikeHolder holderView = null;
		// Only a new row inflates item_forum_like_list and looks up its views. A recycled row
		// takes its holder from the tag.
		if (null == convertView) {
			
			holderView = new ForumLikeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_like_list, null);
			
			holderView.avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
			holderView.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
			holderView.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holderView.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holderView);
		} else {
			holderView = (ForumLikeHolder) convertView.getTag();
		}
		// The avatar address goes through ImageUrls.thumbUrl before Glide loads it.
		Glide.with(context).load(ImageUrls.thumbUrl(likes.get(position).getUser_info().getAvatar_url())).into(holderView.avatar);
		holderView.nicknameText.setText(likes.get(position).getUser_info().getNickname());
		holderView.dateText.setText(DateUtils2.formatTime(likes.get(position).getCreated_time()));
		// An empty post hides the text. The else branch sets VISIBLE again, so a recycled row that
		// was hidden shows its text once more.
		if (StringUtils.isEmpty(likes.get(position).getPost_content())) {
			holderView.contentText.setVisibility(View.GONE);
		}else {
			holderView.contentText.setText(likes.get(position).getPost_content());
			holderView.contentText.setVisibility(View.VISIBLE);
		}
		// The listener is set again on every bind. It captures position and reads likes at click
		// time, so it uses whatever entry sits at that index when the tap happens.
		holderView.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ProfileActivity.class); 
				// The profile screen receives the uid under the extra key "p_uid".
				intent.putExtra("p_uid", likes.get(position).getUid()); 
				context.startActivity(intent); 
			}
		});
		return convertView;
	}
	
	public class ForumLikeHolder {
    	public CircleImageView avatar;
    	public TextView nicknameText;
    	public TextView contentText;
    	public TextView dateText;
    }
	
}
