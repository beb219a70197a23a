/*
 * A one-to-one chat screen that loads the peer's profile and pages of older history, then polls
 * for new messages, and sends text, image and node messages. Outgoing messages are added to the
 * shared `messages` list at once, keyed by their local millisecond send_time, and later updated in
 * place with the server cid or marked failed. Polling starts only after the first history page has
 * been handled, and each poll schedules the next one until onDestroy clears `historyLoaded`.
 * `fromType` (0, 1 or 2) picks the badge, whether the input bar or the contact bar is shown, and
 * where a tap on the title leads.
 */
package com.evtavia.mobile.activity.message;

import android.support.annotation.NonNull;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.MessageAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.common.MessageMarker;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.OptionDialog;
import app.ui.main.ConversationFragment;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.SendGuard;
import app.util.ToastUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.MainActivity;
import com.evtavia.mobile.activity.company.CompanyDetailActivity;
import com.evtavia.mobile.activity.match.MatchDetailActivity;
import com.evtavia.mobile.bean.MessageContent;
import com.evtavia.mobile.bean.NodeMsg;
import com.evtavia.mobile.bean.UserInfo;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChatActivity extends MainActivity2 implements View.OnClickListener {
	/**
	 * Read from the "to_uid" extra and 0 when it is absent. When fromType is 2 the same value is
	 * used as the company id.
	 */
	public int toUid;
	public static final int PAGE_SIZE = 20;
	public UploadManager uploader;
	public int fromType;
	/**
	 * Cid of the oldest loaded message, sent as last_id to fetch the next older page. It stays 0
	 * until the first non-empty page arrives.
	 */
	public int lastCid;
	public UserInfo targetUser;
	/**
	 * Set in initViews and cleared in onDestroy, so other screens can reach the open chat through
	 * it.
	 */
	public static ChatActivity instance;
	public TextView sendButton, matchTypeView, jobTypeView, titleView, contactButton;
	public ImageView imageButton;
	public TextView reportButton;
	public EditText inputEdit;
	public ListView messageList;
	public MessageAdapter adapter;
	public UserInfo currentUser;
	/**
	 * Ordered oldest first. The adapter is built on this same list, so every change is made in
	 * place and followed by a notify call.
	 */
	public List<MessageContent> messages = new ArrayList<>();
	/**
	 * Turns false once a page comes back empty or shorter than PAGE_SIZE. Both loadHistory and the
	 * scroll listener check it.
	 */
	public boolean hasMore = true;
	/**
	 * Filled in by loadTargetUser. The value 1 makes sendMessage refuse to send; it is 0 until
	 * that response arrives.
	 */
	public int isUserBlack;
	public Context context;
	public String toNickname;
	public RelativeLayout contactLayout, sendLayout;
	/**
	 * loadHistory's success path calls handleNodeIntent after every page, so this flag lets only
	 * the first call act.
	 */
	public boolean nodeSent = false;
	public boolean historyLoaded = false;

	/**
	 * Sends the node described by the "node_msg" JSON extra, and only when "is_send_node" is true.
	 * Because it runs after the first history page, the node message lands after the loaded
	 * history.
	 */
	private void handleNodeIntent() {
		if (nodeSent) return;
		nodeSent = true;
		boolean isSendNode = getIntent().getBooleanExtra("is_send_node", false);
		if (isSendNode) {
			sendNodeMessage(JsonUtils.parseObject(getIntent().getStringExtra("node_msg"), new NodeMsg()));
		}
	}

	/**
	 * Reads the intent extras, binds the views and wires the listeners. On a chat with yourself it
	 * returns before the input views are bound.
	 */
	private void initViews() {
		context = this;
		instance = this;
		AppSettings.init(this);
		ToastUtil.setStatusBar(this, "#ffffff", true);
		currentUser = YMApplication.getInstance().getUserInfo();
		toUid = getIntent().getIntExtra("to_uid", 0);
		toNickname = getIntent().getStringExtra("to_nickname");
		fromType = getIntent().getIntExtra("from_type", 0);
		titleView = findViewById(R.id.tv_page_title);
		if (toNickname != null && !toNickname.equals("")) {
			titleView.setText(toNickname);
		}

		if (toUid == currentUser.getUid()) {
			ToastUtil.showToast(context, "不能和自己聊天哦~");
			finish();
			return;
		}
		inputEdit = findViewById(R.id.et_content);
		reportButton = findViewById(R.id.btn_report);
		matchTypeView = findViewById(R.id.tv_type_match);
		jobTypeView = findViewById(R.id.tv_type_job);
		sendButton = findViewById(R.id.tv_send);
		imageButton = findViewById(R.id.iv_image);
		inputEdit.addTextChangedListener(textWatcher);
		messageList = findViewById(R.id.lv_message);
		contactButton = findViewById(R.id.btn_contact);
		contactLayout = findViewById(R.id.rl_contact);
		sendLayout = findViewById(R.id.rl_send);
		sendButton.setOnClickListener(this);
		imageButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		// The adapter passes back only the send_time of a failed message, and resendMessage uses
		// that value to find it.
		adapter = new MessageAdapter(context, messages, toUid, fromType, new MessageAdapter.OnResendListener() {
			@Override
			public void onResend(long sendTime) {
				resendMessage(sendTime);
			}
		});
		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReportDialog();
			}
		});
		messageList.setAdapter(adapter);
		// Returning false lets the list keep handling the touch, so it still scrolls while the
		// keyboard is being hidden.
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});
		messageList.setOnScrollListener(new ScrollListener());
		if (toUid == 0) {
			notificationManager.cancel(2);
		}
		// fromType 2 also swaps the input bar for the contact bar, so that kind of chat has no
		// text input on screen.
		if (fromType == 1) {
			matchTypeView.setVisibility(View.VISIBLE);
		} else if (fromType == 2) {
			jobTypeView.setVisibility(View.VISIBLE);
		}
		if (fromType == 2) {
			sendLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
		} else {
			sendLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.GONE);
		}
		// For fromType 0 the profile of toUid opens, for 1 the match detail, and for 2 the company
		// detail with toUid as company_id.
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromType == 0) {
					Navigator.openProfile(context, toUid);
				} else if (fromType == 1) {
					context.startActivity(new Intent(context, MatchDetailActivity.class).putExtra("to_uid", toUid));
				} else if (fromType == 2) {
					context.startActivity(new Intent(context, CompanyDetailActivity.class).putExtra("company_id", toUid));
				}
			}
		});
		showChatRuleHint();
	}

	/**
	 * Request code 1004 matches onRequestPermissionsResult, which calls pickPhoto again once the
	 * camera permission is granted.
	 */
	private void pickPhoto() {
		if (PermissionUtils.hasCameraPermission(context)) {
			PhotoPicker.pickSingleImage(false, context);
		} else {
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
		}
	}

	private void showReportDialog() {
		OptionDialog.showForumReportDialog(context, new DataCallback() {
			@Override
			public void onData(Object data) {
				ToastUtil.showToast(context, "举报成功");
			}
		}).show();
	}

	/**
	 * The flag is set right after the dialog is shown, so the rules dialog appears once per
	 * install no matter how it is closed.
	 */
	private void showChatRuleHint() {
		if (AppSettings.getInstance().isChatHintClick()) return;
		OptionDialog.showDescriptionDialog(this, "私信规则", "首次发起聊天，在对方未回复前只能发送一条消息；拉黑对方后将不会收到对方消息；如果对方有涉黄广告或其他违法行为，欢迎举报").show();
		AppSettings.getInstance().setChatHintClick(true);
	}

	private void pollNewMessages() {
		// onDestroy resets historyLoaded, so any poll still scheduled returns here and the polling
		// loop ends. A first history page that arrives after onDestroy starts no polling.
		if (!historyLoaded) return;  // ← 只有历史加载完才轮询
		// Scans from the end for the newest message sent by the peer. For [peer cid 5, me cid 6,
		// peer cid 7, me unsent] it sends 7, and it sends 0 when the peer has sent nothing.
		int lastReadCid = 0;
		for (int i = messages.size() - 1; i > -1; i--) {
			if (messages.get(i).getUid() == toUid) {
				lastReadCid = messages.get(i).getCid();
				break;
			}
		}
		Map<String, String> params = new HashMap<>();
		params.put("last_cid", lastReadCid + "");
		params.put("to_uid", toUid + "");
		// last_read_cid is how far the peer has read and goes to markMessagesRead. Any new
		// messages are added at the end and the list jumps to the bottom.
		new ApiClient(context).postUrl(params, "https://www.service.example/API/index.php?r=message/readNew", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(data);
							if (res.getInt("return_code") == 1000) {
								JSONObject inner = new JSONObject(res.getString("data"));
								int peerReadCid = inner.getInt("last_read_cid");
								markMessagesRead(peerReadCid);
								if (inner.has("message_list")) {
									List<MessageContent> newList = JsonUtils.parseList(inner.getString("message_list"), new MessageContent());
									messages.addAll(newList);
									adapter.notifyDataSetChanged();
									messageList.setSelection(messageList.getCount() - 1);
								}
							}
						} catch (Exception ignored) {
						}
						// A response always schedules the next poll after 3 seconds, even when it
						// is not code 1000 or fails to parse. A network failure retries after 1
						// second instead.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								pollNewMessages();
							}
						}, 3000);
					}
				});
			}

			@Override
			public void onFailure(String code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								pollNewMessages();
							}
						}, 1000);
					}
				});
			}
		});
	}

	/**
	 * Loads the peer's profile and block flag. Any code other than 1000, or a network failure,
	 * closes the screen.
	 */
	private void loadTargetUser() {
		Map<String, String> params = new HashMap<>();
		params.put("p_uid", toUid + "");
		params.put("from_type", fromType + "");
		new ApiClient(context).postUrl(params, "https://www.service.example/API/index.php?r=userInfo/chat", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(data);
							if (res.getInt("return_code") == 1000) {
								JSONObject dataObj = new JSONObject(res.getString("data"));
								targetUser = JsonUtils.parseObject(dataObj.getString("user_info"), new UserInfo());
								isUserBlack = dataObj.getInt("is_user_black");
								titleView.setText(targetUser.getNickname());
								// For company chats the company value becomes the adapter's avatar
								// URL, and the adapter is invalidated so rows already shown pick
								// it up.
								if (fromType == 2) {
									adapter.setAvatarUrl(targetUser.getCompany());
									adapter.notifyDataSetInvalidated();
									adapter.notifyDataSetChanged();
								}
							} else {
								ToastUtil.showToast(context, res.getString("return_info"));
								finish();
							}
						} catch (Exception ignored) {
						}
					}
				});
			}

			@Override
			public void onFailure(String code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, "请检查网络连接");
						finish();
					}
				});
			}
		});
	}

	/**
	 * Requests the page older than lastCid and puts it in front of what is loaded. On a network
	 * failure polling does not start; only a later successful call, such as one from the scroll
	 * listener, can start it.
	 */
	private void loadHistory() {
		if (!hasMore) return;
		ToastUtil.showLoading(context);
		Map<String, String> params = new HashMap<>();
		params.put("last_id", lastCid + "");
		params.put("to_uid", toUid + "");
		new ApiClient(context).postUrl(params, "https://www.service.example/API/index.php?r=message/history", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(data);
							if (res.getInt("return_code") == 1000) {
								JSONObject dataObj = new JSONObject(res.getString("data"));
								List<MessageContent> list = JsonUtils.parseList(dataObj.getString("message_list"), new MessageContent());
								// An empty page leaves the list and lastCid unchanged and ends
								// the paging.
								if (list.size() > 0) {
									// Old rows are copied out, then the new page is written first.
									// With [c21..c40] loaded and page [c1..c20], the list becomes
									// [c1..c40] and lastCid becomes 1.
									List<MessageContent> old = new ArrayList<>();
									old.addAll(messages);
									messages.clear();
									messages.addAll(list);
									messages.addAll(old);
									lastCid = messages.get(0).getCid();
									// A full page of 20 keeps hasMore true. A page of 7 means
									// nothing older is left.
									if (list.size() < PAGE_SIZE) {
										hasMore = false;
									}
									adapter.notifyDataSetChanged();
									// Selecting the last row of the new page, index 19 in the
									// example, keeps the row the user was looking at just below
									// the view.
									messageList.setSelection(list.size() - 1);
								} else {
									hasMore = false;
								}
							}
						} catch (Exception ignored) {
						}
						// 首次历史加载完才开始轮询
						if (!historyLoaded && !isDestroyed()) {
							// The flag is set before the call because pollNewMessages returns at
							// once while it is false.
							historyLoaded = true;
							pollNewMessages();
						}
						// 将该联系人会话未读数清零
						ConversationFragment cf = ConversationFragment.instance;
						if (cf != null) {
							cf.clearUnread(toUid);
						}
						handleNodeIntent();
						ToastUtil.dismissProgress();
					}
				});
			}

			@Override
			public void onFailure(String code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, "请检查网络连接");
						ToastUtil.dismissProgress();
					}
				});
			}
		});
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Switches between the image button and the send button as the input goes from empty to
	 * non-empty and back, and trims input past 100 characters.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		public CharSequence temp;
		public int selectionStart;
		public int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = inputEdit.getSelectionStart();
			selectionEnd = inputEdit.getSelectionEnd();
			// Input is capped at 100 characters. When over the cap, the characters over it, just
			// before the cursor, are deleted and the cursor is put back where the deletion began.
			if (temp.length() > 100) {
				ToastUtil.showToast(context, "已经超过最大输入限制");
				int tempSelection = selectionStart;
				int over = temp.length() - 100;
				s.delete(selectionStart - over, selectionEnd);
				inputEdit.setText(s);
				inputEdit.setSelection(tempSelection - over);
			}
			// The visibility checks make each toggle act only when the state actually flips, not
			// on every keystroke.
			if (temp.length() == 0 && imageButton.getVisibility() == View.GONE) {
				imageButton.setVisibility(View.VISIBLE);
				sendButton.setVisibility(View.GONE);
			}
			if (temp.length() > 0 && imageButton.getVisibility() == View.VISIBLE) {
				imageButton.setVisibility(View.GONE);
				sendButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only the first picked photo is used. If compression throws IOException, imagePath still
	 * holds the original path, so the uncompressed file is uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_PICK_IMAGE) {
			ArrayList<String> photos = data.getStringArrayListExtra("result");
			if (photos.size() > 0) {
				// This progress is dismissed by uploadImage, either when the token request fails
				// or when the upload completes.
				ToastUtil.showProgress(context, getString(R.string.waiting));
				String imagePath = photos.get(0);
				File baseFile = null;
				try {
					baseFile = new Compressor(context).compressToFile(new File(photos.get(0)));
					imagePath = baseFile.getPath();
				} catch (IOException e) {
				}
				uploadImage(imagePath);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_image:
				pickPhoto();
				break;
			case R.id.tv_send:
				sendText(inputEdit.getText().toString());
				break;
			case R.id.btn_contact:
				new AssistantDialog(this, "添加进厂专属职场经纪人微信，了解工作详情以及应聘流程").show();
				break;
		}
	}

	/**
	 * initViews must run before the network calls because they use context, toUid, fromType and
	 * the views it binds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initViews();
		// initViews finishes a chat with yourself before its views are set up.
		if (isFinishing()) return;
		// The profile and history requests run side by side. Until the profile arrives,
		// isUserBlack is 0 and sending is not blocked.
		loadTargetUser();
		loadHistory();
		checkNotificationPermission();
	}

	/**
	 * Clearing historyLoaded ends the polling loop. It also resets the global unread count and
	 * refreshes the badge on MainActivity.instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		historyLoaded = false;
		instance = null;
		YMApplication.getInstance().setUnreadCount(0);
		MainActivity.instance.updateUnreadBadge();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 1004) {
			if (PermissionUtils.isGranted(grantResults)) {
				pickPhoto();
			} else {
				ToastUtil.showToast(context, "调用拍摄功能需要授予摄像头权限");
			}
		}
	}

	public int getToUid() {
		return toUid;
	}

	/**
	 * Empty input is refused with a toast. After sending, the input is cleared and the image
	 * button comes back, matching what the text watcher does for empty text.
	 */
	private void sendText(String text) {
		if (text.equals("")) {
			ToastUtil.showToast(context, "请输入内容");
			return;
		}
		MessageContent messageContent = new MessageContent();
		messageContent.setType(0); // 文字
		messageContent.setTxt_content(text);
		sendMessage(messageContent);
		inputEdit.setText("");
		imageButton.setVisibility(View.VISIBLE);
		sendButton.setVisibility(View.GONE);
	}

	/**
	 * Notifies the adapter only when MessageMarker reports that it changed at least one message.
	 */
	private void markMessagesRead(int upToCid) {
		if (MessageMarker.markReadUpTo(messages, upToCid)) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches an upload token for a key built from the uid, then uploads the file under that key.
	 * For uid 1234567 the key is "message/12/1234/message_<seconds>.png".
	 */
	private void uploadImage(final String path) {
		final String key = "message/" + currentUser.getUid() / 100000 + "/" + currentUser.getUid() / 1000 + "/" + "message_" + (System.currentTimeMillis() / 1000) + ".png";
		final Map<String, String> params = new HashMap<>();
		params.put("key", key);
		new ApiClient(context).getQiniuToken(params, new ResultCallback<String>() {
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Created on first use and then reused for later uploads.
						if (uploader == null) {
							uploader = new UploadManager();
						}
						uploader.put(path, key, data, new UpCompletionHandler() {

							@Override
							public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
								// A null response counts as a failed upload. On success, the
								// storage key rather than a full URL is sent as the image's
								// file_url.
								if (response != null) {
									sendImageMessage(key);
								} else {
									ToastUtil.showToast(context, R.string.avatar_upload_failure);
								}
								ToastUtil.dismissProgress();
							}

						}, null);
					}
				});
			}

			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
						ToastUtil.dismissProgress();
					}
				});
			}
		});
	}

	/**
	 * Type 1 marks an image message. Its file_url holds the storage key made in uploadImage.
	 */
	private void sendImageMessage(String url) {
		MessageContent messageContent = new MessageContent();
		messageContent.setType(1); // 图片
		messageContent.setFile_url(url);
		sendMessage(messageContent);
	}

	/**
	 * The node image is sent as file_url. Because node_id is set, postMessage adds the four node
	 * fields when node_id is above 0.
	 */
	private void sendNodeMessage(NodeMsg n) {
		MessageContent messageContent = new MessageContent();
		messageContent.setFile_url(n.getNode_img());
		messageContent.setNode_type(n.getNode_type());
		messageContent.setType(3); // 节点
		messageContent.setNode_price(n.getNode_price());
		messageContent.setNode_title(n.getNode_title());
		messageContent.setNode_id(n.getNode_id());
		sendMessage(messageContent);
	}

	/**
	 * Searches from the end because a message is most likely to fail soon after it was added
	 * there. A send_status of 1 marks the message as failed.
	 */
	private void markSendFailed(long sendTime) {
		for (int i = messages.size() - 1; i > -1; i--) {
			if (messages.get(i).getSend_time() == sendTime) {
				messages.get(i).setSend_status(1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fields that are null are left out of the request. Code 1000 stores the server cid and time,
	 * while any other code or a network failure marks the message failed. A parse exception leaves
	 * the message unchanged.
	 */
	private void postMessage(final MessageContent content) {
		Map<String, String> params = new HashMap<>();
		params.put("type", content.getType() + "");
		params.put("to_uid", content.getTo_uid() + "");
		if (content.getFile_url() != null) {
			params.put("file_url", content.getFile_url());
		}
		if (content.getTxt_content() != null) {
			params.put("txt_content", content.getTxt_content());
		}
		params.put("from_type", fromType + "");
		if (content.getNode_id() > 0) {
			params.put("node_id", content.getNode_id() + "");
			params.put("node_title", content.getNode_title() + "");
			params.put("node_price", content.getNode_price() + "");
			params.put("node_type", content.getNode_type() + "");
		}
		new ApiClient(context).postUrl(params, "https://www.service.example/API/index.php?r=message/create", new ResultCallback<String>() {
			@Override
			public void onSuccess(final String data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject res = new JSONObject(data);
							if (res.getInt("return_code") == 1000) {
								JSONObject dataObj = new JSONObject(res.getString("data"));
								int cid = dataObj.getInt("cid");
								int createdTime = dataObj.getInt("created_time");
								updateSent(content.getSend_time(), cid, createdTime);
							} else {
								markSendFailed(content.getSend_time());
								ToastUtil.showToast(context, res.getString("return_info"));
							}
						} catch (Exception ignored) {
						}
					}
				});
			}

			@Override
			public void onFailure(String code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						markSendFailed(content.getSend_time());
					}
				});
			}
		});
	}

	/**
	 * Stamps the message before posting. The millisecond send_time is the local key that
	 * updateSent, markSendFailed and resendMessage use to find it, and created_time is the same
	 * moment in seconds.
	 */
	private void sendMessage(MessageContent messageContent) {
		if (isUserBlack == 1) {
			ToastUtil.showToast(context, "已经被对方拉黑，不能发送消息");
			return;
		}
		SendGuard.check(context);
		messageContent.setSend_time(System.currentTimeMillis());
		messageContent.setCreated_time((int) (System.currentTimeMillis() / 1000));
		messageContent.setTo_uid(toUid);
		messageContent.setUid(currentUser.getUid());
		messageContent.setIs_read(0);
		postMessage(messageContent);
		// The message is added at the end right away, before the server answers, and the list
		// scrolls to it.
		messages.add(messageContent);
		adapter.notifyDataSetChanged();
		messageList.setSelection(messageList.getCount() - 1);
	}

	/**
	 * Replaces the local cid and creation time with the server's values, found by the message's
	 * send_time.
	 */
	private void updateSent(long sendTime, int cid, int createdTime) {
		for (int i = messages.size() - 1; i > -1; i--) {
			if (messages.get(i).getSend_time() == sendTime) {
				messages.get(i).setCid(cid);
				messages.get(i).setCreated_time(createdTime);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Copies the failed message and removes the original. The copy gets a new send_time and goes
	 * to the end of the list as a new send.
	 */
	private void resendMessage(long sendTime) {
		for (int i = messages.size() - 1; i > -1; i--) {
			if (messages.get(i).getSend_time() == sendTime) {
				MessageContent mContent = new MessageContent(messages.get(i));
				messages.remove(i);
				sendMessage(mContent);
				break;
			}
		}
	}

	private void hideKeyboard(View v) {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Loads older history when scrolling stops with the first row visible and more pages remain.
	 */
	public class ScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滚动停止
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
					view.getFirstVisiblePosition() == 0 && hasMore) {
				loadHistory();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

}
