/*
 * Shows promotional material for one product. The pid from the launching intent is posted to the
 * material endpoint. The response fills a picture list, the product's title, description, price
 * and cover, and a QR code drawn from the returned link. A pull from the top reruns the request.
 * The copy button puts the product description on the clipboard once a product has loaded. The
 * download button renders contentLayout into a bitmap, saves it to a file and opens that file.
 */
package com.evtavia.mobile.activity.business;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.adapter.BusinessProductPicAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.FileOpener;
import app.util.FileUtils;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.QrCodeUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.BusinessProduct;
import com.evtavia.mobile.bean.BusinessProductPic;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BusinessMaterialActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;

	public PullToRefreshScrollView refreshLayout;
	public PageEmptyView emptyView;
	public ExpandableHeightListView listView;

	/**
	 * Shared with the adapter; it is replaced in place only when a response carries at least one
	 * picture.
	 */
	public List<BusinessProductPic> picList = new ArrayList<BusinessProductPic>();
	public BusinessProductPicAdapter adapter;
	
	// 加载素材列表
	private void loadMaterial() {
		HashMap<String, String> params = new HashMap<String, String>();
		// productId is set in initViews, which onCreate runs before this request, so the parameter
		// is present; a missing extra sends 0.
		params.put("pid", productId+"");
		String url = "https://www.app.example/API/index.php?r=business/productMaterial";
		ApiClient client = new ApiClient(context);
		client.postUrl(params, url, new ResultCallback<String>() {
			@Override
			public void onFailure(String code, final String msg) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.showToast(context, msg);
						refreshLayout.onRefreshComplete();
					}
				});
			}

			@Override
			public void onSuccess(final String response) {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							JSONObject obj = new JSONObject(response);
							int returnCode = obj.getInt("return_code");
							if (returnCode == 1000) {
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								List<BusinessProductPic> pics = JsonUtils.parseList(dataObj.getString("pic_list"),new BusinessProductPic());
								
								product = JsonUtils.parseObject(dataObj.getString("product"), new BusinessProduct());
								linkUrl = dataObj.getString("link_url");
								
								// Drawn before the picture check, so the QR code updates even when
								// the response has no pictures.
								renderQrCode(linkUrl);
								
								// Unlike the index list, this clears before adding, so a refresh
								// replaces the pictures. An empty result keeps any old pictures
								// and only shows a toast.
								if (pics.size() > 0) {
									picList.clear();
									picList.addAll(pics);
									adapter.notifyDataSetChanged();

									emptyView.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								} else {
									if (picList.size() == 0) {
										emptyView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
										emptyView.showEmpty(R.drawable.icon_empty_list,"暂无推广图");
									} else {
										ToastUtil.showToast(context,R.string.no_more_data);
									}
								}
								
								// Runs after the list and QR code are updated, so a failure from
								// here on still leaves those changes in place before the catch.
								// Both textView and descView show the description.
								textView.setText(product.getDescription());
								titleView.setText(product.getTitle());
								descView.setText(product.getDescription());
								
								Glide.with(context).load(ImageUrls.plainUrl(product.getCover_image())).into(coverView);
								priceView.setText(product.getPrice());
							} else {
								ToastUtil.showToast(context,obj.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "数据解析失败");
						}
						// Placed after the try/catch so the refresh indicator stops on every
						// success-path outcome.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
	
	public ImageView qrView;
	public LinearLayout contentLayout;
	public int productId;
	public String linkUrl;
	public TextView titleView,descView,priceView;
	public ImageView coverView;
	public BusinessProduct product;
	
	public TextView textView;
	
	/**
	 * Copies plain text with a fixed label and confirms with a toast.
	 */
	private void copyToClipboard(String text){
		ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("Label", text);
		clipboard.setPrimaryClip(clip);
		ToastUtil.showToast(context,"复制成功");
	}
	
	private void renderQrCode(String url){
    	// Asks for a 300 by 300 code image and replaces whatever qrView showed before.
    	Bitmap qrImage = QrCodeUtils.createQrCode(url,300,300);
    	qrView.setImageBitmap(qrImage);
    }
	
	/**
	 * The bitmap takes the view's current laid-out size, and createBitmap throws if width or
	 * height is 0. RGB_565 uses 2 bytes per pixel with no alpha, so a 1080 by 2000 view needs
	 * about 4.3 MB.
	 */
	private Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
	
	/**
	 * Captures everything inside contentLayout, including the QR code and product details, then
	 * saves the bitmap and opens the saved path.
	 */
	private void saveImage(){
		Bitmap bitmap = captureView(contentLayout);
		String path = FileUtils.saveBitmap(bitmap);
        FileOpener.openFile(context, path);
        
        ToastUtil.showToast(context, "保存成功");
	}
	
	private void initViews(){
		context = this;
		AppSettings.init(context);
		
		productId = getIntent().getIntExtra("pid", 0);
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
		qrView = (ImageView)findViewById(R.id.iv_qr);
		contentLayout = (LinearLayout)findViewById(R.id.ll_content);
		
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		listView = (ExpandableHeightListView)findViewById(R.id.list_view);
		textView = (TextView)findViewById(R.id.tv_text);
		titleView = (TextView)findViewById(R.id.node_name);
		descView = (TextView)findViewById(R.id.tv_description);
		priceView = (TextView)findViewById(R.id.tv_price);
		coverView = (ImageView)findViewById(R.id.iv_cover);


		listView.setExpanded(true);
		
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            // Empty because, in PULL_FROM_START mode, only the pull-down callback runs.
            @Override 
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
            
        	@Override
        	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		loadMaterial();
        	}
        });
	    // Created before loadMaterial runs in onCreate, so the success callback can always notify
	    // it.
	    adapter = new BusinessProductPicAdapter(this, picList);
	    listView.setAdapter(adapter);
	    
	    findViewById(R.id.btn_download).setOnClickListener(this);
	    findViewById(R.id.btn_copy).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_copy:
			// product stays null until a successful load, so before then a copy tap does nothing.
			if (product != null) {
				copyToClipboard(product.getDescription());
			}
			break;
		case R.id.btn_download:
			saveImage();
			break;
		}
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_business_material);
	 	initViews();
	 	// Must follow initViews, because the request reads productId and the callbacks use the
	 	// bound views.
	 	loadMaterial();
	 }

	 @Override
	 public void onResume() {
		super.onResume();
	 }
}
