/*
 * Lists apply entries, showing the author's nickname, avatar and user type, the post time, the
 * content, the author's company and the entry's weixin value, with a button that copies that
 * value. Rows are recycled through a ViewHolder stored in the row tag, and the text and listeners
 * are set on every bind.
 */
package app.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WeixinApply;
import com.evtavia.mobile.view.UserAvatarView;
import com.evtavia.mobile.view.image.ForumImageView;

import java.util.List;

import app.util.DateUtils2;
import app.util.Navigator;
import app.util.ToastUtil;

/**
 * getItem and getItemId return null and 0, so callers cannot reach an entry through the adapter.
 * The handlers read applies by position instead.
 */
public class WeixinApplyAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView nickname, time, content, city, weixin, copyButton;
		public UserAvatarView avatar;
		public ForumImageView image;
	}

	public Context context;
	public List<WeixinApply> applies = null;
	
	public WeixinApplyAdapter(Context context, List<WeixinApply> applies) {
		super();
		this.context = context;
		this.applies = applies;
	}

	@Override
	public int getCount() {
		return applies.size();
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
		
		ViewHolder holder = null;
		// New views are inflated only when the ListView offers no recycled row.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_weixin_apply, null);
			holder.nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.avatar = (UserAvatarView)convertView.findViewById(R.id.iv_avatar);
			holder.image = (ForumImageView)convertView.findViewById(R.id.view_image);
			holder.city = (TextView)convertView.findViewById(R.id.tv_city);
			holder.weixin = (TextView)convertView.findViewById(R.id.tv_weixin);
			holder.copyButton = (TextView)convertView.findViewById(R.id.tv_copy);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.nickname.setText(applies.get(position).getAuthor_info().getNickname());
		holder.time.setText(DateUtils2.formatTime(applies.get(position).getCreated_time()));
		holder.content.setText(applies.get(position).getContent());
		// The city view is filled from the author's company field, not from a city value.
		holder.city.setText(applies.get(position).getAuthor_info().getCompany());
		holder.weixin.setText(applies.get(position).getWeixin());
		
		holder.avatar.setAvatar(applies.get(position).getAuthor_info().getAvatar_url(), applies.get(position).getAuthor_info().getUser_type(), 40);
		// The handlers look up applies.get(position) when tapped, so they act on whatever entry
		// sits at that index at click time.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.openProfile(context, applies.get(position).getUid());
			}
		});

		holder.copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				copyToClipboard(applies.get(position).getWeixin());
			}
		});
		
		return convertView;
	}
	
	/**
	 * Puts a plain-text clip under the fixed label "Label" as the primary clip, replacing what was
	 * there, then shows a copy-succeeded toast.
	 */
	private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clipData);
        ToastUtil.show(context, "复制成功");
    }
}
