/*
 * Shows one business item's detail page. onCreate binds the views, then posts the bid from the
 * launching intent to the detail endpoint. On the UI thread, a successful response fills the
 * header texts, the cover image and the node list. A pull from the top reruns the same request.
 * The response also sets shareBean and buttonClickType, which the share and consult clicks read,
 * so those clicks depend on a completed load. A touch listener on the inner scroll view swaps
 * header layouts when the scroll position crosses 200 dp.
 */
package com.evtavia.mobile.activity.business;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.adapter.PetDetailAdapter;
import app.callback.DataCallback;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.activity.MainActivity2;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.state.AppConfig;
import app.ui.dialog.AssistantDialog;
import app.ui.dialog.ConsultDialog;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpBusiness;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.evtavia.mobile.view.PageEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BusinessDetailActivity extends MainActivity2 implements View.OnClickListener {
	public Context context;

	public PageEmptyView emptyView;
  	public PullToRefreshScrollView refreshLayout;
  	public TextView jobNameView;
  	public ImageView coverView;
  	/**
  	 * Read from the "bid" intent extra, defaulting to 0 when absent, and sent as the bid request
  	 * parameter.
  	 */
  	public int businessId;

  	public TextView shortDescView;
  	public TextView descriptionView;
  	public ExpandableHeightListView detailListView;
  	/**
  	 * Mutated in place rather than replaced, because initViews hands this same list object to the
  	 * adapter.
  	 */
  	public List<NodeDetail> detailList = new ArrayList<NodeDetail>();
  	public PetDetailAdapter adapter;
  	public RelativeLayout headerLayout;
  	public RelativeLayout simBackLayout;
  	/**
  	 * Remembers which header state the touch listener last applied, so visibility changes only
  	 * when the threshold is crossed and not on every move event.
  	 */
  	public boolean isSimBackShown = true;
  	
  	public TextView consultButton;
  	/**
  	 * Before a successful load this holds its default 0; onClick compares it with
  	 * AppConfig.MODE_NONE.
  	 */
  	public int buttonClickType;
  	public TextView enrollView;
  	
  	public CpBusiness business;
  	public TextView salaryView;
  	
  	public ShareBean shareBean;
  	
  	/**
  	 * Does nothing until a successful loadDetail has assigned shareBean.
  	 */
  	private void share(){
  		if(null != shareBean){
  			ShareHelper sh = new ShareHelper(this,shareBean);
  	  		sh.openShareBoard();
  		}
 	}
  	
  	/**
  	 * Views are touched only inside runOnUiThread, and every outcome ends with onRefreshComplete
  	 * so the pull indicator stops.
  	 */
  	private void loadDetail(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bid", businessId+"");
		String url = "https://www.app.example/API/index.php?r=business/detail";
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
							// Only a return_code of 1000 takes the success branch; any other code
							// shows the server's return_info text.
							if (returnCode == 1000) {
								// getString coerces the value to text and it is parsed again, so
								// this works whether data is a nested object or a JSON string.
								JSONObject dataObj = new JSONObject(obj.getString("data"));
								business = JsonUtils.parseObject(dataObj.getString("business_info"), new CpBusiness());
								
								shareBean = JsonUtils.parseObject(dataObj.getString("share"), new ShareBean());
								
								consultButton.setText(dataObj.getString("btn_text"));
								buttonClickType = dataObj.getInt("btn_click");
							
								// A missing key makes getString or getInt throw and jumps to the
								// catch, keeping what was already assigned; for example, without
								// btn_click, business, shareBean and the button text are updated
								// but the list is not.
								List<NodeDetail> details = JsonUtils.parseList(dataObj.getString("detail_list"), new NodeDetail());
								// Cleared first so a refresh replaces the old nodes; a null parse
								// result leaves the list empty.
								detailList.clear();
								if(null != details){
									detailList.addAll(details);
								}
								
								// Runs only after business is assigned, which bindDetail needs.
								bindDetail();
							} else {
								ToastUtil.showToast(context, obj.getString("return_info"));
							}
						} catch (Exception e) {
							ToastUtil.showToast(context, "加载失败，请稍后重试");
						}
						// Sits after the try/catch, so the spinner stops on both the success and
						// the error paths.
						refreshLayout.onRefreshComplete();
					}
				});
			}
		});
	}
  	
	private void initViews(){
		context = this;
		businessId = getIntent().getIntExtra("bid", 0);
		AppSettings.init(context);
		
		consultButton = (TextView)findViewById(R.id.btn_consult);
		
		emptyView = (PageEmptyView) findViewById(R.id.pg_view);
    	refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
    	jobNameView = (TextView) findViewById(R.id.tv_job_name);
    	shortDescView = (TextView)findViewById(R.id.tv_short);
    	coverView = (ImageView) findViewById(R.id.iv_image);
    	
    	refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    	// Attached to the inner ScrollView, whose getScrollY the listener reads.
    	refreshLayout.getRefreshableView().setOnTouchListener(new ScrollTouchListener());
    	findViewById(R.id.btn_consult).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	loadDetail();
            }
        });
		
        salaryView = (TextView)findViewById(R.id.tv_salary);
        enrollView = (TextView)findViewById(R.id.tv_enroll_num);
        
        View shareView = (View)findViewById(R.id.ll_share);
        shareView.setOnClickListener(this);
        
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
    	simBackLayout = (RelativeLayout) findViewById(R.id.rl_sim_back);
    	
    	detailListView = (ExpandableHeightListView)findViewById(R.id.lv_detail);
    	descriptionView = (TextView)findViewById(R.id.tv_description);
    	
    	adapter = new PetDetailAdapter(this,detailList,this);
    	detailListView.setExpanded(true);
    	detailListView.setAdapter(adapter);
	}
	
	/**
	 * Requires a non-null business and is called only from the success branch of loadDetail; the
	 * price gets a currency sign prefix and the enroll count is wrapped in text.
	 */
	private void bindDetail(){
		jobNameView.setText(business.getTitle());
		descriptionView.setText(business.getDescription());
		salaryView.setText("￥" + business.getPrice());
		shortDescView.setText(business.getShort_desc());
		Glide.with(this).load(ImageUrls.plainUrl(business.getCover_image())).into(coverView);
		enrollView.setText("已报名" + business.getEnroll_num() + "人");
		
		// The list was already refilled in loadDetail, so only the adapter needs notifying here.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_consult:
			// MODE_NONE shows a contact hint dialog; any other value opens a consult form for this
			// businessId whose callback does nothing after submit.
			if(buttonClickType == AppConfig.MODE_NONE){
				AssistantDialog ad = new AssistantDialog(context, "请在微信联系您的专属职场经纪人，咨询了解此生意项目详情以及参与流程");
				ad.show();
			}else{
				ConsultDialog cd = new ConsultDialog(context, 1, businessId, "生意咨询/申请", "请填写您的联系手机号、微信以及称呼，此生意项目负责工作人员会联系您", new DataCallback() {
					@Override
					public void onData(Object data) {
						
					}
				});
				cd.show();
			}
			break;
		case R.id.ll_share:
			this.share();
			break;
		default:
			break;
		}
	}
	
	// 滑动超过200dp时显示顶部栏并切换状态栏样式，滑回时恢复
	 public class ScrollTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// The threshold is 200 dp turned into pixels, so it scales with screen density.
				int y = v.getScrollY();
				int simBackHeight = DensityUtil.dp2px(context, 200.0f);
				if (y < simBackHeight) {
					if (!isSimBackShown) {
						// Below the threshold the header is hidden, simBackLayout is shown and the
						// dark status bar style returns.
						headerLayout.setVisibility(View.GONE);
						simBackLayout.setVisibility(View.VISIBLE);
						isSimBackShown = true;
						
						applyStatusBar(false);
					}
				} else {
					if (isSimBackShown) {
						// Above the threshold only the header is made visible, and the light
						// status bar style is applied.
						headerLayout.setVisibility(View.VISIBLE);
						isSimBackShown = false;
						
						applyStatusBar(true);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				break;
			}
			// Returning false leaves the event unconsumed, so the ScrollView and pull-to-refresh
			// still handle scrolling.
			return false;
		}
	}
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
	 	setContentView(R.layout.activity_business_detail);
	 	initViews();
	 	// Must follow initViews, because the callbacks use the views and the request uses
	 	// businessId.
	 	loadDetail();
	 	
	 	// Matches the starting value true of isSimBackShown, which goes with the dark style.
	 	this.applyStatusBar(false);
	 }

	 @Override
	 public void onResume() {
		super.onResume();
	 }
	 
	 /**
	  * true sets a white bar with the flag true, and false sets a dark grey bar with the flag
	  * false.
	  */
	 private void applyStatusBar(boolean isTransparent){
		 if(isTransparent) {
		   	ToastUtil.setStatusBar(this, "#FFFFFF", true);
		 } else {
		   	ToastUtil.setStatusBar(this, "#444444", false);
		 }
	 }
}
