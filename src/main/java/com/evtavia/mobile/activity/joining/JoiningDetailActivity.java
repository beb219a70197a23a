/*
 * Loads one joining project by the jid from the starting intent and shows its fields, detail
 * nodes, tags, image banner and follow state. onCreate runs initViews, which reads jid and wires
 * views and listeners, then calls fetchDetail. The fetch callback stores joining, nodeList,
 * isFollow and shareBean on the UI thread and calls bindData to render them. toggleFollow picks
 * the follow or unfollow request from isFollow and redraws the button from the server's reply, and
 * share does nothing until a fetch has set shareBean. HeaderTouchListener switches between the
 * compact back and more buttons and the full header as the content scrolls past 200 dp.
 */
package com.evtavia.mobile.activity.joining;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.PetDetailAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.common.AppSettings;
import app.common.BannerImageLoader;
import app.common.ShareHelper;
import app.ui.dialog.ConsultJoiningDialog;
import app.ui.dialog.OptionDialog;
import app.util.CategoryData;
import app.util.DensityUtil;
import app.util.ImageUrls;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.common.PhotoShowActivity;
import com.evtavia.mobile.bean.CpJoining;
import com.evtavia.mobile.bean.NodeDetail;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.view.ExpandableHeightListView;
import com.youth.banner.Banner;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 加盟项目详情
 */
public class JoiningDetailActivity extends MainActivity2 implements View.OnClickListener
{
	public Context context;
	public PullToRefreshScrollView refreshView;
	public TextView titleView, askNumView, locationView, shopNumView, investView, companyNameView, companyYearView, projectNameView, consultButton;
	public ExpandableHeightListView listView;
	/**
	 * Filled by fetchDetail and shown through adapter in listView.
	 */
	public List<NodeDetail> nodeList = new ArrayList<NodeDetail>();
	public PetDetailAdapter adapter;
	public CpJoining joining;
	public Banner banner;
	/**
	 * Comma-joined cover and carousel image names built in setupBanner, and reused to build the
	 * image list when a banner image is tapped.
	 */
	public String imageUrls;
	public RelativeLayout headerLayout, simBackLayout, simMoreLayout, shopLayout;
	public TagFlowLayout tagLayout;
	public TextView followText;
	public ImageView followIcon;
	public View shopView;
	/**
	 * True while the compact overlay buttons show and the full header is hidden, so
	 * HeaderTouchListener changes visibility only when the scroll crosses the threshold.
	 */
	public boolean titleBarShown = true;
	/**
	 * jid comes from the "jid" intent extra, or 0 if it is absent, and isFollow is 1 when
	 * followed, with any other value shown as not followed.
	 */
	public int jid, isFollow;
	/**
	 * Null until a detail fetch succeeds, and share() does nothing while it is null.
	 */
	public ShareBean shareBean;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joining_detail);
		initViews();
		fetchDetail();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_consult:
				//dialog
				ConsultJoiningDialog dialog = new ConsultJoiningDialog(context, joining, new DataCallback() {
					@Override
					public void onData(Object data)
					{
					}});
				dialog.show();
				break;
			case R.id.iv_more:
				// Choosing the single menu option runs applyConsult.
				OptionDialog moreDialog = (OptionDialog) OptionDialog.showOneItemMoreDialog(
						context, "投诉此条信息", new DataCallback(){
					@Override
					public void onData(Object data)
					{
						applyConsult();
					}});
				moreDialog.show();
				break;
			case R.id.ll_follow:
				toggleFollow();
				break;
			case R.id.ll_share:
				share();
				break;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initViews()
	{
		context = this;
		// If the extra is missing, 0 is what fetchDetail, toggleFollow and applyConsult send as
		// the project id.
		jid = getIntent().getIntExtra("jid", 0);
		AppSettings.init(context);
		titleView = (TextView) findViewById(R.id.tv_title);
		askNumView = (TextView) findViewById(R.id.tv_ask_num);
		locationView = (TextView) findViewById(R.id.tv_location);
		shopNumView = (TextView) findViewById(R.id.tv_shop_num);
		investView = (TextView) findViewById(R.id.tv_invest);
		companyNameView = (TextView) findViewById(R.id.tv_company_name);
		companyYearView = (TextView) findViewById(R.id.tv_company_year);
		consultButton = (TextView) findViewById(R.id.btn_consult);
		projectNameView = (TextView) findViewById(R.id.tv_project_name);
		followText = (TextView) findViewById(R.id.tv_follow);
		shopLayout = (RelativeLayout) findViewById(R.id.rl_shop);
		shopView = findViewById(R.id.view_shop);
		followIcon = (ImageView) findViewById(R.id.iv_follow);
		consultButton.setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
		banner = (Banner) findViewById(R.id.wg_banner);
		ToastUtil.setBannerRatio(context, banner, 1, 1.0);
		simBackLayout = (RelativeLayout) findViewById(R.id.rl_sim_back);
		simMoreLayout = (RelativeLayout) findViewById(R.id.rl_sim_more);
		headerLayout = (RelativeLayout) findViewById(R.id.rl_header);
		refreshView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		// Only pull-down is enabled, and each pull fetches the whole detail again.
		refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>()
		{

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				//fetch data
				fetchDetail();
			}
		});
		// The listener returns false, so the scroll view still handles the touch and scrolls
		// normally.
		refreshView.getRefreshableView().setOnTouchListener(new HeaderTouchListener());
		listView = (ExpandableHeightListView) findViewById(R.id.lv_content);
		adapter = new PetDetailAdapter(this, nodeList, this);
		listView.setExpanded(true);
		listView.setAdapter(adapter);
		findViewById(R.id.ll_follow).setOnClickListener(this);
		findViewById(R.id.ll_share).setOnClickListener(this);
		tagLayout = (TagFlowLayout) findViewById(R.id.tl_tag);
	}

	/**
	 * true gives a white status bar and false a dark grey one, matching the full-header and
	 * compact-header states respectively.
	 */
	private void applyStatusBar(boolean bshow)
	{
		if (bshow)
		{
			ToastUtil.setStatusBarColor(this, "#FFFFFF", true);
		}
		else
		{
			ToastUtil.setStatusBarColor(this, "#444444", false);
		}
	}

	private void fetchDetail()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jid", "" + jid);
		//submit
		ApiClient api = new ApiClient(context);
		String url = "https://www.app-service.example/API/index.php?r=joining/detail";
		api.postUrl(params, url, new ResultCallback<String>()
		{
			@Override
			public void onFailure(String errCode, final String errInfo)
			{
				runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							ToastUtil.showToast(context, errInfo);
							refreshView.onRefreshComplete();
					  }
				});
			}
			@Override
			public void onSuccess(final String body)
			{
				runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						try
						{
							JSONObject json = new JSONObject(body);
							if(json.getInt("return_code") == 1000)
							{
								//data
								json = new JSONObject(json.getString("data"));
								//joining
								joining = JsonUtils.parseObject(json.getString("joining_info"), new CpJoining());
								//detail node
								List<NodeDetail> nodes = JsonUtils.parseList(
										json.getString("detail_list"), new NodeDetail());
								// Clearing before refilling makes a pull-to-refresh replace the
								// nodes instead of appending them, and a null detail_list leaves
								// the list empty.
								nodeList.clear();
								if(nodes != null)
								{
									nodeList.addAll(nodes);
								}
								// is_follow is stored before bindData, so updateFollowButton draws
								// the current state.
								isFollow = json.getInt("is_follow");
								//share bean
								shareBean = JsonUtils.parseObject(json.getString("share"), new ShareBean());
								// bindData runs only after every field above is set, and a parsing
								// exception earlier in the block skips it entirely.
								bindData();
							}
							else
							{
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {}
						//stop refresh
						refreshView.onRefreshComplete();
				  }
				});
        	}
		});
	}

	private void bindData()
	{
		// Reads joining without a null check, so this method must only run after joining_info was
		// parsed.
		titleView.setText(joining.getName());
		askNumView.setText(""+joining.getConsult_num());
		// Province name and city are joined directly, with no separator between them.
		locationView.setText(""+joining.getProvince_name()+joining.getAddress_city());
		shopNumView.setText(""+joining.getShop_num_join()+"家");
		investView.setText("￥"+joining.getInvest_init());
		companyNameView.setText(joining.getCompany_name());
		companyYearView.setText(""+joining.getCompany_year());
		projectNameView.setText(joining.getName());
		adapter.notifyDataSetChanged();
		//not join
		if(joining.getShop_num_join() == 0)
		{
			shopLayout.setVisibility(View.GONE);
			shopView.setVisibility(View.GONE);
		}
		// specials is split on commas, so "a,b,c" yields three tags, each inflated from
		// item_search_tag.
		String[] tags = joining.getSpecials().split(",");
		tagLayout.setAdapter(new TagAdapter<String>(tags)
		{
			@Override
			public View getView(FlowLayout parent, int position,
					String value)
			{
				// Inflating with tagLayout as parent but attach false gives the tag proper layout
				// params without adding it twice.
				TextView tv = (TextView)LayoutInflater.from(context)
						.inflate(R.layout.item_search_tag, tagLayout, false);
				tv.setText(value);
				return tv;
			}
		});
		//banner
		setupBanner();
		updateFollowButton();
	}
	
	private void updateFollowButton()
	{
		// Only the value 1 counts as followed, and any other value shows the follow label and the
		// unliked icon.
		if(isFollow == 1)
		{
			followText.setText("取消关注");
			followIcon.setImageResource(R.drawable.icon_forum_like);
		}
		else
		{
			followText.setText("关注");
			followIcon.setImageResource(R.drawable.icon_forum_like_un);
		}
	}
	
	private void setupBanner()
	{
		// cover image first, then the carousel images
		imageUrls = joining.getCover_image();
		// Carousel images are appended only when present, so no empty entry follows the cover; for
		// example, cover "c.jpg" plus carousel "a.jpg,b.jpg" gives three slides.
		if(!StringUtils.isEmpty(joining.getCarousel_image()))
		{
			imageUrls += ","+joining.getCarousel_image();
		}
		String[] imageArray = imageUrls.split(",");
		List<String> urlList = new ArrayList<String>();
		for(int i=0;i<imageArray.length;i++)
		{
			// Each name is passed through ImageUrls.mediumUrl before the banner loads it.
			urlList.add(ImageUrls.mediumUrl(imageArray[i]));
		}
		banner.setImages(urlList);
		banner.setVisibility(View.VISIBLE);
		banner.setImageLoader(new BannerImageLoader());
		// Slides advance every 2000 ms with autoplay on, and start() must come after the images
		// and loader are set.
		banner.setDelayTime(2000);
		banner.isAutoPlay(true);
		banner.start();
		banner.setOnBannerClickListener(new com.youth.banner.listener.OnBannerClickListener()
		{
			@Override
			public void OnBannerClick(int position)
			{
				Intent intent = new Intent(context,
						PhotoShowActivity.class);
				// The banner's click position minus one is passed as the starting "position"
				// extra.
				intent.putExtra("position", position-1);
				AppSettings.init(context);
				// The image list, including the cover, is stored in AppSettings rather than in the
				// intent, and is built from the same imageUrls string as the banner.
				AppSettings.getInstance().setNodeImages(CategoryData.splitToNodeFiles(imageUrls));
				context.startActivity(intent);
			}
		});
		// Matches the initial compact-header state, where titleBarShown is true.
		applyStatusBar(false);
	}
	
	public class HeaderTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent e)
		{
			// Only drag movements are checked, so the header state changes while the finger moves.
			if (e.getAction() == MotionEvent.ACTION_MOVE)
			{
				// The threshold is 200 dp converted by DensityUtil.dp2px; where that gives 400 px,
				// scrolling to 401 px shows the full header and scrolling back below 400 px shows
				// the compact buttons.
				if(v.getScrollY() < DensityUtil.dp2px(context, 200.0F))
				{
					if(!titleBarShown)
					{
						headerLayout.setVisibility(View.GONE);
						simBackLayout.setVisibility(View.VISIBLE);
						simMoreLayout.setVisibility(View.VISIBLE);
						titleBarShown = true;
						applyStatusBar(false);
					}
				}
				else
				{
					if(titleBarShown)
					{
						headerLayout.setVisibility(View.VISIBLE);
						simBackLayout.setVisibility(View.GONE);
						simMoreLayout.setVisibility(View.GONE);
						titleBarShown = false;
						applyStatusBar(true);
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * 关注或取消关注
	 */
	private void toggleFollow()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("joining_id", ""+jid);
		// isFollow selects the request: 1 sends unfollow, and any other value sends follow.
		String url = (isFollow == 1)?"https://www.app-service.example/API/index.php?r=joining/unFollow":"https://www.app-service.example/API/index.php?r=joining/follow";
		//submit
		ApiClient api = new ApiClient(context);
		api.postUrl(params, url, new ResultCallback<String>()
		{
			@Override
			public void onFailure(String errCode, final String errInfo)
			{
				runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							ToastUtil.showToast(context, errInfo);
							refreshView.onRefreshComplete();
					  }
				});
			}
			@Override
			public void onSuccess(final String body)
			{
				runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						try
						{
							JSONObject json = new JSONObject(body);
							if(json.getInt("return_code") == 1000)
							{
								//data
								json = new JSONObject(json.getString("data"));
								// The new state is taken from the server's is_follow instead of
								// being flipped locally.
								isFollow = json.getInt("is_follow");
								updateFollowButton();
							}
							else
							{
								ToastUtil.showToast(context, json.getString("return_info"));
							}
						} catch (Exception e) {}
						//stop
						refreshView.onRefreshComplete();
				  }
				});
        	}
		});
	}
	
	/**
	 * 分享
	 */
	private void share()
	{
		if(shareBean != null)
		{
			ShareHelper sh = new ShareHelper(this, shareBean);
			sh.openShareBoard();
		}
		
	}
	
	/**
	 * 提交申请
	 */
	private void applyConsult()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("jid", ""+jid);
		//submit
		ApiClient api = new ApiClient(context);
		// Sends only jid, and the reply's return_info is toasted whatever its return_code.
		api.postUrl(params, "https://www.app-service.example/API/index.php?r=joining/applyCreate", new ResultCallback<String>()
		{
			@Override
			public void onFailure(String errCode, final String errInfo)
			{
				runOnUiThread(new Runnable() {
					  @Override
					  public void run() {
							ToastUtil.showToast(context, errInfo);
					  }
				});
			}
			@Override
			public void onSuccess(final String body)
			{
				runOnUiThread(new Runnable() {
				  @Override
				  public void run() {
						try
						{
							JSONObject json = new JSONObject(body);
							ToastUtil.showToast(context, json.getString("return_info"));
						} catch (Exception e) {}
				  }
				});
        	}
		});
	}
}
