/*
 * Builds chat bubbles, inflating a sent or received layout for each message depending on whether
 * its uid matches the user read at construction. For the user's own messages it shows a spinner
 * until the server assigns a cid, then a delivered or read label from is_read. A nonzero
 * send_status shows a resend icon instead, which hands send_time to OnResendListener. A timestamp
 * shows on the first message and wherever a message is not close in time to the one before it.
 * type picks the body: 0 is text, 1 is an image, and any other value is a card with image, title
 * and price.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.mall.ProductDetailActivity;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.bean.MessageContent;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.OptionDialog;
import app.util.DateUtils2;
import app.util.ImageUrls;
import app.util.Navigator;
import com.bumptech.glide.Glide;

public class MessageAdapter extends BaseAdapter {

	public class ViewHolder {
		public TextView timestamp, content, ackStatus, nodeTitle, nodePrice;
		public CircleImageView avatar;
		public ImageView image, sendStatus, nodeImage;
		public ProgressBar progressBar;
		public RelativeLayout nodeLayout;
	}

	public Context context;
	/**
	 * Read once in the constructor, so every sent-or-received decision uses the user logged in at
	 * that moment.
	 */
	public UserInfo currentUser;
	public List<MessageContent> messages = new ArrayList<MessageContent>();
    public int source;
    /**
     * Picks where an avatar tap goes: 0 opens the profile, 1 MatchDetailActivity, 2
     * CompanyDetailActivity. Value 2 also enables the avatarUrl override.
     */
    public int chatType;
    /**
     * An empty string means no override, so for chatType 2 the avatar stays as the layout inflated
     * it.
     */
    public String avatarUrl = "";
	public OnResendListener resendListener;
	public interface OnResendListener {
		/**
		 * Receives the send_time of the message whose resend icon was tapped.
		 */
		public void onResend(long send_time);
	}

	public MessageAdapter(Context context, List<MessageContent> messages, int source, int chatType, OnResendListener resendListener) {
		super();
		this.context = context;
		this.messages = messages;
		this.source = source;
		this.chatType = chatType;
		this.currentUser = YMApplication.getInstance().getUserInfo();
		this.resendListener = resendListener;
	}

	public void setAvatarUrl(String avatarUrl){
        this.avatarUrl = avatarUrl;
    }

	@Override
	public int getCount() {
		return messages.size();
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
		final MessageContent message = messages.get(position);
		// convertView is never reused. Every call inflates a fresh layout and holder, so no
		// visibility or listener carries over between the sent and received layouts.
		final ViewHolder viewHolder = new ViewHolder();

		if (message.getUid() == currentUser.getUid()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_sent, null);
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_receive, null);
		}
		viewHolder.timestamp = (TextView)convertView.findViewById(R.id.tv_timestamp);
		viewHolder.content = (TextView)convertView.findViewById(R.id.tv_content);
		viewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.iv_avatar);
		viewHolder.image = (ImageView)convertView.findViewById(R.id.iv_image);
		viewHolder.nodeLayout = (RelativeLayout)convertView.findViewById(R.id.ll_node);
		viewHolder.nodeImage = (ImageView)convertView.findViewById(R.id.iv_node_img);
		viewHolder.nodeTitle = (TextView)convertView.findViewById(R.id.tv_node_title);
		viewHolder.nodePrice = (TextView)convertView.findViewById(R.id.tv_node_price);

		try{
            viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_sending);
    		viewHolder.ackStatus = (TextView)convertView.findViewById(R.id.tv_ack_status);
    		viewHolder.sendStatus = (ImageView)convertView.findViewById(R.id.iv_send_status);
        }catch(Exception e){
        }

        // uid 0 always gets the launcher icon. Other senders get the avatarUrl thumbnail only for
        // chatType 2 with a non-empty URL.
        if (message.getUid() == 0){
            Glide.with(context).load(R.drawable.ic_launcher).into(viewHolder.avatar);
        }else{
            if(chatType == 2 && !avatarUrl.equals("")){
                Glide.with(context).load(ImageUrls.smallThumbUrl(avatarUrl)).into(viewHolder.avatar);
            }
        }

		if(message.getUid() == currentUser.getUid()){//自己发送的消息
            if (message.getCid() == 0){//刚发送，还没有cid
                viewHolder.ackStatus.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }else{
                viewHolder.progressBar.setVisibility(View.GONE);
            }
        }

		// Once the server has assigned a cid, the label shows: is_read 0 gives the delivered text
		// and any other value gives the read text, each with its own background.
		if(message.getUid() == currentUser.getUid() && message.getCid() > 0){
            viewHolder.ackStatus.setVisibility(View.VISIBLE);
            if(message.getIs_read() == 0){//已送达
                viewHolder.ackStatus.setText("已送达");
                viewHolder.ackStatus.setBackgroundResource(R.drawable.chat_bg_ack_deliver);
            }else{//已读
                viewHolder.ackStatus.setText("已读");
                viewHolder.ackStatus.setBackgroundResource(R.drawable.chat_bg_ack_read);
            }
		}

		viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on the user's own avatar, or on a uid of 0 or less, do nothing. Otherwise
				// the uid is passed as to_uid or company_id, depending on chatType.
				if(message.getUid() == currentUser.getUid() || message.getUid() <= 0) return;
				if(chatType == 0){
                    Navigator.openProfile(context, message.getUid());
                }else if(chatType == 1){
                    context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", message.getUid()));
                }else if(chatType == 2){
                    context.startActivity(new Intent(context, CompanyDetailActivity.class).putExtra("company_id", message.getUid()));
                }
			}
		});
		
		//发送失败
		if(message.getUid() == currentUser.getUid()){
			// Runs after the ack logic on purpose: a nonzero send_status hides both the spinner
			// and the ack label set above, so a failed message shows only the resend icon.
			if(message.getSend_status() == 0){
		    	viewHolder.sendStatus.setVisibility(View.GONE);
		    }else{
		    	viewHolder.ackStatus.setVisibility(View.GONE);
	            viewHolder.progressBar.setVisibility(View.GONE);
		    	viewHolder.sendStatus.setVisibility(View.VISIBLE);
		    	viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						resendListener.onResend(message.getSend_time());
					}
				});
		    }
		}
		
		// Position 0 always gets a timestamp. Later rows hide it when the time is close to the
		// previous message's time, or when either time is 0 or less. For example, a previous time
		// of 0 hides the current one.
		if(position == 0){
			viewHolder.timestamp.setText(DateUtils2.formatChatTime(message.getCreated_time()));
			viewHolder.timestamp.setVisibility(View.VISIBLE);
		}else{
			if(DateUtils2.isCloseTime(message.getCreated_time(), messages.get(position - 1).getCreated_time())
					|| messages.get(position - 1).getCreated_time() <= 0 || message.getCreated_time() <= 0){
				viewHolder.timestamp.setVisibility(View.GONE);
			}else{
				viewHolder.timestamp.setText(DateUtils2.formatChatTime(message.getCreated_time()));
				viewHolder.timestamp.setVisibility(View.VISIBLE);
			}
		}
		
		if(message.getType() == 0){
			viewHolder.content.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
			viewHolder.nodeLayout.setVisibility(View.GONE);
			viewHolder.content.setText(message.getTxt_content());
		}else if(message.getType() == 1){
			viewHolder.content.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.VISIBLE);
			viewHolder.nodeLayout.setVisibility(View.GONE);
			Glide.with(context).load(ImageUrls.smallThumbUrl(message.getFile_url())).into(viewHolder.image);
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OptionDialog.showLocalOrUrlImageDialog(context, message.getFile_url()).show();
				}
			});
		}else{
			viewHolder.content.setVisibility(View.GONE);
			viewHolder.nodeLayout.setVisibility(View.VISIBLE);
			viewHolder.image.setVisibility(View.GONE);
			Glide.with(context).load(ImageUrls.smallThumbUrl(message.getFile_url())).into(viewHolder.nodeImage);
			viewHolder.nodeTitle.setText(message.getNode_title());
			// The price is shown with a yuan sign in front of the raw node_price value.
			viewHolder.nodePrice.setText("¥"+ message.getNode_price());

			viewHolder.nodeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only type 3 with node_type 1 opens the product screen, using node_id as pid.
					// Other card types ignore the tap.
					if(message.getType() == 3 && message.getNode_type() == 1){
						context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("pid", message.getNode_id()));
					}
					
				}
			});
		}

		return convertView;
	}
}
