/*
 * Shows one company's detail screen. On creation it reads the company id from the launching
 * intent, wires up every view and list adapter, then posts that id to the company/detail endpoint
 * and fills the screen from the reply. The success callback parses the company info, follow flag,
 * photos, posts, share data, jobs and recommended companies into fields, and bindDetailViews then
 * draws them. Those fields mean nothing until a successful load, so several click cases check
 * company for null first. Pull-to-refresh repeats the same load, and following, correction reports
 * and sharing reuse companyId and the loaded fields.
 */
package com.evtavia.mobile.activity.company;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.adapter.ForumPostAdapter;
import app.adapter.RankAdapter;
import app.adapter.CompanyAdapter;
import app.adapter.CompanyAreaAdapter;
import app.adapter.CompanyPhotoAdapter;
import app.adapter.JobListAdapter;
import app.common.AppSettings;
import app.common.ShareHelper;
import app.common.WeChatShare;
import app.callback.IntTripleCallback;
import app.callback.DataCallback;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ImageUrls;
import app.util.Navigator;
import app.util.StringUtils;
import app.util.ToastUtil;
import app.state.AppState;
import app.activity.MainActivity2;
import app.ui.dialog.OptionDialog;
import app.ui.dialog.EditTextDialog;
import app.ui.dialog.AssistantDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.activity.circle.CircleIndexActivity;
import com.evtavia.mobile.activity.forum.ForumPostInfoActivity;
import com.evtavia.mobile.activity.forum.ForumPublishActivity;
import com.evtavia.mobile.activity.job.JobDetailActivity;
import com.evtavia.mobile.bean.CpCompany;
import com.evtavia.mobile.bean.CpCompanyArea;
import com.evtavia.mobile.bean.CpCompanyPhoto;
import com.evtavia.mobile.bean.CpJobInfo;
import com.evtavia.mobile.bean.CpRank;
import com.evtavia.mobile.bean.CpShare;
import com.evtavia.mobile.bean.ForumPost;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.ZsCircle;
import com.evtavia.mobile.view.ExpandGridView;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @desc 公司详情页面
 */
public class CompanyDetailActivity extends MainActivity2 implements
		View.OnClickListener {
	public ImageView coverImage;
	public TextView nameText;
	public TextView nameDesText;
	public TextView descText;
	public TextView scoreText;
	public TextView commentCountText;
	public TextView salaryProText;
	public TextView strengthProText;
	public TextView liveProText;
	public TextView developProText;
	public TextView creditText;
	public TextView scaleText;
	public TextView salaryText;
	public TextView workText;
	public TextView liveText;
	public TextView developText;
	public TextView addressText;
	public TextView recTitleText;

	public TextView areaMoreText;
	public ExpandableHeightListView areaListView;
	public CompanyAreaAdapter areaAdapter;
	public List<CpCompanyArea> areaList = new ArrayList<>();

	public ExpandableHeightListView recListView;
	public CompanyAdapter recAdapter;
	public List<CpCompany> recList = new ArrayList<>();

	public ExpandableHeightListView rankListView;
	public RankAdapter rankAdapter;
	public List<CpRank> rankList = new ArrayList<>();
	public LinearLayout rankLayout;

	public ExpandableHeightListView jobListView;
	public JobListAdapter jobAdapter;
	public List<CpJobInfo> jobList = new ArrayList<>();
	public LinearLayout jobLayout;

	public TextView followText;
	public ImageView followIcon;

	/**
	 * Parsed company info; stays null until the first successful detail load, which is why several
	 * onClick cases break out early when it is null.
	 */
	public CpCompany company;
	/**
	 * Follow flag taken from the server reply; updateFollowState treats 1 as followed and any
	 * other value as not followed.
	 */
	public int followState;
	/**
	 * Read from the intent extra company_id, defaulting to 0 when the extra is absent; sent with
	 * every request this screen makes.
	 */
	public int companyId;
	public ExpandGridView photoGridView;
	/**
	 * Replaced wholesale by each successful load rather than cleared and refilled, which works
	 * because bindDetailViews builds a fresh photo adapter around whatever list is current.
	 */
	public List<CpCompanyPhoto> photoList = new ArrayList<>();

	public ZsCircle circle;

	public PullToRefreshScrollView scrollView;
	public TextView commentButton;
	public TextView descMoreText;

	public TextView postMoreText;
	public TextView postCreateButton;
	public ExpandableHeightListView postListView;
	public ForumPostAdapter postAdapter;
	public List<ForumPost> postList = new ArrayList<>();

	public TextView beyondText;

	public Context context;

	/**
	 * Sends the webpage share behind the two WeChat icons, using shareInfo as its content.
	 */
	public WeChatShare shareHelper;
	/**
	 * Parsed from the reply's share field; shareBean below is parsed from the same JSON into a
	 * different type for the share board.
	 */
	public CpShare shareInfo;

	public ShareBean shareBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_company_detail);
		// initViews must run before loadDetail because it sets context and companyId and creates
		// the adapters and scroll view that loadDetail's callbacks use.
		initViews();
		loadDetail();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews() {
		context = this;
		shareHelper = new WeChatShare(this);
		Intent intent = getIntent();
		companyId = intent.getIntExtra("company_id", 0);

		// Initialised here before any AppSettings.getInstance call later in this method and in
		// loadDetail's callback.
		AppSettings.init(context);

		nameText = (TextView) findViewById(R.id.tv_company_name);
		nameDesText = (TextView) findViewById(R.id.tv_name_des);
		descText = (TextView) findViewById(R.id.tv_description);
		scoreText = (TextView) findViewById(R.id.tv_score);
		commentCountText = (TextView) findViewById(R.id.tv_comment_count);
		beyondText = (TextView) findViewById(R.id.tv_beyond);

		creditText = (TextView) findViewById(R.id.tv_credit_data);
		scaleText = (TextView) findViewById(R.id.tv_scale_data);
		salaryProText = (TextView) findViewById(R.id.tv_salary_pro);
		strengthProText = (TextView) findViewById(R.id.tv_strength_pro);
		liveProText = (TextView) findViewById(R.id.tv_live_pro);
		developProText = (TextView) findViewById(R.id.tv_develop_pro);

		salaryText = (TextView) findViewById(R.id.tv_salary);
		workText = (TextView) findViewById(R.id.tv_strength);
		liveText = (TextView) findViewById(R.id.tv_live);
		developText = (TextView) findViewById(R.id.tv_develop);

		areaMoreText = (TextView) findViewById(R.id.tv_area_more);

		descMoreText = (TextView) findViewById(R.id.tv_des_more);
		followText = (TextView) findViewById(R.id.tv_follow);

		commentButton = (TextView) findViewById(R.id.btn_comment);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
		photoGridView = (ExpandGridView) findViewById(R.id.photo_gridview);
		postCreateButton = (TextView) findViewById(R.id.btn_post_create);
		postMoreText = (TextView) findViewById(R.id.tv_post_more);

		addressText = (TextView) findViewById(R.id.tv_address);
		coverImage = (ImageView) findViewById(R.id.iv_cover);
		followIcon = (ImageView) findViewById(R.id.iv_follow);
		jobLayout = (LinearLayout) findViewById(R.id.ll_job);
		rankLayout = (LinearLayout) findViewById(R.id.ll_rank);

		recTitleText = (TextView) findViewById(R.id.txt_rec_title);

		postListView = (ExpandableHeightListView) findViewById(R.id.lv_post);
		postListView.setExpanded(true);
		// The adapter reports a like change with the row position and the new values; writing them
		// back into postList keeps the change when rows are redrawn or recycled.
		postAdapter = new ForumPostAdapter(context, postList, false,
				new IntTripleCallback() {

					@Override
					public void onValues(int position, int is_like, int like_num) {
						postList.get(position).setIs_like(is_like);
						postList.get(position).setLike_num(like_num);
						postAdapter.notifyDataSetChanged();
					}
				});
		postListView.setAdapter(postAdapter);
		postListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						startActivity(new Intent(context,
								ForumPostInfoActivity.class).putExtra("pid",
								postList.get(position).getPid()));
					}
				});

		// Underlines the three text links; the same pair of paint calls repeats for each one.
		descMoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		descMoreText.getPaint().setAntiAlias(true);

		commentButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		commentButton.getPaint().setAntiAlias(true);

		postCreateButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		postCreateButton.getPaint().setAntiAlias(true);

		findViewById(R.id.ll_follow).setOnClickListener(this);
		findViewById(R.id.ll_share).setOnClickListener(this);
		commentButton.setOnClickListener(this);
		descMoreText.setOnClickListener(this);
		findViewById(R.id.btn_consult).setOnClickListener(this);
		findViewById(R.id.iv_sc_data).setOnClickListener(this);
		findViewById(R.id.iv_sc_pro).setOnClickListener(this);
		findViewById(R.id.iv_more).setOnClickListener(this);
		postCreateButton.setOnClickListener(this);
		postMoreText.setOnClickListener(this);
		areaMoreText.setOnClickListener(this);
		findViewById(R.id.rl_dianping_top).setOnClickListener(this);
		findViewById(R.id.ll_circle).setOnClickListener(this);

		// Only a pull down from the top of the scroll view triggers a refresh.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Clears the area rows before reloading; the other lists are replaced
						// inside loadDetail's success branch instead.
						areaList.clear();
						loadDetail();
					}
				});

		areaListView = (ExpandableHeightListView) findViewById(R.id.lv_area);
		areaListView.setExpanded(true);
		areaAdapter = new CompanyAreaAdapter(context, areaList);
		areaListView.setAdapter(areaAdapter);
		areaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// area items have no click action
					}
				});

		recListView = (ExpandableHeightListView) findViewById(R.id.lv_rec);
		recListView.setExpanded(true);
		recAdapter = new CompanyAdapter(context, recList);
		recListView.setAdapter(recAdapter);
		recListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the recommended company in a new instance of this screen and
						// finishes the current one, so going back skips the company that was left
						// rather than stacking a chain of detail screens.
						startActivity(new Intent(context,
								CompanyDetailActivity.class).putExtra(
								"company_id",
								recList.get(position).getCid()));
						finish();
					}
				});

		rankListView = (ExpandableHeightListView) findViewById(R.id.lv_rank);
		rankListView.setExpanded(true);
		rankAdapter = new RankAdapter(context, rankList, false);
		rankListView.setAdapter(rankAdapter);
		rankListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The rank screen receives the tapped rank's id, description and name as
						// three extras.
						startActivity(new Intent(context,
								RankCompanyDetailActivity.class).putExtra(
								"rank_id", rankList.get(position).getRid())
								.putExtra("description",
										rankList.get(position).getDescription())
								.putExtra("rank_name",
										rankList.get(position).getName()));
					}
				});

		jobListView = (ExpandableHeightListView) findViewById(R.id.lv_job);
		jobListView.setExpanded(true);
		jobAdapter = new JobListAdapter(context, jobList);
		jobListView.setAdapter(jobAdapter);
		jobListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						startActivity(new Intent(context, JobDetailActivity.class).putExtra("job_id", jobList.get(position).getJid()));
					}
				});

		// When the market-check setting is on, the comment and bottom sections are hidden and the
		// recommended list gets a different title; loadDetail also keeps the job section hidden in
		// this case.
		if (AppSettings.getInstance().isMarketCheck()) {
			findViewById(R.id.ll_dianping).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			recTitleText.setText("同城工厂");
		}

		// A mode value of 1 hides only the bottom bar and leaves the comment section alone.
		if (AppState.mode == 1){
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
		}
		findViewById(R.id.iv_share_pyq).setOnClickListener(this);
		findViewById(R.id.iv_share_weixin).setOnClickListener(this);

	}

	private void loadDetail() {
		// Both the first load and every pull-to-refresh come through here, posting only companyId.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("company_id", companyId + "");
		new ApiClient(context)
				.postUrl(
						params,
						"https://www.service.example/API/index.php?r=company/detail",
						new ResultCallback<String>() {

							@Override
							public void onFailure(String strResponse,
									final String strNotice) {

								// The callback thread is not assumed to be the UI thread, so the
								// toast and the end of the refresh indicator are posted to it.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										ToastUtil.show(context, strNotice);
										scrollView.onRefreshComplete();
									}
								});
							}

							@Override
							public void onSuccess(final String response) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											JSONObject jo = new JSONObject(
													response);
											// Only a return_code of 1000 counts as success; any
											// other code shows return_info as a toast and leaves
											// the screen as it was.
											if (jo.getInt("return_code") == 1000) {
												// The data field is read as a string and parsed
												// again as its own JSON object, so every later field
												// is looked up inside it.
												JSONObject data = new JSONObject(
														jo.getString("data"));

												company = JsonUtils
														.parseObject(
																data.getString("company_info"),
																new CpCompany());
												followState = data
														.getInt("is_follow");

												// Stored before bindDetailViews runs, which reads it
												// to decide whether the photo section appears.
												photoList = JsonUtils
														.parseList(
																data.getString("photo_list"),
																new CpCompanyPhoto());

												List<ForumPost> postTemp = JsonUtils
														.parseList(
																data.getString("post_list"),
																new ForumPost());
												// Posts are replaced only when the reply has at
												// least one, so a refresh that returns an empty list
												// keeps the posts already shown.
												if (postTemp != null
														&& postTemp.size() > 0) {
													postList.clear();
													postList.addAll(postTemp);
													postAdapter.notifyDataSetChanged();
												}

												// The same share JSON is parsed twice: shareBean
												// feeds the share board behind ll_share, and
												// shareInfo feeds the two WeChat icons.
												shareBean = JsonUtils
														.parseObject(
																data.getString("share"),
																new ShareBean());
												shareInfo = JsonUtils
														.parseObject(
																data.getString("share"),
																new CpShare());

												circle = JsonUtils
														.parseObject(
																data.getString("circle_info"),
																new ZsCircle());

												List<CpJobInfo> jobTemp = JsonUtils
														.parseList(
																data.getString("job_list"),
																new CpJobInfo());
												// The job section shows only when there are jobs and
												// the market-check setting is off; for example,
												// three jobs with the setting off fill the list and
												// show jobLayout, while zero jobs or the setting on
												// hide it.
												if (jobTemp.size() > 0 && !AppSettings.getInstance().isMarketCheck()) {
													jobList.clear();
													jobList.addAll(jobTemp);
													jobAdapter
															.notifyDataSetChanged();
													jobLayout
															.setVisibility(View.VISIBLE);
												} else {
													jobLayout
															.setVisibility(View.GONE);
												}

												List<CpCompany> recTemp = JsonUtils
														.parseList(
																data.getString("rec_list"),
																new CpCompany());
												// Like posts, recommended companies keep their
												// previous rows when the reply's list is empty.
												if (recTemp.size() > 0) {
													recList.clear();
													recList.addAll(recTemp);
													recAdapter
															.notifyDataSetChanged();
												}

												// Drawn last because it reads company and photoList,
												// both assigned above; beyond is passed on as the
												// raw string from the reply.
												bindDetailViews(data
														.getString("beyond"));

											} else {
												ToastUtil.show(context,
														jo.getString("return_info"));
											}
										} catch (Exception e) {

										}
										// Runs after both the success and the error branch, so the
										// pull-to-refresh indicator stops once a reply has been
										// handled.
										scrollView.onRefreshComplete();
									}
								});
							}
						});
	}

	private void bindDetailViews(String beyond) {
		// Glide loads the cover into coverImage from the URL that ImageUrls.plainUrl builds out of
		// the cover path.
		com.bumptech.glide.Glide.with(this)
				.load(ImageUrls.plainUrl(company.getCover_image()))
				.into(coverImage);
		nameText.setText(company.getName());
		// Joins four fields with " | "; for example, city A, scale 500, industry X and capital 1M
		// give "A | 500 | X | 1M".
		nameDesText.setText(company.getCity_name() + " | "
				+ company.getScale() + " | " + company.getIndustry() + " | "
				+ company.getCapital());

		descText.setText(company.getDescription());
		scoreText.setText(company.getScore_des());
		// Wraps the rater count in full-width brackets; a count of 12 gives （共12人评分）.
		commentCountText.setText("（共" + company.getSc_count() + "人评分）");

		// Each score below is shown after a fixed label and a single space.
		creditText.setText("企业信誉 " + company.getSc_credit_data());
		scaleText.setText("行业规模 " + company.getSc_scale_data());
		salaryProText.setText("薪酬水平 " + company.getSc_salary_pro());
		strengthProText.setText("工作环境 " + company.getSc_work_pro());
		liveProText.setText("生活条件 " + company.getSc_live_pro());
		developProText.setText("晋升空间 " + company.getSc_develop_pro());

		salaryText.setText("薪资福利 " + company.getSc_salary());
		workText.setText("工作环境 " + company.getSc_work());
		liveText.setText("生活条件 " + company.getSc_live());
		developText.setText("个人发展 " + company.getSc_develop());

		// The percent sign is appended here; a beyond of 85 is shown as 85%.
		beyondText.setText(beyond + "%");

		// City and street address are concatenated with no separator between them.
		addressText.setText(company.getCity_name() + company.getAddress());

		// The photo section and its header click are enabled only when there is at least one
		// photo, so with no photos rl_photo_top gets no listener from this screen.
		if (photoList != null && photoList.size() > 0) {
			findViewById(R.id.ll_photo).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_photo_top).setOnClickListener(this);
			CompanyPhotoAdapter adapter = new CompanyPhotoAdapter(this,
					photoList, false, companyId);
			photoGridView.setAdapter(adapter);
		}
		// Called here so the follow button matches the followState that was just loaded.
		updateFollowState();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Every click listener registered in initViews and bindDetailViews routes here by view id;
		// cases that need company data break out while it is still null.
		switch (v.getId()) {
		case R.id.btn_post_create:
			if (company == null) break;
			// When requireRegInfo returns true the click stops here and no publish screen opens;
			// it is given companyId and the company name joined by an underscore, e.g. 42_Name.
			if (Navigator.requireRegInfo(context, 4, companyId + "_" + company.getName()))
				return;
			intent = new Intent(this, ForumPublishActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("company_id", companyId);
			intent.putExtra("company_name", company.getName());
			startActivity(intent);
			break;
		case R.id.iv_more:
			// Shows a one-item menu; picking that item opens the correction input dialog.
			OptionDialog.showOneItemMoreDialog(context, "信息纠错", new DataCallback() {
				@Override
				public void onData(Object data) {
					buildCorrectDialog();
				}
			}).show();
			break;
		case R.id.tv_post_more:
			if (company == null) break;
			intent = new Intent(this, CompanyPostActivity.class);
			intent.putExtra("company_id", companyId);
			intent.putExtra("company_name", company.getName());
			startActivity(intent);
			break;
		case R.id.btn_consult:
			new AssistantDialog(context,
					"请在微信联系您的专属职场经纪人，咨询了解厂区岗位信息以及进厂流程").show();
			break;
		case R.id.tv_area_more:
			intent = new Intent(this, CompanyAreaListActivity.class);
			intent.putExtra("company_id", companyId);
			startActivity(intent);
			break;
		case R.id.btn_comment:
			if (company == null) break;
			intent = new Intent(this, CompanyScoreActivity.class);
			intent.putExtra("company_id", companyId);
			intent.putExtra("name", company.getName());
			startActivity(intent);
			break;
		case R.id.tv_des_more:
			if (company == null) break;
			// Clearing ellipsize and single-line mode lets the description wrap to its full
			// length; the more link is then hidden because it has nothing left to reveal.
			descText.setEllipsize(null);
			descText.setSingleLine(false);
			descText.setText(company.getDescription());
			descMoreText.setVisibility(View.GONE);
			break;
		case R.id.rl_dianping_top:
			if (company == null) break;
			intent = new Intent(this, CompanyPostActivity.class);
			intent.putExtra("company_id", companyId);
			intent.putExtra("company_name", company.getName());
			startActivity(intent);
			break;
		case R.id.rl_photo_top:
			// The album screen loads the photos of the company it gets as "cid".
			AppSettings.getInstance().setCompanyAlbum(photoList);
			// The current photo list is also handed over through the shared AppSettings instance
			// just before the album starts.
			startActivity(new Intent(this, CompanyAlbumActivity.class).putExtra("cid", companyId));
			break;
		case R.id.iv_sc_data:
			OptionDialog
					.showDescriptionDialog(
							CompanyDetailActivity.this,
							"大数据评分",
							"示例平台自有数据评分模型，对全网数据进行分析，包括工商信息、投诉信息、行业发展信息、劳资纠纷信息等")
					.show();
			break;
		case R.id.iv_sc_pro:
			OptionDialog
					.showDescriptionDialog(
							CompanyDetailActivity.this,
							"专家团评分",
							"专家团由数十年行业经验的人力资源专家组成，从行业整体的实际情况出发，尽可能全面客观地对工厂企业进行评分")
					.show();
			break;
		case R.id.iv_share_pyq:
			// Both share icons send shareInfo through WeChatShare and differ only in the first
			// argument, 1 here and 0 below.
			shareHelper.shareWebpage(1, shareInfo,
					R.drawable.ic_launcher);
			break;
		case R.id.iv_share_weixin:
			shareHelper.shareWebpage(0, shareInfo,
					R.drawable.ic_launcher);
			break;
		case R.id.ll_follow:
			toggleFollow();
			break;
		case R.id.ll_share:
			// Before a successful load shareBean is null, so this tap does nothing.
			shareCompany();
			break;
		case R.id.ll_circle:
			if (company == null) break;
			intent = new Intent(this, CircleIndexActivity.class);
			// Passes the circle id carried in the company info.
			intent.putExtra("circle_id", company.getCircle_id());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void updateFollowState(){
		// Only a value of exactly 1 shows the unfollow label with the filled icon; 0 or any other
		// value shows the follow label with the outline icon.
		if (followState == 1) {
			followText.setText("取消关注");
			followIcon.setImageResource(R.drawable.icon_forum_like);
		} else {
			followText.setText("关注");
			followIcon.setImageResource(R.drawable.icon_forum_like_un);
		}
	}

	private void toggleFollow() {
		HashMap<String, String> params = new HashMap<>();
		params.put("company_id", companyId + "");
		// Chooses the endpoint from the current state: a followState of 1 posts to unFollow, and
		// any other value posts to follow.
		String url = "https://www.service.example/API/index.php?r=company/follow";
		if (followState == 1) {
			url = "https://www.service.example/API/index.php?r=company/unFollow";
		}
		new ApiClient(context).postUrl(params, url,
				new ResultCallback<String>() {

					@Override
					public void onFailure(String strResponse,
							final String strNotice) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.show(context, strNotice);
								// Also stops the refresh indicator, matching the failure path of
								// the detail load.
								scrollView.onRefreshComplete();
							}
						});
					}

					@Override
					public void onSuccess(final String response) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									JSONObject jo = new JSONObject(response);
									if (jo.getInt("return_code") == 1000) {
										JSONObject data = new JSONObject(
												jo.getString("data"));
										// The new state is taken from the server's is_follow
										// rather than flipped locally, so the button shows what
										// the reply reports.
										followState = data.getInt("is_follow");
										updateFollowState();
									} else {
										ToastUtil.show(context,
												jo.getString("return_info"));
									}

								} catch (Exception e) {

								}
								scrollView.onRefreshComplete();
							}
						});
					}
				});
	}

	private void shareCompany() {
		// The share board opens only after the detail load has set shareBean; otherwise the tap is
		// ignored.
		if (shareBean != null) {
			ShareHelper helper = new ShareHelper(this, shareBean);
			helper.openShareBoard();
		}
	}

	private void buildCorrectDialog() {
		// Builds a five-line text input titled 信息纠错; confirming passes the text to
		// submitCorrection, and cancelling does nothing.
		EditTextDialog dialog = new EditTextDialog(this,
				new EditTextDialog.EditTextListener() {
					@Override
					public void onConfirm(String text) {
						submitCorrection(text);
					}

					@Override
					public void onCancel() {
					}
				});
		dialog.setTitleText("信息纠错", 0);
		dialog.setLineCount(5);
		dialog.show();
	}

	private void submitCorrection(String content) {
		// An empty entry shows a toast and returns before any request is built.
		if (StringUtils.isEmpty(content)) {
			ToastUtil.show(context, "您没有填写内容");
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		params.put("company_id", "" + companyId);
		params.put("content", "" + content);
		// Posts the company id and the entered text to the correct endpoint.
		new ApiClient(context).postUrl(params,
				"https://www.service.example/API/index.php?r=company/correct",
				new ResultCallback<String>() {
					@Override
					public void onFailure(String strResponse, String strNotice) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtil.show(context, strNotice);
							}
						});
					}

					@Override
					public void onSuccess(String response) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									JSONObject jo = new JSONObject(response);
									// Shows the server's return_info whatever the return code is,
									// so acceptance and rejection both reach the user as a toast.
									ToastUtil.show(context,
											jo.getString("return_info"));
								} catch (Exception e) {

								}
							}
						});
					}
				});
	}
}
