/*
 * Binds a list of Conversation records to ListView rows built from item_conversation, reusing
 * recycled rows through a ViewHolder stored in each row's tag. The adapter keeps the caller's list
 * and reads it on every call. Each getView call rewrites every text and visibility in the row,
 * because a recycled row still carries the previous entry's state.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.Conversation;
import com.evtavia.mobile.view.CircleImageView;

import app.util.DateUtils2;
import app.util.ImageUrls;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends BaseAdapter {
	
	public Context context;
	/**
	 * The empty initial list is replaced by the constructor argument, so that argument must not be
	 * null: getCount reads its size.
	 */
	public List<Conversation> conversations = new ArrayList<>();
	
	public ConversationAdapter(Context context, List<Conversation> conversations) {
		this.context = context;
		this.conversations = conversations;
	}
	
	@Override
	public int getCount() {
		return conversations.size();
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
		// A null convertView means no row is free for reuse, so child views are looked up once
		// here and cached in the holder; later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			rootView = LayoutInflater.from(context).inflate(R.layout.item_conversation, null);
			holder.nickname = (TextView)rootView.findViewById(R.id.tv_nickname);
			holder.message  = (TextView)rootView.findViewById(R.id.tv_message);
			holder.time     = (TextView)rootView.findViewById(R.id.tv_time);
			holder.unreadNum = (TextView)rootView.findViewById(R.id.tv_msg_num);
			holder.avatar   = (CircleImageView) rootView.findViewById(R.id.iv_avatar);
			holder.typeMatch= (TextView) rootView.findViewById(R.id.tv_type_match);
			holder.typeJob = (TextView) rootView.findViewById(R.id.tv_type_job);
			rootView.setTag(holder);
		} else {
			rootView   = convertView;
			holder = (ViewHolder)convertView.getTag();
		}

		holder.nickname.setText(conversations.get(position).getUser_info().getNickname());
		holder.message.setText(conversations.get(position).getLast_send_message());
		// A count of 3 shows "3" in the badge, and zero or less hides it. The else branch is
		// needed to hide a badge left visible by a recycled row.
		if (conversations.get(position).getUnread_num() > 0) {
			holder.unreadNum.setVisibility(View.VISIBLE);
			holder.unreadNum.setText("" + conversations.get(position).getUnread_num());
		} else {
			holder.unreadNum.setVisibility(View.GONE);
		}
		// from_type shows at most one tag: 1 shows the match tag, 2 the job tag, and any other
		// value hides both. Each branch sets both views so no stale tag remains.
		if (conversations.get(position).getFrom_type() == 1) {
			holder.typeMatch.setVisibility(View.VISIBLE);
			holder.typeJob.setVisibility(View.GONE);
		} else if (conversations.get(position).getFrom_type() == 2) {
			holder.typeMatch.setVisibility(View.GONE);
			holder.typeJob.setVisibility(View.VISIBLE);
		} else {
			holder.typeMatch.setVisibility(View.GONE);
			holder.typeJob.setVisibility(View.GONE);
		}

		holder.time.setText(DateUtils2.formatTime(conversations.get(position).getLast_send_time()));
		// job conversations show the company image when one is set
		if (conversations.get(position).getFrom_type() == 2) {
			// The company value is loaded through smallThumbUrl, while avatars go through
			// thumbUrl. A from_type 2 entry with an empty company falls back to the avatar.
			if (conversations.get(position).getUser_info() != null && !conversations.get(position).getUser_info().getCompany().equals("")) {
				com.bumptech.glide.Glide.with(context).load(ImageUrls.smallThumbUrl(conversations.get(position).getUser_info().getCompany())).into(holder.avatar);
			} else {
				com.bumptech.glide.Glide.with(context).load(ImageUrls.thumbUrl(conversations.get(position).getUser_info().getAvatar_url())).into(holder.avatar);
			}
		} else {
			com.bumptech.glide.Glide.with(context).load(ImageUrls.thumbUrl(conversations.get(position).getUser_info().getAvatar_url())).into(holder.avatar);
		}

		return rootView;
	}
	
	public class ViewHolder {
		public TextView nickname;
		public TextView message;
		public TextView time;
		public TextView unreadNum;
		public CircleImageView avatar;
		public TextView typeMatch;
		public TextView typeJob;
	}

}
