/*
 * Shows one forum reply (the head reply) above a paged list of the replies made to it, all loaded
 * from the forum API using the "rid" intent extra. loadReplyInfo fills headReplies and replies and
 * sets postId. Pull-down runs it again, and pull-up calls loadMoreReplies, which pages by the rid
 * of the last loaded reply. Taps and adapter callbacks lead to showReplyPopup, or to
 * showReplyMenu, which uses selectedIndex (-1 for the head reply) to pick the reply to delete,
 * report or answer. The reply popup is built once and reused, and the image it attaches comes back
 * through pickImage, the permission results and onActivityResult.
 */
package com.evtavia.mobile.activity.forum;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.ForumReplyAdapter;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.callback.PositionCallback;
import app.common.AppSettings;
import app.ui.dialog.OptionDialog;
import app.popup.ForumReplyPopup;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ForumReply;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the comment button and the jump-to-post link, and both clicks go
 * to onClick.
 */
public class ForumReplyInfoActivity extends MainActivity2 implements OnClickListener {

	/**
	 * Set to this in initViews and used as the Context for toasts, dialogs, adapters and intents.
	 */
	public Context context;
	/**
	 * Filled by each successful loadReplyInfo, and its uid is handed to both adapters.
	 */
	public ForumPost post;
	/**
	 * Read once in initViews, and showReplyMenu compares its uid with reply authors to choose the
	 * dialog options.
	 */
	public UserInfo currentUser;
	public TextView jumpPostView, commentButton;
	public PullToRefreshScrollView refreshLayout;
	public ExpandableHeightListView infoListView, replyListView;
	/**
	 * replyId comes from the "rid" extra and names the head reply in every load request. postId is
	 * the head reply's pid, which stays 0 until the first load succeeds. selectedRid comes from
	 * the "select_rid" extra and is only passed on to replyAdapter.
	 */
	public int replyId, postId, selectedRid;
	/**
	 * Holds at most one element, the head reply, and each successful loadReplyInfo replaces it.
	 */
	public List<ForumReply> headReplies = new ArrayList<>();
	/**
	 * Starts with reply_list from loadReplyInfo, then grows with pages from loadMoreReplies and
	 * with replies posted through the popup.
	 */
	public List<ForumReply> replies = new ArrayList<>();
	// Replies posted here and appended before the pages reached them.
	public List<ForumReply> postedReplies = new ArrayList<>();
	public ForumReplyAdapter infoAdapter, replyAdapter;
	/**
	 * Set from the "is_from_noti" extra, and only when it is true does initViews make the
	 * jump-to-post link visible.
	 */
	public boolean fromNotification = false;
	public int selectedIndex; // 选中项的索引

	/**
	 * Stays null until the first showReplyPopup call that gets past the profile check, and is then
	 * reused. The postId it receives is the value at the moment it is built.
	 */
	public ForumReplyPopup replyPopup;
	public ForumReply selectedReply; // 选中项

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_reply_info);

		initViews();
		loadReplyInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the intent extras and builds two adapters over the shared lists. Positions reported by
	 * infoAdapter index headReplies, and positions reported by replyAdapter index replies.
	 */
	private void initViews() {
		context = this;

		currentUser = YMApplication.getInstance().getUserInfo();

		AppSettings.init(this);

		replyId = getIntent().getIntExtra("rid", 0);
		selectedRid = getIntent().getIntExtra("select_rid", 0);
		fromNotification = getIntent().getBooleanExtra("is_from_noti", false);

		infoAdapter = new ForumReplyAdapter(context, headReplies, new PositionCallback() {

			@Override
			public void onSelected(int position) {
				ForumReplyInfoActivity.this.showReplyPopup(headReplies.get(position).getUid(), headReplies.get(position).getAuthor_info().getNickname(), headReplies.get(position).getRid());
			}

			@Override
			public void onDeleted(int position) {
				// -1 tells showReplyMenu to act on headReplies.get(0) and not on an entry of
				// replies.
				selectedIndex = -1;
				showReplyMenu();
			}

			@Override
			public void onScrolled(int position, int isLike, int likeNum) {
				// Copies the like state from the callback into the model so that later redraws
				// keep it.
				headReplies.get(position).setIs_like(isLike);
				headReplies.get(position).setLike_num(likeNum);
				infoAdapter.notifyDataSetChanged();
			}
		});

		infoListView = (ExpandableHeightListView) findViewById(R.id.listview_info);
		jumpPostView = (TextView) findViewById(R.id.tv_jump_post);
		jumpPostView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		jumpPostView.getPaint().setAntiAlias(true);
		jumpPostView.setOnClickListener(this);
		if (fromNotification)
			jumpPostView.setVisibility(View.VISIBLE);
		infoListView.setExpanded(true);
		infoListView.setAdapter(infoAdapter);

		replyListView = (ExpandableHeightListView) findViewById(R.id.listview_reply);
		replyListView.setExpanded(true);
		replyAdapter = new ForumReplyAdapter(context, replies, new PositionCallback() {

			@Override
			public void onSelected(int position) {
				ForumReplyInfoActivity.this.showReplyPopup(replies.get(position).getUid(), replies.get(position).getAuthor_info().getNickname(), replies.get(position).getRid());
			}

			@Override
			public void onDeleted(int position) {
				selectedIndex = position;
				showReplyMenu();
			}

			@Override
			public void onScrolled(int position, int isLike, int likeNum) {
				replies.get(position).setIs_like(isLike);
				replies.get(position).setLike_num(likeNum);
				replyAdapter.notifyDataSetChanged();
			}
		});
		replyListView.setAdapter(replyAdapter);

		replyAdapter.setSelectedRid(selectedRid);

		replyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows whose is_delete is not 0 have been flagged by deleteReply and open no
				// popup.
				if (replies.get(position).getIs_delete() == 0) {
					ForumReplyInfoActivity.this.showReplyPopup(replies.get(position).getUid(), replies.get(position).getAuthor_info().getNickname(), replies.get(position).getRid());
				}
			}
		});

		commentButton = (TextView) findViewById(R.id.btn_comment);
		commentButton.setOnClickListener(this);

		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// BOTH turns on both gestures: pull-down reloads from the start and pull-up fetches the
		// next page.
		refreshLayout.setMode(Mode.BOTH);
		refreshLayout.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				ForumReplyInfoActivity.this.loadMoreReplies();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				ForumReplyInfoActivity.this.loadReplyInfo();
			}
		});
	}

	/**
	 * Sends only rid. With return_code 1000, the handler parses post_info, reply_info and
	 * reply_list and replaces both lists. Any other code shows return_info and closes the
	 * activity. Parse exceptions are swallowed, and onRefreshComplete still runs afterwards so the
	 * pull indicator is released.
	 */
	private void loadReplyInfo() {
		ApiService apiAction = new ApiClient(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", replyId + "");

		String action = "https://www.forum.example/API/index.php?r=forumReply/info";
		apiAction.postUrl(params, action, new ResultCallback<String>() {

			@Override
			public void onFailure(String code, final String info) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, info);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String dataJson) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(dataJson);
							int code = jsonObject.getInt("return_code");

							if (code == 1000) {
								JSONObject dataJsonObj = new JSONObject(jsonObject.getString("data"));

								post = JsonUtils.parseObject(dataJsonObj.getString("post_info"), new ForumPost());
								ForumReply reply = JsonUtils.parseObject(dataJsonObj.getString("reply_info"), new ForumReply());
								List<ForumReply> results = JsonUtils.parseList(dataJsonObj.getString("reply_list"), new ForumReply());

								// postId is used later by deleteReply, by reports and by a newly
								// built reply popup.
								postId = reply.getPid();

								// The list is cleared so that a pull-down refresh starts again
								// from the first page and does not add the new page after the old
								// rows.
								replies.clear();

								// replyAdapter gets the post author and the head reply author,
								// while infoAdapter gets the post author in both places.
								replyAdapter.setUserIds(post.getUid(), reply.getUid());
								infoAdapter.setUserIds(post.getUid(), post.getUid());
								replies.addAll(results);

								headReplies.clear();
								headReplies.add(reply);

								notifyAdapters();
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
								ForumReplyInfoActivity.this.finish();
							}
						} catch (Exception ex) {

						}

						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}

	private void loadMoreReplies() {
		ApiService apiAction = new ApiClient(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", replyId + "");
		// Replies posted here are taken out first, so the cursor is the last reply that the pages
		// brought and the next page shows them again in their place.
		replies.removeAll(postedReplies);
		postedReplies.clear();
		replyAdapter.notifyDataSetChanged();
		// An empty list sends last_id "0". For example, with loaded rids 40, 41, 42 and a posted
		// reply 57 appended, 57 is removed above and last_id becomes "42".
		if (this.replies.size() == 0) {
			params.put("last_id", "0");
		} else {
			params.put("last_id", this.replies.get(this.replies.size() - 1).getRid() + "");
		}

		String action = "https://www.forum.example/API/index.php?r=forumReply/list";
		apiAction.postUrl(params, action, new ResultCallback<String>() {

			@Override
			public void onFailure(String code, final String info) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.showToast(context, info);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String dataJson) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(dataJson);
							int code = jsonObject.getInt("return_code");

							if (code == 1000) {
								JSONObject dataJsonObj = new JSONObject(jsonObject.getString("data"));

								List<ForumReply> results = JsonUtils.parseList(dataJsonObj.getString("list"), new ForumReply());

								// An empty page leaves the list as it is and shows the
								// no-more-data toast.
								if (results.size() > 0) {
									replies.addAll(results);
									replyAdapter.notifyDataSetChanged();
								} else {
									ToastUtil.showToast(context, R.string.no_more_data);
								}
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
								ForumReplyInfoActivity.this.finish();
							}
						} catch (Exception ex) {

						}

						// This runs after both the success path and a swallowed exception, so a
						// pull-up never leaves the indicator spinning.
						refreshLayout.onRefreshComplete();
					}

				});
			}
		});
	}

	/**
	 * Redraws the head reply view and the reply list together after loadReplyInfo replaces both
	 * lists.
	 */
	private void notifyAdapters() {
		infoAdapter.notifyDataSetChanged();
		replyAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();

		// Both actions need the head reply in headReplies, which only a successful loadReplyInfo
		// adds. Before that the list is empty and nothing is shown.
		if (headReplies.isEmpty())
			return;
		if (vId == R.id.btn_comment) {
			// The comment button answers the head reply, so the reply popup targets replyId
			// itself.
			showReplyPopup(headReplies.get(0).getUid(), headReplies.get(0).getAuthor_info().getNickname(), replyId);
		} else if (vId == R.id.tv_jump_post) {
			Intent intent = new Intent(context, ForumPostInfoActivity.class);
			intent.putExtra("pid", headReplies.get(0).getPid());
			startActivity(intent);
		}
	}

	/**
	 * On the first call, if ensureProfileComplete returns true, the method returns and replyPopup
	 * stays null, so the next call checks again. Every call applies the window settings and the
	 * dim again, shows the popup at the bottom and then sets the reply target.
	 */
	private void showReplyPopup(int toUid, String toNickname, int toRid) {
		if (replyPopup == null) {
			if (Navigator.ensureProfileComplete(context))
				return;

			replyPopup = new ForumReplyPopup(context, postId, new ForumReplyPopup.ReplyListener() {

				@Override
				public void onReplyIconClick() {
					ForumReplyInfoActivity.this.pickImage();
				}

				@Override
				public void onReplySuccess(ForumReply result, int tag) {
					// The new reply goes into both lists, so loadMoreReplies can take it out again
					// before it computes last_id.
					replies.add(result);
					postedReplies.add(result);
					replyAdapter.notifyDataSetChanged();

					// The scroll is posted to the view's queue so that it runs after the list has
					// laid out the new row, which makes the bottom include that row.
					refreshLayout.getRefreshableView().post(new Runnable() {

						@Override
						public void run() {
							refreshLayout.getRefreshableView().fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			});
		}

		replyPopup.setBackgroundDrawable(new BitmapDrawable());
		replyPopup.setFocusable(true);
		replyPopup.setOutsideTouchable(true);
		replyPopup.setAnimationStyle(R.style.DialogCartUp);

		// 设置PopupWindow退出监听
		replyPopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ToastUtil.setBackgroundAlpha(1.0f, context);
			}
		});
		// The screen is dimmed to half while the popup is open, and the dismiss listener above
		// sets it back to 1.0.
		ToastUtil.setBackgroundAlpha(0.5f, context);

		replyPopup.showAtLocation(replyPopup.getContentView(), Gravity.BOTTOM, 0, 0);
		replyPopup.setReplyTarget(replyId, toUid, toNickname, toRid);
	}

	/**
	 * Chooses the reply from selectedIndex and opens the options dialog. The callback reads
	 * selectedReply when an option is tapped.
	 */
	private void showReplyMenu() {
		if (selectedIndex == -1) {
			selectedReply = headReplies.get(0);
		} else {
			selectedReply = replies.get(selectedIndex);
		}

		if (selectedReply != null) {
			// For example, with current uid 7, selected reply author 9 and head reply author 7,
			// isMine is false and isTopicMy is true, so the dialog gets (true, true).
			boolean isMine = (selectedReply.getUid() == currentUser.getUid());
			boolean isTopicMy = (selectedReply.getUid() == currentUser.getUid() || headReplies.get(0).getUid() == currentUser.getUid());

			OptionDialog.showReplyMoreDialog(context, !isMine, isTopicMy, new DataCallback() {

				@Override
				public void onData(Object data) {
					String action = (String) data;

					// Only "delete", "report" and "reply" lead to an action. Any other string does
					// nothing.
					if (action.equals("delete")) {
						ForumReplyInfoActivity.this.deleteReply(selectedReply.getRid());
					} else if (action.equals("report")) {
						showReportMenu(postId, selectedReply.getRid());
					} else if (action.equals("reply")) {
						showReplyPopup(selectedReply.getUid(), selectedReply.getAuthor_info().getNickname(), selectedReply.getRid());
					}
				}
			}).show();
		}
	}

	/**
	 * Sends the reply's rid together with postId. The copy of selectedIndex decides which list
	 * gets the deleted flag when the response arrives.
	 */
	private void deleteReply(int rid) {
		final int index = selectedIndex;
		ApiService apiAction = new ApiClient(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("rid", rid + "");
		params.put("pid", postId + "");

		String action = "https://www.forum.example/API/index.php?r=forumReply/delete";
		apiAction.postUrl(params, action, new ResultCallback<String>() {

			@Override
			public void onFailure(String code, String info) {

			}

			@Override
			public void onSuccess(final String dataJson) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(dataJson);
							int code = jsonObject.getInt("return_code");

							if (code == 1000) {
								ToastUtil.showToast(context, "删除成功！");

								// selectedIndex is read when the request is sent, not when the
								// response arrives. The reply is only flagged as deleted, not
								// removed, so list positions and the last_id used for paging stay
								// the same.
								if (index > -1) {
									replies.get(index).setIs_delete(1);
									replyAdapter.notifyDataSetChanged();
								} else {
									headReplies.get(0).setIs_delete(1);
									infoAdapter.notifyDataSetChanged();
								}
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
							}
						} catch (Exception ex) {

						}
					}
				});
			}
		});
	}

	/**
	 * The dialog's result string is used as the report content for the given post and reply ids.
	 */
	private void showReportMenu(int postId, int replyId) {
		OptionDialog.showForumReportDialog(context, new DataCallback() {

			@Override
			public void onData(Object data) {
				reportContent((String) data, postId, replyId);
			}
		}).show();
	}

	private void reportContent(String content, int postId, int replyId) {
		ApiService apiAction = new ApiClient(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("content", content);
		// A positive replyId reports that reply with node_type "3". Otherwise the post id is sent
		// with node_type "2".
		if (replyId > 0) {
			params.put("node_id", replyId + "");
			params.put("node_type", "3");
		} else {
			params.put("node_id", postId + "");
			params.put("node_type", "2");
		}

		String action = "https://www.forum.example/API/index.php?r=report/create";
		apiAction.postUrl(params, action, new ResultCallback<String>() {

			@Override
			public void onFailure(String code, String info) {

			}

			@Override
			public void onSuccess(final String dataJson) {
				ForumReplyInfoActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							JSONObject jsonObject = new JSONObject(dataJson);
							int code = jsonObject.getInt("return_code");

							if (code == 1000) {
								ToastUtil.showToast(context, "举报成功！我们会尽快核实并处理~");
							} else {
								ToastUtil.showToast(context, jsonObject.getString("return_info"));
							}
						} catch (Exception ex) {

						}
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for PhotoPicker.REQUEST_PICK_IMAGE is handled, and only the
		// first returned path is passed to the popup.
		if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
			// 给发布图片的模块显示选择的图片。
			ArrayList<String> outputList;
			outputList = data.getStringArrayListExtra("result");

			// 如果现在有发布图片选择框存在
			if (outputList.size() > 0 && replyPopup != null) {
				replyPopup.setImagePath(outputList.get(0));
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The request codes match those sent by pickImage. For example, a missing camera
		// permission leads to 1004, and once it is granted pickImage runs again. If storage is
		// then missing it leads to 1002, and once that is granted the picker opens.
		switch (requestCode) {
		case 1002:
			if (PermissionUtils.isGranted(grantResults)) {
				pickImage();
			} else {
				ToastUtil.showToast(context, "调用拍照需要授予存储权限");
			}
			break;
		case 1004:
			if (PermissionUtils.isGranted(grantResults)) {
				pickImage();
			} else {
				ToastUtil.showToast(context, "调用拍照需要授予摄像机权限");
			}
			break;
		}
	}

	/**
	 * Asks for camera permission first, then storage permission, and opens the picker only when
	 * both are held.
	 */
	private void pickImage() {
		if (PermissionUtils.hasCameraPermission(context)) {
			if (PermissionUtils.hasStoragePermission(context)) {
				PhotoPicker.pickImageFixedSize(false, true, true, context, 1);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1002);
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1004);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
