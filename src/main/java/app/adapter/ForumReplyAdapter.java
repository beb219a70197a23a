/*
 * Renders a forum thread's replies as list rows, binding each reply into a recycled row and
 * sending like or unlike requests for a row. The host sets authorUid and currentUid through
 * setUserIds and the highlighted reply through setSelectedRid, and getView reads those fields on
 * every bind. Row actions never change the reply objects here: the more icon, the reply icon and a
 * finished like or unlike each pass the row position to the PositionCallback, so the shown state
 * only changes once the host updates the data and the list is bound again. Nested replies appear
 * through a ReplyAdapter in an inner list. Tapping them, or the all-replies link, opens
 * ForumReplyInfoActivity with the reply's rid.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.forum.ForumReplyInfoActivity;
import com.evtavia.mobile.bean.ForumReply;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.UserAvatarView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.PositionCallback;
import app.ui.dialog.OptionDialog;
import app.util.DateUtils2;
import app.util.ImageUrls;
import app.util.Navigator;
import app.util.ToastUtil;
import com.bumptech.glide.Glide;

public class ForumReplyAdapter extends BaseAdapter {

	/**
	 * Caches one row's child views so that a recycled row skips the findViewById lookups. It is
	 * stored as the row view's tag.
	 */
	public class ViewHolder {
		public TextView nickname, time, content, replyMore, toNickname, deleteLabel, likeNum, relation;
		public LinearLayout actionLayout, replyLayout;
		public ImageView image, replyIcon, moreIcon, likeIcon, txtReplyIcon;
		public RelativeLayout container;
		public UserAvatarView avatar;
		public ExpandableHeightListView replyList;
		public View moreView;
	}

	public Context context;
	/**
	 * Holds the caller's list by reference, because the constructor only assigns it. getCount and
	 * getView read it directly, so the host's later edits show up on the next bind.
	 */
	public List<ForumReply> replies = null;
	/**
	 * Receives row positions: onDeleted from the more icon, onSelected from the reply icon, and
	 * onScrolled after a like or unlike with a flag of 1 or 0 and the server's new like count.
	 */
	public PositionCallback listener = null;
	/**
	 * Compared with a reply's uid and to_uid to decide whether to append the author marker.
	 */
	public int authorUid;
	/**
	 * A reply aimed at this uid hides its reply-to name, so the viewer does not see their own name
	 * as the target.
	 */
	public int currentUid;
	/**
	 * The reply whose rid equals this value gets the bg_text background. It stays 0 until
	 * setSelectedRid is called.
	 */
	public int selectedRid;
	
	public ForumReplyAdapter(Context context, List<ForumReply> replies, PositionCallback listener) {
		super();
		this.context = context;
		this.replies = replies;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	/**
	 * Returns null and 0 for every position, so nothing can fetch a reply through the adapter. The
	 * click handlers use the captured reply or position instead.
	 */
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
		// Inflates and looks up the views only when the ListView offers no recycled row. Otherwise
		// the holder is taken from the tag set below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forum_reply, null);
			holder.nickname = (TextView)convertView.findViewById(R.id.tv_nickname);
			holder.time = (TextView)convertView.findViewById(R.id.tv_time);
			holder.content = (TextView)convertView.findViewById(R.id.tv_content);
			holder.image = (ImageView)convertView.findViewById(R.id.iv_image);
			holder.replyIcon = (ImageView)convertView.findViewById(R.id.iv_reply);
			holder.container = (RelativeLayout)convertView.findViewById(R.id.rl_container);
			holder.avatar = (UserAvatarView)convertView.findViewById(R.id.iv_avatar);
			holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.ll_reply);
			holder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_more);
			holder.moreView = convertView.findViewById(R.id.view_more);
			holder.replyMore = (TextView)convertView.findViewById(R.id.tv_reply_more);
			holder.replyList = (ExpandableHeightListView)convertView.findViewById(R.id.reply_listview);
			holder.toNickname = (TextView)convertView.findViewById(R.id.tv_to_nickname);
			holder.txtReplyIcon = (ImageView)convertView.findViewById(R.id.txt_reply);
			holder.likeIcon = (ImageView)convertView.findViewById(R.id.iv_like);
			holder.likeNum = (TextView)convertView.findViewById(R.id.tv_like_num);
			holder.deleteLabel = (TextView)convertView.findViewById(R.id.tv_delete);
			holder.actionLayout = (LinearLayout)convertView.findViewById(R.id.ll_action);
			holder.relation = (TextView)convertView.findViewById(R.id.tv_relation);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final ForumReply reply = replies.get(position);
		
		// Both branches set a color because a recycled row still has the previous row's
		// background.
		if(selectedRid == reply.getRid()){
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.bg_text));
		}else{
			holder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
		}
		
		// Adds the author marker when the writer is the thread author. For example, authorUid 7
		// and uid 7 gives the nickname followed by the marker.
		if(reply.getUid() != authorUid){
			holder.nickname.setText(reply.getAuthor_info().getNickname());
		}else{
			holder.nickname.setText(reply.getAuthor_info().getNickname()+"(作者)");
		}
		// The target name shows only for a real target that is not the viewer. For example, to_uid
		// 0 hides it, to_uid equal to currentUid hides it, and to_uid 9 shows it.
		if(reply.getTo_uid() > 0 && reply.getTo_uid() != currentUid){
			holder.toNickname.setVisibility(View.VISIBLE);
			holder.txtReplyIcon.setVisibility(View.VISIBLE);

			if(reply.getTo_uid() != authorUid){
				holder.toNickname.setText(reply.getTo_nickname());
			}else{
				holder.toNickname.setText(reply.getTo_nickname()+"(作者)");
			}
		}else{
			holder.toNickname.setVisibility(View.GONE);
			holder.txtReplyIcon.setVisibility(View.GONE);
		}
		
		holder.time.setText(DateUtils2.formatTime(reply.getCreated_time()));
		holder.avatar.setAvatar(reply.getAuthor_info().getAvatar_url(), reply.getAuthor_info().getUser_type(), 40);
		// Listeners are set again on every bind so that a recycled row opens the profile of the
		// reply it now shows, not the one it showed before.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.openProfile(context, reply.getUid());
			}
		});

		holder.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.openProfile(context, reply.getUid());
			}
		});
		holder.toNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Navigator.openProfile(context, reply.getTo_uid());
			}
		});
		
		// The inner list shows only for a non-null, non-empty reply_list. A new ReplyAdapter is
		// built on each bind from the current nested replies.
		if(reply.getReply_list() != null && reply.getReply_list().size() > 0){
			holder.replyLayout.setVisibility(View.VISIBLE);
			holder.replyList.setExpanded(true);
			
			ReplyAdapter adapter = new ReplyAdapter(context, authorUid, reply.getUid(), reply.getReply_list());
			holder.replyList.setAdapter(adapter);
			holder.replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int index, long id) {
					// Opens the detail screen for the parent reply and passes the tapped nested
					// reply's rid as select_rid.
					context.startActivity(new Intent(context, ForumReplyInfoActivity.class)
						.putExtra("rid", reply.getRid()).putExtra("select_rid", reply.getReply_list().get(index).getRid()));
				}
			});
			
			// reply_num is the server's total, compared separately from the inline list. For
			// example, reply_num 5 shows the link with 5 in its text, and reply_num 2 hides it.
			if(reply.getReply_num() > 2){
				holder.replyMore.setVisibility(View.VISIBLE);
				holder.moreView.setVisibility(View.VISIBLE);
				holder.replyMore.setText("查看所有"+ reply.getReply_num() +"条回复");
				holder.replyMore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context, ForumReplyInfoActivity.class)
							.putExtra("rid", reply.getRid()));
					}
				});
			}else{
				holder.replyMore.setVisibility(View.GONE);
				holder.moreView.setVisibility(View.GONE);
			}
		}else{
			holder.replyLayout.setVisibility(View.GONE);
		}
		
		// For a deleted reply only the delete label stays visible. The else branch restores
		// content, more icon and actions, and the checks below decide the image and relation.
		if(reply.getIs_delete() == 1){
			holder.deleteLabel.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			holder.moreIcon.setVisibility(View.GONE);
			holder.image.setVisibility(View.GONE);
			holder.actionLayout.setVisibility(View.GONE);
			holder.relation.setVisibility(View.GONE);
		}else{
			holder.deleteLabel.setVisibility(View.GONE);
			holder.content.setVisibility(View.VISIBLE);
			holder.moreIcon.setVisibility(View.VISIBLE);
			holder.actionLayout.setVisibility(View.VISIBLE);
			holder.content.setText(reply.getContent());
			holder.moreIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the position captured when the row was bound.
					listener.onDeleted(position);
				}
			});
			holder.replyIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onSelected(position);
				}
			});
			holder.likeIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When the profile check returns true, the tap stops there and no request is
					// sent.
					if(Navigator.ensureProfileComplete(context)) return;
					
					// Decides from is_like as stored in the bean: 0 sends a like, and any other
					// value sends an unlike.
					if(reply.getIs_like() == 0){
						likeReply(position);
					}else{
						unlikeReply(position);
					}
				}
			});
			
			if(reply.getIs_like() == 1){
				holder.likeIcon.setImageResource(R.drawable.icon_reply_like);
			}else{
				holder.likeIcon.setImageResource(R.drawable.icon_reply_like_un);
			}
			
			// A count of 0 hides the number. Otherwise it is drawn in the main color when liked
			// and in grey when not.
			if(reply.getLike_num() > 0){
				holder.likeNum.setVisibility(View.VISIBLE);
				holder.likeNum.setText(""+ reply.getLike_num());
				if(reply.getIs_like() == 1){
					holder.likeNum.setTextColor(context.getResources().getColor(R.color.main));
				}else{
					holder.likeNum.setTextColor(context.getResources().getColor(R.color.grey));
				}
			}else{
				holder.likeNum.setVisibility(View.GONE);
			}
			
			//图片
			if(reply.getImage_name() != null && !reply.getImage_name().equals("")){
				// Reached only for a non-null, non-empty image_name. The row loads a small
				// thumbnail, while a tap hands the raw name to the image dialog.
				holder.image.setVisibility(View.VISIBLE);
				
				Glide.with(context).load(ImageUrls.smallThumbUrl(reply.getImage_name())).into(holder.image);
				holder.image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						OptionDialog.showLocalOrUrlImageDialog(context, reply.getImage_name()).show();
					}
				});
			}else{
				holder.image.setVisibility(View.GONE);
			}
			
			// Relation 1 labels the author as a followed user and 2 as a colleague. Zero or less
			// hides the label.
			if(reply.getAuthor_info().getRelation() > 0){
				holder.relation.setVisibility(View.VISIBLE);
				if(reply.getAuthor_info().getRelation() == 1){
					holder.relation.setText("关注的人");
				}else if(reply.getAuthor_info().getRelation() == 2){
					holder.relation.setText("同事");
				}
			}else{
				holder.relation.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Posts the reply's rid to the like route. The cast in both callbacks requires the adapter's
	 * context to be an Activity, so that parsing and toasts run on the UI thread.
	 */
	private void likeReply(final int position){
		HashMap<String,String> params = new HashMap<String,String>();
    	ApiService apiClient = new ApiClient(context);
    	params.put("rid", ""+ replies.get(position).getRid());
    	apiClient.postUrl(params, 
                "https://www.app-server.example/API/index.php?r=forumReply/like", 
                new ResultCallback<String>() {

            @Override 
            public void onSuccess(final String result) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	try{
                	    	JSONObject returnObject = new JSONObject(result);
                	    	
                	    	// A return_code of 1000 reports success with flag 1 and the server's
                	    	// like_num. Any other code shows return_info as a toast.
                	    	if(returnObject.getInt("return_code") == 1000){
                	    		// data is read as a string and parsed again, which accepts data
                	    		// sent either as a nested object or as a JSON-encoded string.
                	    		JSONObject dataObject = new JSONObject(returnObject.getString("data"));
                	    		if(listener != null){
                    	    		listener.onScrolled(position, 1, dataObject.getInt("like_num"));
                    	    	}
                	    	}else{
                	    		ToastUtil.show(context, returnObject.getString("return_info"));
                	    	}
                	    	
                        }catch(Exception e){
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, final String errorMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	ToastUtil.show(context, errorMsg);
                    }
                });
            }
        });
	}
	
	/**
	 * Works like likeReply, but uses the unLike route and reports flag 0 to onScrolled.
	 */
	private void unlikeReply(final int position){
		HashMap<String,String> params = new HashMap<String,String>();
    	ApiService apiClient = new ApiClient(context);
    	params.put("rid", ""+ replies.get(position).getRid());
    	apiClient.postUrl(params, 
                "https://www.app-server.example/API/index.php?r=forumReply/unLike", 
                new ResultCallback<String>() {

            @Override 
            public void onSuccess(final String result) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	try{
                	    	JSONObject returnObject = new JSONObject(result);
                	    	
                	    	if(returnObject.getInt("return_code") == 1000){
                	    		JSONObject dataObject = new JSONObject(returnObject.getString("data"));
                	    		if(listener != null){
                    	    		listener.onScrolled(position, 0, dataObject.getInt("like_num"));
                    	    	}
                	    	}else{
                	    		ToastUtil.show(context, returnObject.getString("return_info"));
                	    	}
                	    	
                        }catch(Exception e){
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, final String errorMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    	ToastUtil.show(context, errorMsg);
                    }
                });
            }
        });
	}

	/**
	 * Nothing is refreshed here, so rows that are already shown keep their author and target
	 * labels until they are bound again.
	 */
	public void setUserIds(int authorUid, int currentUid){
		this.authorUid = authorUid;
		this.currentUid = currentUid;
	}

	/**
	 * Triggers no redraw. The highlight moves only when rows are next bound.
	 */
	public void setSelectedRid(int rid){
		selectedRid = rid;
	}
}
