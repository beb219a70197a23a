/*
 * Lets a user write and publish a forum post of one of three kinds: a circle or square topic post,
 * a company review, or an exposure report. The kind comes from the "type" extra, and the post can
 * carry up to four photos or one video. init reads the intent extras, shows the matching form
 * sections and wires the clickable views to onClick. onActivityResult and
 * onRequestPermissionsResult feed the picked topics, circles and media back into the shared
 * fields. On publish, onClick checks the form and submitPost uploads the photos, or the video and
 * its thumbnail, on background threads; the last upload to finish calls postForum, which sends the
 * form and the remote keys to the server and closes the screen on success. currentMediaType
 * decides which media view is shown and which upload path runs.
 */
package com.evtavia.mobile.activity.forum;

import android.support.annotation.NonNull;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PhotoGridAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.main.ForumFragment;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.VideoChooseDialog;
import app.util.Navigator;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.util.VideoInfoReader;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.circle.CircleSearchActivity;
import com.evtavia.mobile.activity.circle.CircleTopicChooseActivity;
import com.evtavia.mobile.activity.video.VideoAlbumActivity;
import com.evtavia.mobile.activity.video.VideoCameraActivity;
import com.evtavia.mobile.bean.SimpleReturn;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.video.VideoPublishView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class ForumPublishActivity extends MainActivity2 implements View.OnClickListener{
	/**
	 * Request codes for onActivityResult; REQUEST_VIDEO is shared by the camera and the video
	 * album, which both return "video_url" and "image_url" extras.
	 */
	public final static int REQUEST_TOPIC = 1001; // 话题
	public final static int REQUEST_CIRCLE = 1002; // 厂圈
	public final static int REQUEST_VIDEO = 1103;
	
	/**
	 * Sources passed to pickMedia; SOURCE_VIDEO_ALBUM below is also a source even though it sits
	 * among the media types.
	 */
	public final static int SOURCE_PHOTO = 1;
	public final static int SOURCE_CAMERA = 2;
	

	/**
	 * Media mode of the post; photos and video never mix, since each successful pick overwrites
	 * currentMediaType.
	 */
	public final static int MEDIA_NONE = 0;
	public final static int MEDIA_PHOTO = 1;
	public final static int MEDIA_VIDEO = 2;
	public final static int SOURCE_VIDEO_ALBUM = 3;
	
	public Context context;
	public int currentMediaType = MEDIA_NONE;
	/**
	 * Kept so that after a permission prompt onRequestPermissionsResult can resume the same pick.
	 */
	public int pendingSource = SOURCE_PHOTO;
	public TextView publishButton;
	public RelativeLayout circleLayout,topicLayout;
	public LinearLayout wrapBack;
	public EditText contentEdit;
	public PhotoGridAdapter photoAdapter;
	public PhotoGridAdapter.PhotoActionListener adapterListener;
	public GridView photoGrid;
	public ConfirmDialog exitDialog;
    public ImageView pictureButton, videoButton;
    
    public LinearLayout fileLayout;
    public VideoPublishView videoPublishView;
    public VideoChooseDialog videoChooserDialog;
    public EditText titleEdit;
    public View title_line;

    /**
     * Local paths shown in the grid; an empty string marks the trailing add cell, so real photos
     * are counted with countSelectedPhotos rather than size().
     */
    public List<String> selectedPhotos = new ArrayList<String>();
    /**
     * Remote keys of finished photo uploads; the list's size counts completions, while
     * uploadedUrls keeps each key under its grid index so postForum can restore the selection
     * order.
     */
    public List<String> uploadedPhotos = new ArrayList<String>();
    public HashMap<Integer, String> uploadedUrls = new HashMap<Integer, String>();
    public ProgressDialog  uploadDialog;
    /**
     * localVideoPath and videoThumbPath are local files from the video result; videoUrl and
     * uploadedThumbUrl are remote keys, null until their upload completes.
     */
    public String localVideoPath, videoUrl, videoThumbPath, uploadedThumbUrl;
    public int videoDuration;
	/**
	 * Created lazily on the UI thread and reused by every photo and video upload.
	 */
	public UploadManager uploader;

	public TextView topicNameView,circleNameView,topicTextView,pageTitleView,companyNameView;
	public TextView companyContactView,phoneView,weixinView,jobNameView,workTimeView,salaryView;
	public String circleName;
	/**
	 * Filled by loadOptions and used as the choices of the start-year and salary dialogs.
	 */
	public String [] yearOptions;
    public String [] incomeOptions;

	public UserInfo userInfo;

	/**
	 * postType 0 is a circle or square topic post, 1 a company review, 2 an exposure report; an id
	 * of 0 means nothing chosen, which the publish check rejects for topicId.
	 */
	public int topicId = 0, companyId = 0, postType = 0, circleId = 0;
	public String topicName="",companyName="";
	/**
	 * isFromMate picks which list is refreshed after publishing; isSquare hides the circle chooser
	 * and drops the circle requirement.
	 */
	public boolean isFromMate=false;
	public boolean isSquare=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_publish);
		init();
	}

    private void init() {
        context = this;
        AppSettings.init(context);
        // All extras fall back to 0, false or empty, so the screen works when only some of them
        // are passed.
        isFromMate = getIntent().getBooleanExtra("is_from_mate", false);
        isSquare = getIntent().getBooleanExtra("is_square", false);
        topicId = getIntent().getIntExtra("topic_id", 0);
        companyId = getIntent().getIntExtra("company_id",0);
        circleId = getIntent().getIntExtra("circle_id", 0);
        circleName = getIntent().getStringExtra("circle_name");
        if (circleName==null){
            circleName = "";
        }
        postType = getIntent().getIntExtra("type",0);
        userInfo = YMApplication.getInstance().getUserInfo();

        photoGrid = (GridView) findViewById(R.id.photo_gridview);
        topicNameView = (TextView) findViewById(R.id.tv_topic_name);
        pageTitleView = (TextView) findViewById(R.id.tv_page_title);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        topicTextView = (TextView) findViewById(R.id.txt_topic);
        circleNameView = (TextView) findViewById(R.id.tv_circle_name);
        companyContactView = (TextView) findViewById(R.id.tv_to_company);
        weixinView = (TextView) findViewById(R.id.tv_to_weixin);
        phoneView = (TextView) findViewById(R.id.tv_to_phone);
        jobNameView = (TextView) findViewById(R.id.tv_job_name);
        workTimeView = (TextView) findViewById(R.id.tv_work_time);
        salaryView = (TextView) findViewById(R.id.tv_salary);
        contentEdit = (EditText) findViewById(R.id.et_content);
        titleEdit = (EditText) findViewById(R.id.et_title);
        title_line = findViewById(R.id.title_line);
        circleLayout = (RelativeLayout) findViewById(R.id.rl_circle_choose);
        publishButton = (TextView) findViewById(R.id.btn_publish);
        
        pictureButton = (ImageView)findViewById(R.id.iv_choose_picture);
        videoButton = (ImageView)findViewById(R.id.iv_choose_video);
        fileLayout = (LinearLayout) findViewById(R.id.ll_choose_file);
        videoPublishView = (VideoPublishView)findViewById(R.id.view_video);
        wrapBack= (LinearLayout) findViewById(R.id.wrap_back);
        topicLayout = (RelativeLayout) findViewById(R.id.rl_topic_choose);

        // Must run before any dialog in onClick reads the option arrays.
        loadOptions();
        
        // Each type shows its own form section; the views of the other sections stay in the
        // layout, and postForum reads only the ones matching postType.
        switch(postType){
        case 0://厂圈帖/广场话题帖
        	contentEdit.setHint("在这里输入帖子正文");
        	topicName = getIntent().getStringExtra("topic_name");
        	topicNameView.setText(topicName);

			findViewById(R.id.ll_circle).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_txt).setVisibility(View.VISIBLE);
        	// A square post has no circle, so the chooser and its divider are hidden and circleId
        	// stays 0.
        	if(!isSquare){
        		circleNameView.setText(circleName);
        		pageTitleView.setText("发布厂圈帖");
        	}else{
                circleLayout.setVisibility(View.GONE);
                pageTitleView.setText("发布广场话题帖");
				findViewById(R.id.view_circle).setVisibility(View.GONE);
        	}
        	break;
        case 1://点评帖
            findViewById(R.id.ll_company).setVisibility(View.VISIBLE);
        	companyName=getIntent().getStringExtra("company_name");
        	pageTitleView.setText("发布点评帖");
        	companyNameView.setText(companyName);
        	titleEdit.setVisibility(View.GONE);
        	title_line.setVisibility(View.GONE);
        	contentEdit.setHint("简单描述在职期间的状态（工作内容强度，生活条件，薪酬情况），这个企业有什么优点和缺点，对新人有什么建议等");
            break;
        case 2://曝光帖
    		pageTitleView.setText("发布曝光帖");
    		findViewById(R.id.ll_complain).setVisibility(View.VISIBLE);
        	contentEdit.setHint("请描述此劳务中介的失信行为，过程尽量清晰，图片可附上相关证明");
            break;
        }
        
        publishButton.setOnTouchListener(ToastUtil.pressListener);
        publishButton.setOnClickListener(this);
        wrapBack.setOnTouchListener(ToastUtil.pressListener);
        wrapBack.setOnClickListener(this);

        topicLayout.setOnClickListener(this);
        circleLayout.setOnClickListener(this);
        pictureButton.setOnClickListener(this);;
        videoButton.setOnClickListener(this);
        findViewById(R.id.rl_to_company).setOnClickListener(this);
		findViewById(R.id.rl_to_phone).setOnClickListener(this);
		findViewById(R.id.rl_to_weixin).setOnClickListener(this);
		findViewById(R.id.rl_job_name).setOnClickListener(this);
		findViewById(R.id.rl_work_time).setOnClickListener(this);
		findViewById(R.id.rl_salary).setOnClickListener(this);
        
        // Removing the video returns to the empty state, which shows the picture and video buttons
        // again; play uses the local file, not the uploaded one.
        videoPublishView.setCallback(new com.evtavia.mobile.view.video.VideoPublishView.VideoPublishCallback() {
			
			@Override
			public void onRemove() {
				currentMediaType = MEDIA_NONE;
				refreshMediaView();
			}
			
			@Override
			public void onPlay() {
				Navigator.openVideoPlayer(context, localVideoPath);
			}
		});

        // Runs last because the grid adapter needs selectedPhotos and the views bound above.
        initPhotoGrid();
    }
    
    /**
     * Hides all three media areas, then shows exactly one: the picker buttons when nothing is
     * chosen, the photo grid for photos, otherwise the video preview.
     */
    private void refreshMediaView() {
    	fileLayout.setVisibility(View.GONE);
    	videoPublishView.setVisibility(View.GONE);
    	photoGrid.setVisibility(View.GONE);
    	if (currentMediaType == MEDIA_NONE) {
			fileLayout.setVisibility(View.VISIBLE);
		} else if(currentMediaType == MEDIA_PHOTO){
			photoGrid.setVisibility(View.VISIBLE);
		}else{
			videoPublishView.setVisibility(View.VISIBLE);
		}
	}

    
    /**
     * Checks camera permission, then storage permission; a missing one is requested and the call
     * returns. Once it is granted, onRequestPermissionsResult calls back in with pendingSource, so
     * a user missing both sees two prompts in turn. Camera permission is asked for every source,
     * the photo album included.
     */
    private void pickMedia(int sourceType) {
    	pendingSource = sourceType;
		if (!PermissionUtils.hasCameraPermission(context)) {
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
			return;
		}
		if (!PermissionUtils.hasStoragePermission(context)) {
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
			return;
		}
		switch (pendingSource) {
		case SOURCE_PHOTO:
			openImagePicker();
			break;
		case SOURCE_CAMERA: 
			Intent videoCameraIntent = new Intent(context, VideoCameraActivity.class);
        	startActivityForResult(videoCameraIntent, REQUEST_VIDEO);
			
			break;
		case SOURCE_VIDEO_ALBUM: 

			Intent intent = new Intent(context, VideoAlbumActivity.class);
        	startActivityForResult(intent, REQUEST_VIDEO);
			break;
		}
	}
    
	private void openImagePicker() {
		// Asks only for as many images as keep the total at four; for example, with three photos
		// already chosen the picker allows one more.
		PhotoPicker.pickImageFixedSize(false, true, true, context, 4 - countSelectedPhotos());
	}


	/**
	 * The grid's add cell and delete buttons call back here; the adapter is built on
	 * selectedPhotos, and each later change to that list is pushed with notifyDataSetChanged.
	 */
	private void initPhotoGrid() {
    	adapterListener = new PhotoGridAdapter.PhotoActionListener() {
		  
			@Override
			public void onDeleteClick(int position) {
				removePhoto(position);
			}

			@Override
			public void onAddClick() {
				pickMedia(SOURCE_PHOTO);
			}
		};
		photoAdapter = new PhotoGridAdapter(context, selectedPhotos,adapterListener); 
		refreshPhotoGrid();
		photoGrid.setAdapter(photoAdapter);
	}

	
	private void addPlaceholder() {
		 
		selectedPhotos.add("");
	}

	
	/**
	 * Strips every empty placeholder, walking backward so removals don't shift the indexes still
	 * to be visited, then appends one if fewer than four photos remain; two photos give [a, b,
	 * ""], while four give no add cell.
	 */
	private void refreshPhotoGrid() {
		for(int i=(selectedPhotos.size()-1);i>-1;i--){
            if(selectedPhotos.get(i).equals("")){
                selectedPhotos.remove(i);
            }
        }
        if (selectedPhotos.size() < 4) {
            addPlaceholder();
        }
        photoAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * After the removal the placeholder is rebuilt as in refreshPhotoGrid, and when no photo is
	 * left the screen returns to the media picker buttons.
	 */
	private void removePhoto(int position) {
		selectedPhotos.remove(position);
		for(int i=(selectedPhotos.size()-1);i>-1;i--){
        	if(selectedPhotos.get(i).equals("")){
        		selectedPhotos.remove(i);
        	}
        }
		 if(selectedPhotos.size() == 0){
			 currentMediaType = MEDIA_NONE;
			 refreshMediaView();
		 }
		 
		if (selectedPhotos.size() < 4) {
            addPlaceholder();
        }
		photoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Picks the upload path by media mode; each upload path ends in postForum once all its files
	 * finish, and with no media postForum runs at once.
	 */
	private void submitPost() {
        // Photos are uploaded again on every attempt, so the keys always match the current
        // selection.
        if(countSelectedPhotos() > 0 && currentMediaType == MEDIA_PHOTO){
            uploadedPhotos.clear();
            uploadedUrls.clear();
            uploadImages();
        }else if(currentMediaType == MEDIA_VIDEO && !StringUtils.isEmpty(localVideoPath)){
        	uploadVideo();
        }else {
        	postForum();
        }

    }



	@Override
	public void onClick(View v) {
		// Publish checks run in order: type-specific fields, then non-empty content, then a title
		// of at most 16 characters; the first failure shows a toast and stops.
		switch (v.getId()) {
		case R.id.wrap_back:
			confirmExit();
			break;
		case R.id.iv_choose_picture:
			pickMedia(SOURCE_PHOTO);
			break;
		case R.id.iv_choose_video:
			// The chooser dialog is built once and reused on later taps.
			if (videoChooserDialog == null) {
				videoChooserDialog = new VideoChooseDialog(context,
						new VideoChooseDialog.VideoChooseListener() {

							@Override
							public void onGallery() {
								pickMedia(SOURCE_VIDEO_ALBUM);
							}

							@Override
							public void onCamera() {
								pickMedia(SOURCE_CAMERA);
								
							}
						});
			}
			videoChooserDialog.show();
			break;
		case R.id.rl_topic_choose:
	        Intent tagSel;
			// Square posts choose from the forum topic list, circle posts from the circle topic
			// list; both return topic_id and topic_name to onActivityResult under REQUEST_TOPIC.
			if(isSquare){
				tagSel = new Intent(context, ForumTopicListActivity.class);
	        	tagSel.putExtra("from_publish", true);
				startActivityForResult(tagSel, REQUEST_TOPIC);
			}else{
	        	tagSel = new Intent(context, CircleTopicChooseActivity.class);
	        	tagSel.putExtra("from_publish", true);
				startActivityForResult(tagSel, REQUEST_TOPIC);
			}
			break;
		case R.id.rl_circle_choose:
	        Intent intent = new Intent(context, CircleSearchActivity.class);
	        intent.putExtra("is_need_return", true);
	        startActivityForResult(intent,REQUEST_CIRCLE);
	        break;

		case R.id.btn_publish:
			if(postType==0) {
				if (topicId==0){
					ToastUtil.showToast(context,"请选择话题");
					return;
				}
				// Only non-square posts need a circle.
				if (circleId==0 && !isSquare){
					ToastUtil.showToast(context,"请选择厂圈");
					return;
				}
			}
			// Review posts need salary, job and start year, all read from the text of their
			// display views.
			if(postType==1) {
				if (salaryView.getText().toString().equals("")) {
					ToastUtil.showToast(context, "请选择月收入");
					return;
				}
				if (jobNameView.getText().toString().equals("")){
					ToastUtil.showToast(context,"请填写您的职位");
					return;
				}
				if (workTimeView.getText().toString().equals("")){
					ToastUtil.showToast(context,"请选择入职年份");
					return;
				}
			}
			// Exposure posts need at least one of the three target fields; any one filled is
			// enough.
			if(postType==2) {
				if (companyContactView.getText().toString().equals("")
						&&phoneView.getText().toString().equals("")
						&&weixinView.getText().toString().equals("")) {
					ToastUtil.showToast(context, "请填写曝光对象");
					return;
				}
			}

			if(contentEdit.getText().toString().equals("")){
				ToastUtil.showToast(context,"请填写内容~");
				return;
			}

			if(titleEdit.getText().toString().length()>16){
				ToastUtil.showToast(context,"标题不能超过16个字");
				return;
			}

			submitPost();
			break;
		case R.id.rl_to_company:
			// Each edit dialog starts with the view's current text and writes the confirmed text
			// back to that view; cancel leaves it unchanged.
			EditTextDialog editDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String content) {
					companyContactView.setText(content);
				}

				@Override
				public void onCancel() {

				}
			});
			editDialog.setInputText(companyContactView.getText().toString());
			editDialog.setTitleText("公司名称", View.VISIBLE);
			editDialog.setContentText("请填写公司准确全称，支持多个公司名称，中间用空格作为间隔", View.VISIBLE);
			editDialog.setInputLines(3);
			editDialog.show();
			break;
		case R.id.rl_to_phone:
			EditTextDialog phoneDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String content) {
					phoneView.setText(content);
				}

				@Override
				public void onCancel() {

				}
			});
			phoneDialog.setInputText(phoneView.getText().toString());
			phoneDialog.setTitleText("手机/微信号", View.VISIBLE);
			phoneDialog.setContentText("请填写手机或微信号，支持多个，中间用空格作为间隔", View.VISIBLE);
			phoneDialog.setInputLines(3);
			phoneDialog.show();
			break;
		// This row fills weixinView, which postForum sends as sue_douyin, while phoneView goes out
		// as sue_weixin.
		case R.id.rl_to_weixin:
			EditTextDialog weixinDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String content) {
					weixinView.setText(content);
				}

				@Override
				public void onCancel() {

				}
			});
			weixinDialog.setInputText(weixinView.getText().toString());
			weixinDialog.setTitleText("抖音/快手号", View.VISIBLE);
			weixinDialog.setContentText("请填写抖音或快手号，支持多个，中间用空格作为间隔", View.VISIBLE);
			weixinDialog.setInputLines(3);
			weixinDialog.show();
			break;
		case R.id.rl_salary:
			// which is an index into incomeOptions, so the salary text is always one of the
			// resource entries.
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
					.setItems(incomeOptions,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							salaryView.setText(incomeOptions[which]);
						}
					})
					.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) { }
					})
					.create()
					.show();
			break;
		case R.id.rl_job_name:
			EditTextDialog jobNameDialog = new EditTextDialog(this, new EditTextDialog.EditTextListener() {
				@Override
				public void onConfirm(String content) {
					jobNameView.setText(content);
				}

				@Override
				public void onCancel() {

				}
			});
			jobNameDialog.setInputText(jobNameView.getText().toString());
			jobNameDialog.setTitleText("职位名称", View.VISIBLE);
			jobNameDialog.setContentText("请填写您在职期间的职位名称", View.VISIBLE);
			jobNameDialog.show();
			break;
		case R.id.rl_work_time:
			new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setItems(yearOptions,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					workTimeView.setText(yearOptions[which]);
				}
			}).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { }
			}).create().show();
			break;
		default:
			break;
		}
	}

	/**
	 * Year choices run from the current year back four years; a current year of N gives N, N-1,
	 * N-2, N-3, N-4.
	 */
	private void loadOptions() {
		incomeOptions = getResources().getStringArray(R.array.array_post_income_type);
		Calendar c = Calendar.getInstance();
		int nowYear = c.get(Calendar.YEAR);
		yearOptions = new String[5];
		for(int i=0;i<yearOptions.length;i++){
			yearOptions[i]=String.valueOf(nowYear-i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through confirmExit and super is not called for it, so the key by itself
		// does not close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void confirmExit() {
		// A second tap while the dialog is open does nothing.
		if(exitDialog != null && exitDialog.isShowing()){
			return;
		}
		// With no real photo the grid holds only the placeholder, so a size below 2 means no
		// photo; if content and title are also empty, the screen closes without asking. A chosen
		// video is not part of this check.
		if (selectedPhotos.size() < 2 && contentEdit.getText().toString().equals("") && titleEdit.getText().toString().equals("")) {
			finish();
			return;
		}
		// The confirm dialog is created once; only OK finishes the activity.
		if (exitDialog == null) {
			exitDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onOk() {
					finish();
				}
				@Override
				public void onCancel() {

				}
			});
			 
			
			exitDialog.setTitleText("确定退出发布页面？", View.VISIBLE);
			exitDialog.setContent("", View.GONE);
		}
		exitDialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and leave all state unchanged.
		if (resultCode == RESULT_OK) {
			if(requestCode == PhotoPicker.REQUEST_PICK_IMAGE){
            	ArrayList<String> pathList = data.getStringArrayListExtra("result");
            	// The mode switches to photos only when at least one path comes back; new paths go
            	// after the existing ones, and refreshPhotoGrid then moves the placeholder back to
            	// the end.
            	if(pathList.size() > 0){
            		currentMediaType = MEDIA_PHOTO;
            		refreshMediaView();
             		selectedPhotos.addAll(pathList);
             		refreshPhotoGrid();
             	}
            }else if(requestCode == REQUEST_TOPIC){
            	// Choosing a topic hides the topic hint text.
            	topicId = data.getIntExtra("topic_id",0);
            	topicName = data.getStringExtra("topic_name");
            	topicNameView.setText(topicName);
            	topicTextView.setVisibility(View.GONE);
            }else if(requestCode == REQUEST_CIRCLE){
            	circleId = data.getIntExtra("circle_id",0);
            	circleName = data.getStringExtra("circle_name");
            	circleNameView.setText(circleName);
            }else if(requestCode == REQUEST_VIDEO){
            	// Video mode is set before the extras are read, so the preview shows before its
            	// thumbnail is set.
            	currentMediaType = MEDIA_VIDEO;
            	refreshMediaView();
            	localVideoPath = data.getStringExtra("video_url");
            	videoThumbPath = data.getStringExtra("image_url");
            	VideoInfoReader reader = new VideoInfoReader(localVideoPath);//视频信息获取
            	// getDuration gives milliseconds as a string, and the integer division yields
            	// whole seconds; "15600" becomes 15.
            	videoDuration = Math.round(Integer.valueOf(reader.getDuration())/1000);//视频时长
            	// Released right after reading the duration, since nothing else uses it.
            	reader.release();
            	videoPublishView.setVideoThumb(videoThumbPath);
            }
        }
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// These permission codes are separate from the activity request codes, so 1002 being also
		// REQUEST_CIRCLE causes no clash. A grant repeats pickMedia, which then checks the next
		// permission or opens the picker; a denial only shows a toast.
		switch (requestCode) {
		case 1004:
			if (PermissionUtils.isGranted(grantResults)) {
				pickMedia(pendingSource);
			} else {
				ToastUtil.showToast(context, "需要授予摄像机权限");
			}
			break;
			case 1002:
				if (PermissionUtils.isGranted(grantResults)) {
					pickMedia(pendingSource);
				} else {
					ToastUtil.showToast(context, "需要授予存储权限");
				}
				break;
			default:
			break;
		}
	}

	/**
	 * The progress dialog stays up until the last upload succeeds; each non-placeholder photo is
	 * compressed on its own thread and handed on with its grid index.
	 */
	private void uploadImages(){
    	uploadDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
    	uploadDialog.setMessage("图片上传中，请稍后...");
    	uploadDialog.show();

		for(int i=0;i<selectedPhotos.size();i++){
			if(!selectedPhotos.get(i).equals("")){
				String path=selectedPhotos.get(i);
				int index = i;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String compressedPath=path;
						File compressedFile;
						// If compression throws, the original file is uploaded instead.
						try {
						compressedFile = new id.zelory.compressor.Compressor(context).compressToFile(new File(path));
						compressedPath=compressedFile.getPath();
						} catch (IOException ignored) {
						}
						uploadImage(compressedPath,index);
					}
				}).start();
			}
		}



    }

	/**
	 * Fetches a fresh upload token per file, then uploads it on the UI thread under a random
	 * remote key; completions can arrive in any order, so the key is also stored by index.
	 */
	private void uploadImage(final String filePath,final int index){
        HashMap<String,String> apiParams = new HashMap<>();
        new ApiClient(context).getQiniuToken(apiParams, new ResultCallback<String>() {
				@Override
				public void onSuccess(String token) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(uploader ==null){
								uploader = new UploadManager();
							}
							String prefix = "forum/upload/";
							Random random = new Random();
							int randomValue = random.nextInt(10000);
							// The extension is the text after the last dot; a path with no dot
							// yields the whole path.
							String ext = filePath.split("\\.")[filePath.split("\\.").length - 1];
							String filename = System.currentTimeMillis() + "_" + randomValue + "." + ext;
							// Keys are grouped by user id in two folder levels; with an integer
							// uid of 1234567, the key is
							// "forum/upload/123/12345/<millis>_<random>.<ext>".
							String remoteFilename = prefix + userInfo.getUid()/10000 + "/" + userInfo.getUid()/100 + "/" + filename;

							uploader.put(filePath, remoteFilename, token, new UpCompletionHandler() {
								@Override
								public void complete(String key, com.qiniu.android.http.ResponseInfo data, JSONObject respData) {
									// A failed upload only shows a toast and is not counted, so
									// this attempt does not reach postForum.
									if(!data.isOK()){
										ToastUtil.showToast(context, "图片上传失败");
										return;
									}
									uploadedPhotos.add(remoteFilename);
									uploadedUrls.put(index, remoteFilename);
									// Posting starts only when the finished count equals the
									// number of chosen photos, so the last upload to finish
									// triggers it.
									if(uploadedPhotos.size() == countSelectedPhotos()){
										uploadDialog.dismiss();
										postForum();
									}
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
						}
					});
				}
			});
	}
	
	/**
	 * Counts non-placeholder entries; [a, b, ""] gives 2.
	 */
	private int countSelectedPhotos(){
		int count=0;
		for(int i=0;i<selectedPhotos.size();i++){
			if(!selectedPhotos.get(i).equals("")) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Uploads the thumbnail and the video in parallel on two threads; both remote keys are cleared
	 * first, so the completion check waits for this attempt's two uploads.
	 */
	private void uploadVideo(){
		uploadDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
    	uploadDialog.setMessage("视频上传中，请稍后...");
    	uploadDialog.show();
    	
		uploadedThumbUrl = null;
    	videoUrl = null;
    	//上传缩略图
    	new Thread(new Runnable() {
			@Override
			public void run() {
				uploadVideoFile(videoThumbPath, false);
			}
		}).start();
    	//上传视频
    	new Thread(new Runnable() {
			@Override
			public void run() {
				uploadVideoFile(localVideoPath, true);
			}
		}).start();
	}
	/**
	 * Follows the same flow as uploadImage, with the folder chosen by isVideo; each completion
	 * stores its key, and the one that finds both keys set dismisses the dialog and posts.
	 */
	private void uploadVideoFile(final String filePath,final boolean isVideo){
        HashMap<String,String> apiParams = new HashMap<>();
        new ApiClient(context).getQiniuToken(apiParams, new ResultCallback<String>() {
			@Override
			public void onSuccess(String token) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(uploader ==null){
							uploader = new UploadManager();
						}
						String prefix = "";
				    	if (!isVideo) {
							prefix = "videoThumb/forum/";
						}else{
							prefix = "video/forum/";
						}
				    	Random random = new Random();
				        int randomValue = random.nextInt(10000);
				        String ext = filePath.split("\\.")[filePath.split("\\.").length - 1];
				        String filename = System.currentTimeMillis() + "_" + randomValue + "." + ext;
				        String remoteFilename = prefix + userInfo.getUid()/10000 + "/" + userInfo.getUid()/100 + "/" + filename;
				        
						uploader.put(filePath, remoteFilename, token, new UpCompletionHandler() {
			   
							@Override
							public void complete(String key, com.qiniu.android.http.ResponseInfo data, JSONObject respData) {
								// Completion stores the key whatever the response status is.
								if (isVideo) {
									videoUrl = remoteFilename;
				    			}else{
				    				uploadedThumbUrl = remoteFilename;
				    			}
								if(!StringUtils.isEmpty(videoUrl) && !StringUtils.isEmpty(uploadedThumbUrl)){
									uploadDialog.dismiss();
				        			postForum();
				        		}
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
					}
				});
			}
		});
	}
	/**
	 * Builds the request from the form: type-specific fields, then type, content and title, plus
	 * photo keys or video data only when they match currentMediaType.
	 */
	private void postForum(){

        String title = titleEdit.getText().toString();
		String content = contentEdit.getText().toString();

		HashMap<String,String> apiParams = new HashMap<>();
		if(postType == 0) {
			apiParams.put("circle_id", "" + circleId);
			apiParams.put("circle_topic_id", "" + topicId);
		}else if(postType == 1){
			apiParams.put("company_id",""+companyId);
			apiParams.put("company_job",jobNameView.getText().toString());
			apiParams.put("company_time",workTimeView.getText().toString());
			apiParams.put("company_salary",salaryView.getText().toString());
		}else if(postType == 2){
			apiParams.put("sue_company",companyContactView.getText().toString());
			apiParams.put("sue_weixin",phoneView.getText().toString());
			apiParams.put("sue_douyin",weixinView.getText().toString());
		}
		apiParams.put("type",""+postType);
		apiParams.put("content",content);
		apiParams.put("title",title);


		// Joins keys in grid order by reading uploadedUrls at indexes 0 to n-1; three uploads
		// become "k0,k1,k2".
		if(uploadedPhotos.size() > 0 && currentMediaType == MEDIA_PHOTO) {
			String images = "";
			for (int i = 0; i < uploadedPhotos.size(); i++) {
				if (!uploadedPhotos.get(i).equals("")) {
					if (images.equals(""))
						images = uploadedUrls.get(i);
					else
						images = images + "," + uploadedUrls.get(i);
				}
			}
			apiParams.put("images", images);
		}
		
		//发布视频
    	if (!StringUtils.isEmpty(videoUrl) && currentMediaType == MEDIA_VIDEO) {
        	apiParams.put("video_url", videoUrl);
        	apiParams.put("video_img_url", uploadedThumbUrl);
        	apiParams.put("video_duration", ""+videoDuration);
		}

		new ApiClient(this).postForResult(apiParams, "https://www.publisher.example/API/index.php?r=forumPost/create", new ResultCallback<SimpleReturn>() {
			@Override
			public void onSuccess(final SimpleReturn result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 1000 marks success, and the source list is refreshed through its static
						// instance when one exists; any other code shows the server message and
						// keeps the form.
						if (result.getReturn_code() == 1000) {
							ToastUtil.showToast(context, result.getReturn_info());
							if (isFromMate) {
								if (ForumFragment.instance != null) {
									ForumFragment.instance.refreshMateList();
								}
							} else {
								if (CircleIndexActivity.instance != null) {
									CircleIndexActivity.instance.loadPosts(true);
								}
							}
							// Screens that start this one for a result reload their posts on RESULT_OK.
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(context, result.getReturn_info());
						}
					}
				});
			}

			@Override
			public void onFailure(String code, final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastUtil.showToast(context, message);
					}
				});
			}
		});
	}
}
