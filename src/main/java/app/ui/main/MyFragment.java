/*
 * Builds the personal "my" page: a header with avatar, name and user id, and rows that each open
 * an activity, a web page or a dialog. initViews finds every row and wires this fragment as its
 * click handler; refreshUserInfo then reads the current user from the application object and sets
 * the header and which role blocks are visible. refreshUserInfo runs on every resume and each time
 * the fragment is shown again. When AppSettings reports market check, a reduced page is built:
 * several rows are hidden once, and the header shows the launcher icon and the user id.
 */
package app.ui.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.AppSettings;
import app.util.ImageUrls;
import app.util.Navigator;
import app.util.ToastUtil;
import app.ui.dialog.ConfirmDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentIndexActivity;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.job.JobInterviewActivity;
import com.evtavia.mobile.activity.job.ResumeUpdateActivity;
import com.evtavia.mobile.activity.joining.JoiningConsultActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.my.AboutYouMaoActivity;
import com.evtavia.mobile.activity.my.MyPostListActivity;
import com.evtavia.mobile.activity.setting.FeedbackActivity;
import com.evtavia.mobile.activity.setting.SettingActivity;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

public class MyFragment extends Fragment implements View.OnClickListener {
	public Context context;
	/**
	 * Holds the user read by the last refreshUserInfo call; it is null before that call or when
	 * the application has no user, which the rl_fan click checks for.
	 */
	public UserInfo userInfo;

	public RelativeLayout profile;

	public TextView username;
	public TextView userType;
	public CircleImageView portrait;
	public LinearLayout blockSpreader;
	public LinearLayout blockAgent;
	public LinearLayout blockManager;
	public RelativeLayout zhuliWrap;
	public RelativeLayout fan;
	public RelativeLayout resume;
	public View viewSpreader;
	public RelativeLayout aboutYouMao;
	public RelativeLayout companyFollow;
	public RelativeLayout consult;
	public RelativeLayout joiningFollow;
	public RelativeLayout collect;
	public RelativeLayout feedback;
	public RelativeLayout encourage;
	public RelativeLayout money;
	public RelativeLayout deliver;
	public RelativeLayout recruit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_main_my, container, false);
	
		initViews(rootView);
	
		return rootView;
	}
	
	@Override  
	public void onHiddenChanged(boolean hidden) {  
	    super.onHiddenChanged(hidden);  
	    if (!hidden) {
	    	// Showing the fragment again re-applies the orange status bar and reloads the user, so
	    	// the header reflects changes made while it was hidden.
	    	ToastUtil.setStatusBar(this, "#FF6633", false);
			refreshUserInfo();
	    }
	}

	private void initViews(View rootView) {
		// refreshUserInfo and onClick both use context, so it is assigned before any listener can
		// fire.
		context = getActivity();
		AppSettings.init(context);

		portrait = (CircleImageView) rootView.findViewById(R.id.image_portrait);
		portrait.setOnClickListener(this);

		profile = (RelativeLayout) rootView.findViewById(R.id.rl_profile);
		profile.setOnClickListener(this);
		
		// 我的关注
		fan = (RelativeLayout) rootView.findViewById(R.id.rl_fan);
		// Each row gets the shared ToastUtil.touchListener and this fragment as its click handler.
		fan.setOnTouchListener(ToastUtil.touchListener);
		fan.setOnClickListener(this);

		// 我的简历
		resume = (RelativeLayout) rootView.findViewById(R.id.rl_resume);
		resume.setOnTouchListener(ToastUtil.touchListener);
		resume.setOnClickListener(this);

		// 关于应用
		aboutYouMao = (RelativeLayout) rootView.findViewById(R.id.rl_about_youmao);
		aboutYouMao.setOnTouchListener(ToastUtil.touchListener);
		aboutYouMao.setOnClickListener(this);

		// 企业关注
		companyFollow = (RelativeLayout) rootView.findViewById(R.id.rl_company_follow);
		companyFollow.setOnTouchListener(ToastUtil.touchListener);
		companyFollow.setOnClickListener(this);
				
		// 入厂咨询
		consult = (RelativeLayout) rootView.findViewById(R.id.rl_consult);
		consult.setOnTouchListener(ToastUtil.touchListener);
		consult.setOnClickListener(this);

		// 入厂关注
		joiningFollow = (RelativeLayout) rootView.findViewById(R.id.rl_joining_follow);
		joiningFollow.setOnTouchListener(ToastUtil.touchListener);
		joiningFollow.setOnClickListener(this);

		// 职位收藏
		collect = (RelativeLayout) rootView.findViewById(R.id.rl_collect);
		collect.setOnTouchListener(ToastUtil.touchListener);
		collect.setOnClickListener(this);

		// 问题反馈
		feedback = (RelativeLayout) rootView.findViewById(R.id.rl_feedback);
		feedback.setOnTouchListener(ToastUtil.touchListener);
		feedback.setOnClickListener(this);

		// 朋友鼓励
		encourage = (RelativeLayout) rootView.findViewById(R.id.rl_encourage);
		encourage.setOnTouchListener(ToastUtil.touchListener);
		encourage.setOnClickListener(this);

		// 推广赚钱
		money = (RelativeLayout) rootView.findViewById(R.id.rl_money);
		money.setOnTouchListener(ToastUtil.touchListener);
		money.setOnClickListener(this);

		// 投递记录
		deliver = (RelativeLayout) rootView.findViewById(R.id.rl_deliver);
		deliver.setOnTouchListener(ToastUtil.touchListener);
		deliver.setOnClickListener(this);
		
		recruit = (RelativeLayout) rootView.findViewById(R.id.rl_recruit);
		recruit.setOnTouchListener(ToastUtil.touchListener);
		recruit.setOnClickListener(this);

		zhuliWrap = (RelativeLayout) rootView.findViewById(R.id.zhuli_wrap);
		zhuliWrap.setOnTouchListener(ToastUtil.touchListener);
		zhuliWrap.setOnClickListener(this);

		username = (TextView) rootView.findViewById(R.id.my_username);
		blockSpreader = (LinearLayout) rootView.findViewById(R.id.ll_block_spreader);
		blockManager = (LinearLayout) rootView.findViewById(R.id.ll_block_manager);
		blockAgent = (LinearLayout) rootView.findViewById(R.id.ll_block_agent);
		userType = (TextView) rootView.findViewById(R.id.tv_user_type);
		viewSpreader = rootView.findViewById(R.id.view_spreader);


		// The settings icon gets only a click listener, with no shared touch listener.
		rootView.findViewById(R.id.iv_setting).setOnClickListener(this);
		// Both blocks are clickable from the start, but whether they are shown is decided later in
		// refreshUserInfo.
		blockAgent.setOnClickListener(this);
		blockManager.setOnClickListener(this);
		recruit.setOnClickListener(this);
		
		// The rows hidden here are never made visible again, because refreshUserInfo skips all
		// role-based visibility while market check is on.
		if (AppSettings.getInstance().isMarketCheck()) {
			// 隐藏箭头
			rootView.findViewById(R.id.iv_avatar_arrow).setVisibility(View.GONE);
			
			// 隐藏所有
			resume.setVisibility(View.GONE);
			blockSpreader.setVisibility(View.GONE);
			fan.setVisibility(View.GONE);
			collect.setVisibility(View.GONE);
			zhuliWrap.setVisibility(View.GONE);
			deliver.setVisibility(View.GONE);
			recruit.setVisibility(View.GONE);
		}

		ToastUtil.setStatusBar(this, "#FF6633", false);
	}

	public void refreshUserInfo() {
		// The user is read from the application object each time; this method makes no network
		// request.
		userInfo = YMApplication.getInstance().getUserInfo();

		if (userInfo == null) {
			// With no user, the header and blocks keep whatever state they already had.
			return;
		}
		
		if (AppSettings.getInstance().isMarketCheck()) {
			// Under market check the header shows the launcher icon instead of the user's avatar.
			com.bumptech.glide.Glide.with(context).load(R.drawable.ic_launcher).into(portrait);
			
			// 昵称显示uid
			if (AppSettings.getInstance().isMarketCheck()) {
				username.setText("用户ID：" + userInfo.getUid());
			}
			else {
				username.setText("昵称未填写");
			}
			
			userType.setVisibility(View.GONE);
		} else {
			userType.setVisibility(View.VISIBLE);
			username.setText(userInfo.getNickname());
			try {
				// The avatar goes through thumbUrl and falls back to the launcher icon on a load
				// error; an exception while building the request is ignored, so the user id line
				// below is still set.
				com.bumptech.glide.Glide.with(context).load(ImageUrls.thumbUrl(userInfo.getAvatar_url()))
						.error(R.drawable.ic_launcher).into(portrait);
			} catch (Exception e) {
			}
			userType.setText("用户ID: " + userInfo.getUid());
		}
		
		if (!AppSettings.getInstance().isMarketCheck()) {
			// 代言人板块
			if (userInfo.getIs_agent() == 1) {
				if (userInfo.getIs_spreader() == 1) {
					blockSpreader.setVisibility(View.VISIBLE);
					viewSpreader.setVisibility(View.VISIBLE);
					// Nothing in this method shows recruit again, so once hidden it stays hidden
					// while this view exists.
					recruit.setVisibility(View.GONE);
				}
				else {
					blockSpreader.setVisibility(View.GONE);
					viewSpreader.setVisibility(View.GONE);
				}

				blockAgent.setVisibility(View.VISIBLE);
			}
			else {
				blockSpreader.setVisibility(View.VISIBLE);
				viewSpreader.setVisibility(View.VISIBLE);
				blockAgent.setVisibility(View.GONE);
			}

			// Only user_type 3 makes the manager block visible; no branch here hides it, so other
			// types keep its current visibility.
			if (userInfo.getUser_type() == 3) {
				blockManager.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume covers returning from another activity, while onHiddenChanged covers switching
		// between fragments without a resume.
		refreshUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_block_manager:
			Navigator.openTokenWebPage(context, "经纪人主管后台", "https://www.app-host.example/u.php/Manager/index/index");
			break;
		case R.id.ll_block_agent:
			startActivity(new Intent(context, AgentIndexActivity.class));
			break;
		case R.id.rl_deliver:
			startActivity(new Intent(context, ResumeUpdateActivity.class));
			break;
		case R.id.rl_money:
			Navigator.openTokenWebPage(context, "推广赚钱", "https://www.app-host.example/u.php/Spreader/index/index");
			break;
		case R.id.rl_encourage:
			// The invite link is copied only when OK is tapped; cancel just closes the dialog.
			ConfirmDialog dialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
				@Override
				public void onOk() {
					copyInviteLink();
				}

				@Override
				public void onCancel() {

				}
			});
			dialog.setTitleText("分享给好友", View.VISIBLE);
			dialog.setContent("点击下方【复制链接】按钮，复制 快聘APP 下载链接，通过微信或者QQ发送给好友，即可下载", View.VISIBLE);
			dialog.setOkButton("复制链接", View.VISIBLE);
			dialog.setCancelButton("取消", View.VISIBLE);
			dialog.show();
			break;
		case R.id.rl_feedback:
			startActivity(new Intent(context, FeedbackActivity.class));
			break;
		case R.id.rl_collect:
			startActivity(new Intent(context, MyPostListActivity.class).putExtra("type", 3));
			break;
		case R.id.rl_company_follow:
			startActivity(new Intent(context, CompanyFollowActivity.class));
			break;
		case R.id.rl_joining_follow:
			startActivity(new Intent(context, JoiningFollowActivity.class));
			break;
		case R.id.rl_consult:
			startActivity(new Intent(context, JoiningConsultActivity.class));
			break;
		case R.id.rl_about_youmao:
			startActivity(new Intent(context, AboutYouMaoActivity.class));
			break;
		case R.id.rl_resume:
			startActivity(new Intent(context, JobInterviewActivity.class));
			break;
		case R.id.zhuli_wrap:
			Navigator.openAgentPage(context);
			break;
		case R.id.rl_fan:
			// The follow list needs a uid, so with no cached user the tap opens login or
			// registration instead.
			if (userInfo == null) {
				Navigator.openLoginOrRegister(context);
				break;
			}
			Navigator.openFollowList(context, userInfo.getUid(), 1, "我的关注");
			break;
		case R.id.iv_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.rl_recruit:
			Navigator.openWebPage(context, "快聘劳务合伙人孵化计划", "http://www.app-host.example/u.php/Agent/recruit/landpage");
			break;
		case R.id.image_portrait:
		case R.id.rl_profile:
			// Under market check, taps on the avatar and profile header do nothing.
			if (AppSettings.getInstance().isMarketCheck()) {
				return;
			}
			
			// When requireRegInfo returns true the tap stops here; otherwise the profile opens for
			// the cached user's uid.
			if (Navigator.requireRegInfo(context, 5, "")) {
				return;
			}
			Navigator.openProfile(context, userInfo.getUid());
			break;
		}
	}

	/**
	 * 点击【复制链接】
	 */
	private void copyInviteLink() {
		// getActivity() is used directly here, so this runs only while the fragment is attached,
		// as it is when the dialog's OK fires.
		ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

		// The same fixed link is copied every time; "Label" only describes the clip and is not
		// part of the pasted text.
		String text = "https://www.app-host.example/index.php?r=1222345";
		ClipData clip = ClipData.newPlainText("Label", text);
		clipboard.setPrimaryClip(clip);

		ToastUtil.showToast(context, "复制成功");
	}

	public void openSpreaderPage() {
		// This reads is_spreader fresh from the application object rather than the cached
		// userInfo: 1 opens the spreader index, and any other value opens the application form.
		if (YMApplication.getInstance().getUserInfo().getIs_spreader() == 1) {
			startActivity(new Intent(context, SpreaderIndexActivity.class));
		} else {
			startActivity(new Intent(context, SpreaderApplyActivity.class));
		}
	}
}
