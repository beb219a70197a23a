/*
 * Manages the user's match album: it loads the photo list from the server, shows it in a 4-column
 * grid with a trailing empty "add" entry, and uploads newly picked images. An upload runs from a
 * permission check, to the image picker, to compression on a background thread, to a token request
 * handled by PhotoUploadCallback, UploadTask and UploadResultListener, and finally to
 * savePhotoRecord, which appends the server's record. photoUrls is the adapter's own list and is
 * rebuilt from matchPhotos, so real photos share the same index in both lists. Every server reply
 * is applied on the UI thread.
 */
package com.evtavia.mobile.activity.match;

import android.support.annotation.NonNull;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.adapter.PhotoGridAdapter;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.PermissionUtils;
import app.util.PhotoPicker;
import app.util.ToastUtil;

import com.qiniu.android.storage.UploadManager;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.CpMatchPhoto;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.ExpandGridView;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于管理交友相册照片，包括上传，删除等
 *
 */
public class MatchPhotoActivity extends MainActivity2 implements View.OnClickListener
{
	public static final int REQUEST_CODE_CAMERA = 1;
	public static final int PICK_MODE_NONE = 0;//没有选择图片
	public static final int PICK_MODE_ALBUM = 1;//图片选自相册

	public Context context;
	//视图
	public ExpandGridView photoGridView;
	public LinearLayout wrapBack;
	public PhotoGridAdapter photoAdapter;
	public PhotoGridAdapter.PhotoActionListener adapterListener;

	//数据
	public UserInfo userInfo;
	/**
	 * Set to PICK_MODE_ALBUM once the picker returns files.
	 */
	public int pickMode = PICK_MODE_NONE;
	/**
	 * Remembers the source across permission prompts so onRequestPermissionsResult can resume the
	 * same pick.
	 */
	public int pendingPickSource = PICK_MODE_ALBUM;
	/**
	 * Holds the paths returned by the picker for the current batch; cleared before each new batch.
	 */
	public List<String> selectedPaths = new ArrayList<String>();
	public List<String> extraPaths = new ArrayList<String>();
	/**
	 * The same list object is handed to the adapter, so it must be changed in place and followed
	 * by notifyDataSetChanged, never reassigned.
	 */
	public List<String> photoUrls = new ArrayList<String>();
	/**
	 * Server records; after refreshPhotos, entry i matches photoUrls entry i. An album load
	 * replaces the list as a whole.
	 */
	public List<CpMatchPhoto> matchPhotos = new ArrayList<CpMatchPhoto>();
	/**
	 * Created once per upload batch and dismissed by savePhotoRecord's callbacks or by
	 * UploadErrorToast.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Created lazily by UploadTask on first use and reused by later uploads.
	 */
	public UploadManager uploader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_photo);
		// Views and the adapter must exist before loadAlbum, because its reply calls
		// refreshPhotos, which uses photoAdapter.
		initViews();
		loadAlbum();
	}
	
	
	private void initViews()
	{
		context = this;
		AppSettings.init(context);
		userInfo = YMApplication.getInstance().getUserInfo();
		photoGridView = findViewById(R.id.photo_gridview);
		wrapBack = findViewById(R.id.wrap_back);
		wrapBack.setOnTouchListener(ToastUtil.touchListener);
		wrapBack.setOnClickListener(this);
		
	
		setupAdapter();
	}
	
	private void loadAlbum() {
        HashMap<String, String> params = new HashMap<>();

        // Sends no parameters; a return_code of 1000 is treated as success, and any other code
        // shows return_info as a toast.
        new ApiClient(this).postUrl(params, "https://www.api.example/API/index.php?r=match/album", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Moved to the UI thread because refreshPhotos changes the adapter's list and
                // notifies the grid.
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                // The data field arrives as a JSON string and is parsed a second
                                // time.
                                JSONObject data = new JSONObject(json.getString("data"));

                                matchPhotos = JsonUtils.parseList(data.getString("photo_list"), new CpMatchPhoto());
                                refreshPhotos();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String message) {
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }
	
	
	private void setupAdapter()
	{
		// The empty entry's add click starts a pick; the delete click passes the grid position on
		// to deletePhoto.
		adapterListener = new PhotoGridAdapter.PhotoActionListener()
		{
			@Override
			public void onAddClick()
			{
				startPickAction(MatchPhotoActivity.this, PICK_MODE_ALBUM);
			}

			@Override
			public void onDeleteClick(int position)
			{
				deletePhoto(position);
			}
		};
		
		photoAdapter = new PhotoGridAdapter(context, photoUrls, adapterListener);

		photoAdapter.setColumns(4);
		// Before setAdapter the list is still empty, so this only adds the single add entry,
		// giving [""].
		removeEmptyUrls();
		photoGridView.setAdapter(photoAdapter);
	}

	private void deletePhoto(final int position) {
        HashMap<String, String> params = new HashMap<>();
        // The record is captured so the reply can find it again with indexOf, even if matchPhotos
        // was reloaded in the meantime.
        final CpMatchPhoto photo = matchPhotos.get(position);
        params.put("pid", "" + photo.getPid());

        new ApiClient(this).postUrl(params, "https://www.api.example/API/index.php?r=match/photoDelete", new ResultCallback<String>() {
            public void onSuccess(String response) {
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                int index = matchPhotos.indexOf(photo);
                                // If the record is no longer in the list, nothing is removed
                                // locally.
                                if (index > -1) {
                                    removePhotoFrom(MatchPhotoActivity.this, index);
                                }
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }

            public void onFailure(String errorCode, String message) {
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }
        });
    }

	private void removeEmptyUrls() {
        // Walks backwards so each removal does not shift indexes that have not been visited yet.
        for (int i = photoUrls.size() - 1; i > -1; i--) {
            if (photoUrls.get(i).equals("")) {
                photoUrls.remove(i);
            }
        }
        // Example: 6 photos give 7 entries once the add entry is appended; 7 or more photos get no
        // add entry.
        if (photoUrls.size() < 7) {
            addPlaceholder();
        }
        photoAdapter.notifyDataSetChanged();
    }
	
	private void addPlaceholder()
	{
		photoUrls.add("");
	}
	
	private void openImagePicker()
	{
	    boolean isMultiMode = false;
		PhotoPicker.pickSingleImage(isMultiMode, context);
	}

	/**
	 * 解决权限逻辑
	 */
	private void pickImageWithPermission(int source)
	{
		// Stored first, because a permission request ends this call and the result handler calls
		// back in with this value.
		pendingPickSource = source;

		// Camera is checked before storage, and each grant calls this method again, so missing
		// permissions are requested one at a time.
		if (PermissionUtils.hasCameraPermission(context))
		{
			if (PermissionUtils.hasStoragePermission(context))
			{
				// Only the album source opens the picker; any other source does nothing once both
				// permissions are held.
				if (pendingPickSource == PICK_MODE_ALBUM)
					openImagePicker();
			}
			else
			{
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
			}
		}
		else
		{
			android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1004);
		}
	}
	
	/**
	 * Static forwarders like this one let the listener and the helper classes reach private
	 * methods.
	 */
	public static void startPickAction(MatchPhotoActivity self, int source)
	{
		self.pickImageWithPermission(source);
	}
	
	public static void deletePhotoFrom(MatchPhotoActivity self, int position)
	{
		self.deletePhoto(position);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
		case 1002:
			// On a grant the whole check runs again, which may then request the remaining
			// permission or open the picker.
			if (PermissionUtils.isGranted(grantResults))
				pickImageWithPermission(pendingPickSource);
			else
				ToastUtil.showToast(context, "需要授予存储权限");
			break;
		case 1004:
			if (PermissionUtils.isGranted(grantResults))
				pickImageWithPermission(pendingPickSource);
			else
				ToastUtil.showToast(context, "需要授予摄像机权限");
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes leave every list untouched.
		if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_PICK_IMAGE)
		{
			ArrayList<String> file_paths = data.getStringArrayListExtra("result");
			// An empty result is ignored, so no progress dialog is shown.
			if (file_paths.size() > 0)
			{
				selectedPaths.clear();
				extraPaths.clear();
				selectedPaths.addAll(file_paths);
				pickMode = PICK_MODE_ALBUM;
				uploadSelectedImages();
			}
		}
	}

	private void uploadSelectedImages() {
        // A single dialog covers the whole batch.
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("图片上传中，请稍后...");
        progressDialog.show();
        String selectedPath = "";
        for (int i = 0; i < selectedPaths.size(); i++) {
            selectedPath = selectedPaths.get(i);
            if (!selectedPath.equals("")) {
                final String path = selectedPath;
                // Each non-empty path gets its own thread, so compression stays off the UI thread.
                new Thread(new Runnable() {
                    public void run() {
                        String newpath = path;
                        try {
                            // If compression throws IOException, newpath keeps the original path
                            // and the uncompressed file is uploaded.
                            newpath = new Compressor(context).compressToFile(new File(path)).getPath();
                        } catch (IOException e) {
                        }
                        startUpload(MatchPhotoActivity.this, newpath);
                    }
                }).start();
            }
        }
    }

	public static void startUpload(MatchPhotoActivity self, String path)
	{
		self.uploadToServer(path);
	}
	
	private void uploadToServer(String path)
	{
		HashMap<String, String> params = new HashMap<>();
		ApiClient client = new ApiClient(context);
		// The token reply goes to a PhotoUploadCallback that carries this path on to UploadTask.
		client.getQiniuToken(params, new PhotoUploadCallback(MatchPhotoActivity.this, path));
	}

	private void refreshPhotos() {
        // Rebuilt from matchPhotos so the indexes line up; a null or empty matchPhotos leaves only
        // the add entry.
        photoUrls.clear();
        if (matchPhotos != null && matchPhotos.size() > 0) {
            CpMatchPhoto photo = null;
            for (int i = 0; i < matchPhotos.size(); i++) {
                photo = matchPhotos.get(i);
                photoUrls.add(photo.getFile_url());
            }
        }
        removeEmptyUrls();
    }

	public static void refreshPhotos(MatchPhotoActivity self)
	{
		self.refreshPhotos();
	}

	private void savePhotoRecord(String path) {
        HashMap<String, String> params = new HashMap<>();
        // Receives the value that UploadResultListener passes on as imgPath after a successful
        // upload.
        params.put("file_url", path);

        new ApiClient(this).postUrl(params, "https://www.api.example/API/index.php?r=match/photoCreate", new ResultCallback<String>() {
            public void onSuccess(String response) {
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));

                                // The new record is appended and the grid is rebuilt, which also
                                // moves the add entry to the end.
                                CpMatchPhoto photo = JsonUtils.parseObject(data.getString("photo"), new CpMatchPhoto());
                                matchPhotos.add(photo);

                                refreshPhotos(MatchPhotoActivity.this);
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Runs after a success, a non-1000 code or a caught exception alike, so
                        // the dialog closes in each of these cases.
                        progressDialog.dismiss();
                    }
                });
            }

            public void onFailure(String errorCode, String message) {
                MatchPhotoActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        ToastUtil.showToast(context, message);
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

	public static void savePhotoRecordFor(MatchPhotoActivity activity, String path) {
		activity.savePhotoRecord(path);
	}

	private void removeLocalPhoto(int position) {
        // Both lists lose the same index, which relies on the alignment that refreshPhotos sets
        // up.
        photoUrls.remove(position);
        matchPhotos.remove(position);
        // The old add entry is stripped first so that it is re-added at the end of the list.
        for (int i = photoUrls.size() - 1; i > -1; i--) {
            if (photoUrls.get(i).equals("")) {
                photoUrls.remove(i);
            }
        }
        // After a delete, a placeholder is re-added below 7 entries, as on load.
        if (photoUrls.size() < 7) {
            addPlaceholder();
        }
        photoAdapter.notifyDataSetChanged();
    }

	public static void removePhotoFrom(MatchPhotoActivity activity, int position) {
		activity.removeLocalPhoto(position);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.wrap_back:
			finish();
			break;
		}
	}
	
}
