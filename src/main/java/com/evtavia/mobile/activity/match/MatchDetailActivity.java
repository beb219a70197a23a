/*
 * Shows one match profile, identified by the integer extra "to_uid", and lets the viewer collect
 * it, report it, share it, preview its photos or send a WeChat request. onCreate binds the views,
 * then loadDetail posts to the detail endpoint. A successful reply fills the instance fields and
 * two static status fields on ForumMatchFragment, then redraws the screen. Every network callback
 * switches to the UI thread with runOnUiThread before touching views. Most private actions are
 * reached through public static wrappers that take the activity and forward to it, and the static
 * status fields later gate the WeChat button.
 */
package com.evtavia.mobile.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PhotoGridAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.common.WeChatShare;
import app.forum.detail.ForumMatchFragment;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.MatchRequestDialog;
import app.ui.dialog.OptionDialog;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpMatchInfo;
import com.evtavia.mobile.bean.CpMatchPhoto;
import com.evtavia.mobile.bean.CpShare;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.MatchInfoTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MatchDetailActivity extends MainActivity2 implements View.OnClickListener{
	
	public PullToRefreshScrollView pullRefreshScrollView;
	public List<CpMatchPhoto> photoList = new ArrayList<CpMatchPhoto>();
	public ExpandGridView photoGridView;
	public PhotoGridAdapter photoAdapter;
	
	public MatchInfoTag matchInfoTag;
	public ImageView coverImage;
	public TextView nicknameView;
	public TextView cityView;
	public TextView selfIntroduceView;
	public TextView counterIntroduceView;
	public TextView weixinButton;
	public TextView idNameView;
	public TextView idNumberView;
	public TextView idAreaView;
	public TextView followText;
	public ImageView followIcon;
	
	public Context context;
	public WeChatShare shareHelper;
	
	/**
	 * Target user id sent with every request; getIntExtra gives 0 when the extra is missing.
	 */
	public int toUid;
	/**
	 * The collect state as the server last reported it: 1 shows the collected look, and any other
	 * value shows the plain look.
	 */
	public int isCollect;
	/**
	 * Request state for this profile: 1 greys out and disables the WeChat button, and other values
	 * leave the button unchanged.
	 */
	public int requestStatus;
	/**
	 * Null until a detail load succeeds; built from the same "share" JSON as shareBean.
	 */
	public CpShare cpShare;
	public ShareBean shareBean;
	/**
	 * When true, the WeChat button only shows a toast and never opens the request dialog.
	 */
	public boolean fromWelcome;
	public CpMatchInfo matchInfo;
	
	private void initViews() {
		context = this;
		shareHelper = new WeChatShare(this);
		toUid = getIntent().getIntExtra("to_uid", 0);
		fromWelcome = getIntent().getBooleanExtra("from_welcome", false);
		
		AppSettings.init(context);
		
		nicknameView=(TextView) findViewById(R.id.tv_nickname);
		cityView=(TextView) findViewById(R.id.tv_city);
		selfIntroduceView=(TextView) findViewById(R.id.tv_self_introduce);
		counterIntroduceView=(TextView) findViewById(R.id.tv_counter_introduce);
		weixinButton=(TextView) findViewById(R.id.btn_weixin);
		followText=(TextView) findViewById(R.id.tv_follow);
		matchInfoTag=(MatchInfoTag) findViewById(R.id.cv_info_tag);
		coverImage=(ImageView) findViewById(R.id.iv_cover);
		idNameView=(TextView) findViewById(R.id.tv_id_name);
		idNumberView=(TextView) findViewById(R.id.tv_id_number);
		idAreaView=(TextView) findViewById(R.id.tv_id_area);
		photoGridView=(ExpandGridView) findViewById(R.id.photo_gridview);
		followIcon=(ImageView) findViewById(R.id.iv_follow);
		
		findViewById(R.id.ll_follow).setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
		
		ToastUtil.resizeView(this, coverImage, 1, 1.0);
		
		pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		
		// PULL_FROM_END means refresh starts only when the user pulls up at the bottom of the
		// scroll view, and that reruns loadDetail.
		pullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				reloadDetail(MatchDetailActivity.this);
			}
		});
		
		weixinButton.setOnClickListener(this);
		
		findViewById(R.id.iv_share_pyq).setOnClickListener(this);  //分享到朋友圈
		findViewById(R.id.iv_share_weixin).setOnClickListener(this);    //分享给微信好友
		findViewById(R.id.ll_share).setOnClickListener(this);    //分享
	}

	private void loadDetail() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The id goes as a string, so 42 is sent as "42".
		map.put("to_uid", ""+toUid);
		
		ApiClient apiClient = new ApiClient(context);
		String url = "https://www.matchapp.example/API/index.php?r=match/detail";
		apiClient.postUrl(map, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String error_number, String error_info) {
				// The callback may arrive off the main thread, so view work is posted to it.
				// onRefreshComplete stops a running pull-to-refresh spinner on failure too.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, error_info);
						pullRefreshScrollView.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(String resultBody) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonResult = new JSONObject(resultBody);
							int return_code = jsonResult.getInt("return_code");
							// 1000 is the success code checked by every request in this class; any
							// other code shows the server's return_info.
							if(return_code == 1000) {
								// "data" is read as a string and parsed a second time into its own
								// object.
								JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
								
								// The fields are assigned before bindDetail because fillDetail
								// reads matchInfo, photoList and requestStatus.
								matchInfo = JsonUtils.parseObject(jsonData.getString("match_info"), new CpMatchInfo());
								
								photoList = JsonUtils.parseList(jsonData.getString("photo_list"), new CpMatchPhoto());
								
								requestStatus = jsonData.getInt("request_status");
								// These values go into static fields shared with
								// ForumMatchFragment, and the WeChat button checks in onClick read
								// them from there.
								ForumMatchFragment.matchStatus = jsonData.getInt("status");
								ForumMatchFragment.checkStatus = jsonData.getInt("check_status");
								
								// One "share" object is parsed into two beans: ShareBean feeds the
								// share board and CpShare feeds the WeChat share buttons.
								shareBean = JsonUtils.parseObject(jsonData.getString("share"), new ShareBean());
								cpShare = JsonUtils.parseObject(jsonData.getString("share"), new CpShare());
								
								bindDetail(MatchDetailActivity.this);
								
								// is_collect is read after the screen is filled. A missing key
								// throws here and skips only the collect redraw, because the other
								// fields are already set.
								isCollect = jsonData.getInt("is_collect");
								refreshCollectState(MatchDetailActivity.this);
							} else {
								ToastUtil.showToast(context, jsonResult.getString("return_info"));
							}
						} catch (Exception e) {
							
						} finally {
							// finally stops the refresh spinner on success, on a server error code
							// and on a parse exception alike.
							pullRefreshScrollView.onRefreshComplete();
						}
					}
				});
			}
		});
	}
	
	public static void  bindDetail(MatchDetailActivity activity) {
		activity.fillDetail();
	}

	private void fillDetail() {
		// matchInfo must be non-null here; it is only called right after a successful parse.
		nicknameView.setText(matchInfo.getNickname());
		cityView.setText(matchInfo.getLoc_city_name());
		matchInfoTag.setData(matchInfo);
		
		selfIntroduceView.setText(matchInfo.getSelf_introduce());
		counterIntroduceView.setText(matchInfo.getCounter_introduce());
		
		idNameView.setText(matchInfo.getId_name());
		idNumberView.setText(matchInfo.getId_number());
		idAreaView.setText(matchInfo.getId_area());
		
		// The cover field holds a relative path that is joined to a fixed static host prefix
		// before Glide loads it into the square cover view.
		Glide.with(this).load("http://static.matchapp.example/" + matchInfo.getCover_image()).into(coverImage);
		
		refreshWeixinButton(MatchDetailActivity.this);
		
		// The photo section is made visible only when the list has entries. With an empty or null
		// list, ll_photo keeps whatever visibility it had, and a reload builds a new adapter.
		if(photoList!=null && photoList.size()>0) {
			// The adapter takes plain URLs, so each photo bean is reduced to its file URL in list
			// order. Grid positions therefore match photoList indices.
			List<String> imageUrlList=new ArrayList<String>();
			for(int i=0;i<photoList.size();i++) {
				imageUrlList.add(photoList.get(i).getFile_url());
			}
			photoAdapter=new PhotoGridAdapter(this, imageUrlList, null);
			photoAdapter.setShowDelete(false);	
			photoAdapter.enablePickMode();
			photoGridView.setAdapter(photoAdapter);
			
			photoAdapter.setListener(new PhotoGridAdapter.ImageClickListener() {
				@Override
				public void onImageClick(int position) {
					// A tap goes through onPhotoItemClick to checkPhoto, which asks the server
					// before opening the preview.
					onPhotoItemClick(MatchDetailActivity.this, position);
				}
			});
			
			findViewById(R.id.ll_photo).setVisibility(View.VISIBLE);
		}
	}
	
	public static void refreshWeixinButton(MatchDetailActivity activity) {
		activity.updateWeixinButton();
	}
	
	private void updateWeixinButton() {
		// Only status 1 changes the button. Because nothing resets it, a later reload with another
		// status leaves an already disabled button disabled.
		if(requestStatus == 1) {
			weixinButton.setText("加微信请求已发送");
			// Making the button not clickable stops further onClick calls for btn_weixin.
			weixinButton.setClickable(false);
			weixinButton.setBackgroundResource(R.drawable.btn_full_grey);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_detail);
		initViews();
		// loadDetail runs after initViews because its callbacks use the views and toUid that
		// initViews sets.
		loadDetail();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	//---------------------------------------------------------------------------------
	//举报
	//---------------------------------------------------------------------------------
		
	public static void openReportDialog(MatchDetailActivity activity) {
		activity.showReportDialog();
	}
	
	private void showReportDialog() {
		EditTextDialog.EditTextListener dialogCallback = new EditTextDialog.EditTextListener() {
			@Override
			public void onConfirm(String text) {
				sendReport(MatchDetailActivity.this, text);
			}

			@Override
			public void onCancel() {
				
			}
		};
		
		EditTextDialog dialog = new EditTextDialog(this, dialogCallback);
		dialog.setTitleText("举报", View.VISIBLE);
		dialog.setInputHint("请填写举报内容");
		dialog.setLineCount(5);
		dialog.show();
	}
	
	private void toggleCollect() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to_uid", ""+toUid);

		String url = "";
		// Only 0 selects the collect endpoint; any other value, including unexpected ones, selects
		// unCollect.
		if(isCollect == 0) {
			url = "https://www.matchapp.example/API/index.php?r=match/collect";
		} else {
			url = "https://www.matchapp.example/API/index.php?r=match/unCollect";
		}
		
		ApiClient apiClient = new ApiClient(context);
		apiClient.postUrl(map, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String error_number, String error_info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, error_info);
						pullRefreshScrollView.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(String resultBody) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonResult = new JSONObject(resultBody);
							int return_code = jsonResult.getInt("return_code");
							if(return_code == 1000) {
								JSONObject jsonData = new JSONObject(jsonResult.getString("data"));
								// The new state comes from the server reply rather than being
								// flipped locally, so a failed request leaves the icon as it was.
								isCollect = jsonData.getInt("is_collect");
								refreshCollectState(MatchDetailActivity.this);
							} else {
								ToastUtil.showToast(context, jsonResult.getString("return_info"));
							}
						} catch (Exception e) {
							
						} finally {
							pullRefreshScrollView.onRefreshComplete();
						}
					}
				});
			}
		});
	}
	
	public static void refreshCollectState(MatchDetailActivity activity) {
		activity.updateCollectView();
	}
	
	private void updateCollectView() {
		if(isCollect == 1) {
			followText.setText("取消收藏");
			followIcon.setImageResource(R.drawable.icon_btn_collect_select);
		} else {
			followText.setText("收藏");
			followIcon.setImageResource(R.drawable.icon_btn_collect);
		}
	}
	
	private void share() {
		// shareBean stays null until a detail load succeeds, so a tap before then does nothing.
		if(shareBean != null) {
			ShareHelper shareHelper = new ShareHelper(this, shareBean);
			shareHelper.openShareBoard();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_follow:				//收藏
			toggleCollect();
			break;
		case R.id.ll_share:				//分享
			share();
			break;
			
		case R.id.iv_more:					//更多
			DataCallback callback = new DataCallback() {
				@Override
				public void onData(Object data) {
					openReportDialog(MatchDetailActivity.this);
				}
			};
			
			// The options dialog has a single item, and its callback ignores the data it receives
			// and opens the report dialog.
			OptionDialog.showOneItemMoreDialog(context, "举报", callback).show();
			
			break;
			
		case R.id.btn_weixin:			//加微信	
			// Three checks run in order: fromWelcome, then matchStatus 0, then checkStatus 3. The
			// first that matches shows its toast and returns before any dialog opens.
			if(fromWelcome==true) {
				ToastUtil.showToast(context, "您还未开通脱单交友功能，请返回开通");
				return;
			}
			
			// matchStatus and checkStatus hold whatever was last written to ForumMatchFragment,
			// here or elsewhere; the values come from the last successful detail load on this
			// screen.
			if(ForumMatchFragment.matchStatus == 0) {  //还未开通脱单交友功能
				ToastUtil.showToast(context, "您还未开通脱单交友功能，请返回开通");
				return;
			}
			
			if(ForumMatchFragment.checkStatus == 3) {    //用户信息处于审核中，暂不能发送加微信请求
				ToastUtil.showToast(context, "信息处于审核中，暂不能发送加微信请求");
				return;
			}
			
			
			DataCallback applyCallback = new DataCallback() {
				@Override
				public void onData(Object data) {
					// When the dialog reports success, requestStatus is set locally to 1 and the
					// button is greyed out without reloading the detail.
					requestStatus = 1;
					refreshWeixinButton(MatchDetailActivity.this);
				}
			};
			
			MatchRequestDialog matchApplyDialog = new MatchRequestDialog(this, toUid, applyCallback);
			matchApplyDialog.show();
			
			break;
			
		case R.id.iv_share_weixin:			//发送给微信好友
			// The first argument, 0 here and 1 for the next case, picks the share target. cpShare
			// is null until a detail load succeeds.
			shareHelper.shareWebpage(0, cpShare, R.drawable.ic_launcher);
			break;
			
		case R.id.iv_share_pyq:			//分享至朋友圈
			shareHelper.shareWebpage(1, cpShare, R.drawable.ic_launcher);
		break;
		
		}
	}
	
	//-------------------------------------------------------相册预览---------------------------------------------------
	
	public static void onPhotoItemClick(MatchDetailActivity activity, int position) {
		activity.checkPhoto(position);
	}
	
	public static void openUploadDialog(MatchDetailActivity activity) {
		activity.showUploadDialog();
	}

	//重新加载详情
	public static void reloadDetail(MatchDetailActivity activity) {
		activity.loadDetail();
	}

	/**
	 * 往服务器发送举报信息
	 * @param activity
	 * @param text
	 */
	public static void sendReport(MatchDetailActivity activity, String text) {
		activity.submitReport(text);
	}
	
	private void submitReport(String text) {
		// Blank report text is rejected with a toast before any request is built.
		if(StringUtils.isEmpty(text) == true) {
			ToastUtil.showToast(context, "您没有填写内容");
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("to_uid", ""+toUid);
		map.put("content", ""+text);
		
		ApiClient apiClient = new ApiClient(context);
		String url = "https://www.matchapp.example/API/index.php?r=match/report";
		apiClient.postUrl(map, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String error_number, String error_info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, error_info);
					}
				});
			}

			@Override
			public void onSuccess(String resultBody) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonResult=new JSONObject(resultBody);
							// Any reply that parses shows the server's return_info, whatever the
							// return_code; a failed parse shows nothing.
							ToastUtil.showToast(context, jsonResult.getString("return_info"));
						} catch (Exception e) {
							
						}
					}
				});
			}
		});
	}
	
	//相册预览
	private void checkPhoto(int position) {
		// The photo check posts no parameters. Code 1000 opens the preview at the tapped position,
		// and any other code opens the upload prompt.
		HashMap<String, String> map = new HashMap<String, String>();		
		
		ApiClient apiClient = new ApiClient(context);
		String url = "https://www.matchapp.example/API/index.php?r=match/photoCheck";
		apiClient.postUrl(map, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String error_number, String error_info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, error_info);
					}
				});
			}

			@Override
			public void onSuccess(String resultBody) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject jsonResult=new JSONObject(resultBody);
							int return_code=jsonResult.getInt("return_code");
							if(return_code==1000) {
								photoAdapter.openPreview(position);  
							}else {
								openUploadDialog(MatchDetailActivity.this);
							}
						} catch (Exception e) {
							
						}
					}
				});
			}
		});
	}
	
	//提示上传相册
	private void showUploadDialog() {
		ConfirmDialog.ConfirmListener dialogCallback=new ConfirmDialog.ConfirmListener() {
			@Override
			public void onOk() {
				// Confirming opens MatchPhotoActivity; this screen stays on the back stack
				// underneath it.
				startActivity(new Intent(context, MatchPhotoActivity.class));
			}			
			@Override
			public void onCancel() {}
		};
		
		ConfirmDialog confirmDialog = new ConfirmDialog(context, dialogCallback);
		confirmDialog.setTitleText("您还没有上传相册", View.VISIBLE);
		confirmDialog.setOkButton("上传相册", View.VISIBLE);
		confirmDialog.show();
	}

}
