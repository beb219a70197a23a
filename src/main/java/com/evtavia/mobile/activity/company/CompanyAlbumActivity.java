/*
 * Shows one company's photo album in a grid. The company id comes from the "cid" extra, and the
 * photo list is fetched once, when the activity is created. A successful response swaps in a new
 * photo list and binds a fresh adapter to the grid. The click handler and onResume add no
 * behaviour.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.activity.MainActivity2;
import app.adapter.CompanyPhotoAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpCompanyPhoto;
import com.evtavia.mobile.view.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CompanyAlbumActivity extends MainActivity2 implements View.OnClickListener {
	public int companyId;
	public Context context;
	public ExpandGridView photoGrid;
	public List<CpCompanyPhoto> photos = new ArrayList<>();

	/**
	 * Only return_code 1000 replaces the list and rebinds the grid. Other codes show return_info,
	 * parse errors show a toast, and onFailure shows its second argument.
	 */
	private void loadPhotos() {
		HashMap<String, String> params = new HashMap<>();
		// Sent as a decimal string; a missing extra sends "0".
		params.put("company_id", this.companyId + "");
		new ApiClient(this.context).postUrl(params, "https://www.app.example/API/index.php?r=company/photoList", new ResultCallback<String>() {
			public void onSuccess(final String body) {
				// The response is handled on the UI thread, because it updates the grid and shows
				// toasts.
				CompanyAlbumActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject json = new JSONObject(body);
							if (json.getInt("return_code") == 1000) {
								JSONObject data = new JSONObject(json.getString("data"));
								// Replaces the list object rather than filling the old one, which
								// is why a new adapter has to be bound afterwards.
								CompanyAlbumActivity.this.photos = JsonUtils.parseList(data.getString("photo_list"), new CpCompanyPhoto());
								CompanyAlbumActivity.this.bindPhotoAdapter();
								return;
							}
							ToastUtil.showToast(CompanyAlbumActivity.this.context, json.getString("return_info"));
						} catch (Exception e) {
							ToastUtil.showToast(CompanyAlbumActivity.this.context, "数据解析失败");
						}
					}
				});
			}

			public void onFailure(String message, final String errorMsg) {
				CompanyAlbumActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(CompanyAlbumActivity.this.context, errorMsg);
					}
				});
			}
		});
	}

	private void initViews() {
		this.context = this;
		// Runs after setContentView in onCreate, since the grid lookup below needs the inflated
		// layout.
		this.companyId = getIntent().getIntExtra("cid", 0);
		AppSettings.init(this.context);
		this.photoGrid = (ExpandGridView) findViewById(R.id.photo_gridview);
		loadPhotos();
	}

	private void bindPhotoAdapter() {
		// A new adapter is built over the current photos list on every call, so it always sees the
		// list from the latest response.
		CompanyPhotoAdapter adapter = new CompanyPhotoAdapter(this, this.photos, true, 0);
		this.photoGrid.setAdapter(adapter);
	}

	public void onClick(View view) {
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_album);
		initViews();
	}

	public void onResume() {
		super.onResume();
	}
}
