/*
 * Builds the user's personal hub: entry rows and role blocks that open other screens, plus a
 * header with the cached user's avatar, name and company. initViews makes this activity the click
 * listener for each row and hides a set of rows when the market-check setting is on. onResume
 * calls refreshUserInfo, so the header and role blocks reflect the current user each time the
 * screen returns. onClick dispatches by view id, and several branches read the userInfo field
 * cached by refreshUserInfo, which stays null until a user is available.
 */
package com.evtavia.mobile.activity.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.common.AppSettings;
import app.ui.dialog.ConfirmDialog;
import app.util.ImageUrls;
import app.util.Navigator;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentIndexActivityOld;
import com.evtavia.mobile.activity.company.CompanyFollowActivity;
import com.evtavia.mobile.activity.job.JobInterviewActivity;
import com.evtavia.mobile.activity.job.ResumeUpdateActivity;
import com.evtavia.mobile.activity.joining.JoiningConsultActivity;
import com.evtavia.mobile.activity.joining.JoiningFollowActivity;
import com.evtavia.mobile.activity.setting.FeedbackActivity;
import com.evtavia.mobile.activity.setting.SettingActivity;
import com.evtavia.mobile.activity.spreader.SpreaderApplyActivity;
import com.evtavia.mobile.activity.spreader.SpreaderIndexActivity;
import com.evtavia.mobile.bean.UserInfo;
import com.evtavia.mobile.view.CircleImageView;

public class MyActivity extends MainActivity2 implements View.OnClickListener {

    public Context ctx;

    // 头像 & 用户名
    public CircleImageView avatarView;
    public TextView usernameView;
    /**
     * Shows the company under the name. It is hidden when the plain header is shown, and left
     * blank for user_type 1.
     */
    public TextView userTypeView;

    // 粉丝
    public RelativeLayout fanLayout;

    // 简历
    public RelativeLayout resumeLayout;

    // 个人信息
    public RelativeLayout profileLayout;
    // 关于
    public RelativeLayout aboutLayout;
    // 帮助
    public RelativeLayout helpLayout;
    // 我的收藏
    public RelativeLayout collectLayout;
    // 意见反馈
    public RelativeLayout feedbackLayout;
    // 初次提交简历
    public RelativeLayout deliverLayout;
    // 关注的公司
    public RelativeLayout companyFollowLayout;
    // 关注的加盟品牌
    public RelativeLayout joiningFollowLayout;
    // 邀请好友
    public RelativeLayout encourageLayout;
    // 我要赚钱
    public RelativeLayout moneyLayout;
    // 加盟顾问
    public RelativeLayout consultLayout;

    /**
     * Role blocks whose visibility refreshUserInfo derives from is_agent, is_spreader and
     * user_type.
     */
    public LinearLayout spreaderBlock;
    public LinearLayout agentBlock;
    /**
     * managerBlock and partnerBlock are only ever set to VISIBLE in this class, never hidden, so
     * otherwise they keep their layout visibility.
     */
    public LinearLayout managerBlock;
    public LinearLayout partnerBlock;

    /**
     * Shown and hidden together with spreaderBlock.
     */
    public View spreaderDivider;

    // cache user info
    public UserInfo userInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation, so changes made on screens opened from
        // here appear when the user comes back.
        refreshUserInfo();
    }

    private void initViews() {
        ctx = this;

        // AppSettings is initialised here, before this method and refreshUserInfo read
        // isMarketCheck from AppSettings.getInstance().
        AppSettings.init(ctx);
        ToastUtil.setStatusBar(this, "", false);

        avatarView = (CircleImageView) findViewById(R.id.image_portrait);
        avatarView.setOnClickListener(this);
        // 个人信息
        profileLayout = (RelativeLayout) findViewById(R.id.rl_profile);
        profileLayout.setOnClickListener(this);

        fanLayout = (RelativeLayout) findViewById(R.id.rl_fan);
        // Each entry row gets ToastUtil's shared pressListener for touches and this activity for
        // clicks; onClick tells the rows apart by view id.
        fanLayout.setOnTouchListener(ToastUtil.pressListener);
        fanLayout.setOnClickListener(this);
        resumeLayout = (RelativeLayout) findViewById(R.id.rl_resume);
        resumeLayout.setOnTouchListener(ToastUtil.pressListener);
        resumeLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.rl_about_youmao);
        aboutLayout.setOnTouchListener(ToastUtil.pressListener);
        aboutLayout.setOnClickListener(this);
        companyFollowLayout = (RelativeLayout) findViewById(R.id.rl_company_follow);
        companyFollowLayout.setOnTouchListener(ToastUtil.pressListener);
        companyFollowLayout.setOnClickListener(this);
        consultLayout = (RelativeLayout) findViewById(R.id.rl_consult);
        consultLayout.setOnTouchListener(ToastUtil.pressListener);
        consultLayout.setOnClickListener(this);

        joiningFollowLayout = (RelativeLayout) findViewById(R.id.rl_joining_follow);
        joiningFollowLayout.setOnTouchListener(ToastUtil.pressListener);
        joiningFollowLayout.setOnClickListener(this);

        helpLayout = (RelativeLayout) findViewById(R.id.zhuli_wrap);
        helpLayout.setOnTouchListener(ToastUtil.pressListener);
        helpLayout.setOnClickListener(this);

        collectLayout = (RelativeLayout) findViewById(R.id.rl_collect);
        collectLayout.setOnTouchListener(ToastUtil.pressListener);
        collectLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.rl_feedback);
        feedbackLayout.setOnTouchListener(ToastUtil.pressListener);
        feedbackLayout.setOnClickListener(this);

        encourageLayout = (RelativeLayout) findViewById(R.id.rl_encourage);
        encourageLayout.setOnTouchListener(ToastUtil.pressListener);
        encourageLayout.setOnClickListener(this);
        moneyLayout = (RelativeLayout) findViewById(R.id.rl_money);
        moneyLayout.setOnTouchListener(ToastUtil.pressListener);
        moneyLayout.setOnClickListener(this);

        deliverLayout = (RelativeLayout) findViewById(R.id.rl_deliver);
        deliverLayout.setOnTouchListener(ToastUtil.pressListener);
        deliverLayout.setOnClickListener(this);


        usernameView = (TextView) findViewById(R.id.my_username);
        spreaderBlock = (LinearLayout) findViewById(R.id.ll_block_spreader);
        managerBlock = (LinearLayout) findViewById(R.id.ll_block_manager);
        agentBlock = (LinearLayout) findViewById(R.id.ll_block_agent);
        partnerBlock = (LinearLayout) findViewById(R.id.ll_block_partner);

        userTypeView = (TextView) findViewById(R.id.tv_user_type);

        spreaderDivider = (View) findViewById(R.id.view_spreader);


        findViewById(R.id.iv_setting).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // The three role blocks listed here are clickable; spreaderBlock is given no click
        // listener in this activity.
        agentBlock.setOnClickListener(this);
        managerBlock.setOnClickListener(this);
        partnerBlock.setOnClickListener(this);

        // In market-check mode these rows and the avatar arrow are hidden once, at creation.
        // refreshUserInfo and the profile branch of onClick check the same flag.
        if (AppSettings.getInstance().isMarketCheck()) {
            findViewById(R.id.iv_avatar_arrow).setVisibility(View.GONE);
            resumeLayout.setVisibility(View.GONE);
            spreaderBlock.setVisibility(View.GONE);
            fanLayout.setVisibility(View.GONE);
            collectLayout.setVisibility(View.GONE);
            helpLayout.setVisibility(View.GONE);
            deliverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the current user from the application object. With none, it returns early and leaves
     * the header and blocks as they were.
     */
    public void refreshUserInfo() {
        userInfo = YMApplication.getInstance().getUserInfo();

        if (userInfo == null)
            return;

        // init login user info
        if (userInfo.getGender() == 0
                || AppSettings.getInstance().isMarketCheck()) {
            // Gender 0 or market-check mode shows the launcher icon and no company line; the name
            // is the numeric uid in market-check mode and blank otherwise. Other users get their
            // nickname and avatar thumbnail, with the launcher icon used if the load fails.
            Glide.with(ctx).load(R.drawable.ic_launcher).into(avatarView);
            if (AppSettings.getInstance().isMarketCheck()) {
                usernameView.setText(userInfo.getUid() + "");
            } else {
                usernameView.setText("");
            }
            userTypeView.setVisibility(View.GONE);
        } else {

            userTypeView.setVisibility(View.VISIBLE);
            usernameView.setText(userInfo.getNickname());

            // An exception from building the thumbnail URL or starting the load is caught, so the
            // company line and role blocks below still update.
            try {
                Glide.with(ctx).load(ImageUrls.smallThumbUrl(userInfo.getAvatar_url()))
                        .error(R.drawable.ic_launcher)
                        .into(avatarView);
            } catch (Exception e) {
            }

            // user_type 1 shows an empty company line; every other type shows the company name.
            if (userInfo.getUser_type() == 1) {
                userTypeView.setText("");
            } else {
                userTypeView.setText(userInfo.getCompany());
            }
        }

        // Agents (is_agent 1) see the agent block, and see the spreader block only if they are
        // also spreaders. Non-agents always see the spreader block, whatever is_spreader says. For
        // example, is_agent 1 with is_spreader 0 shows the agent block and hides the spreader
        // block and its divider.
        if (!AppSettings.getInstance().isMarketCheck()) {
            if (userInfo.getIs_agent() == 1) {
                if (userInfo.getIs_spreader() == 1) {
                    spreaderBlock.setVisibility(View.VISIBLE);
                    spreaderDivider.setVisibility(View.VISIBLE);
                } else {
                    spreaderBlock.setVisibility(View.GONE);
                    spreaderDivider.setVisibility(View.GONE);
                }

                agentBlock.setVisibility(View.VISIBLE);
            } else {
                spreaderBlock.setVisibility(View.VISIBLE);
                spreaderDivider.setVisibility(View.VISIBLE);

                agentBlock.setVisibility(View.GONE);
            }

            // user_type 3 reveals the manager block and user_type 4 the partner block.
            if (userInfo.getUser_type() == 3) {
                managerBlock.setVisibility(View.VISIBLE);
            }

            if (userInfo.getUser_type() == 4) {
                partnerBlock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // rl_profile and image_portrait share one branch; the other cases each open one screen,
        // some after a check.
        switch (view.getId()) {
            case R.id.rl_profile:
            case R.id.image_portrait: //个人信息
                // Profile taps do nothing in market-check mode, and stop early when requireRegInfo
                // (called with 5 and an empty string) returns true. Otherwise the cached user's
                // profile opens, so this branch relies on userInfo having been set.
                if (AppSettings.getInstance().isMarketCheck()) {
                    return;
                }

                if (Navigator.requireRegInfo(ctx, 5, "")) {
                    return;
                }
                Navigator.openProfile(ctx, userInfo.getUid());
                break;
            case R.id.rl_fan: // 粉丝
                // Without a cached user, the fan row opens login or registration instead of the
                // list.
                if (userInfo == null) {
                    Navigator.openLoginOrRegister(ctx);
                    break;
                }
                Navigator.openFollowList(ctx, userInfo.getUid(), 1, "");
                break;
            case R.id.rl_resume: // 面试
                startActivity(new Intent(ctx, JobInterviewActivity.class));
                break;
            case R.id.rl_about_youmao: // 关于
                startActivity(new Intent(ctx, AboutYouMaoActivity.class));
                break;
            case R.id.rl_company_follow: // 关注的公司
                startActivity(new Intent(ctx, CompanyFollowActivity.class));
                break;
            case R.id.rl_consult: // 加盟顾问
                startActivity(new Intent(ctx, JoiningConsultActivity.class));
                break;
            case R.id.rl_joining_follow: // 关注的加盟品牌
                startActivity(new Intent(ctx, JoiningFollowActivity.class));
                break;
            case R.id.zhuli_wrap: // 帮助
                // The help row opens login or registration, the same target used when no user is
                // cached.
                Navigator.openLoginOrRegister(ctx);
                break;
            case R.id.rl_collect: // 我的收藏
                startActivity(new Intent(ctx, MyPostListActivity.class)
                        .putExtra("type", 3));
                break;
            case R.id.rl_feedback: // 意见反馈
                startActivity(new Intent(ctx, FeedbackActivity.class));
                break;
            case R.id.rl_money: // 我要赚钱
                // A cached user is needed first, because openSpreaderPage reads is_spreader from
                // the application's user.
                if (userInfo == null) {
                    Navigator.openLoginOrRegister(ctx);
                    break;
                }
                openSpreaderPage();

                break;
            case R.id.rl_encourage: // 邀请好友，可复制下载链接
                // The link is copied only when the dialog's OK is pressed; cancel does nothing.
                ConfirmDialog mConfirmDialog = new ConfirmDialog(ctx, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOk() {
                        copyInviteLink();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                mConfirmDialog.setTitleText("", View.VISIBLE);
                mConfirmDialog.setContent("点击下方【复制链接】按钮，复制 示例APP 下载链接，通过微信或者QQ发送给好友，即可下载", View.VISIBLE);
                mConfirmDialog.setOkButton("", View.VISIBLE);
                mConfirmDialog.setCancelButton("", View.VISIBLE);
                mConfirmDialog.show();
                break;
            case R.id.rl_deliver: //初次提交简历
                startActivity(new Intent(ctx, ResumeUpdateActivity.class));
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_setting: // 设置
                startActivity(new Intent(ctx, SettingActivity.class));
                break;
            case R.id.ll_block_agent:
                startActivity(new Intent(ctx, AgentIndexActivityOld.class));
                break;
            case R.id.ll_block_manager:
                // The manager and partner blocks open web pages through openTokenWebPage instead
                // of native screens.
                Navigator.openTokenWebPage(ctx, "经纪人主管后台", "https://www.jobapp.example/u.php/Manager/index/index");
                break;
            case R.id.ll_block_partner:
                Navigator.openTokenWebPage(ctx, "", "https://www.jobapp.example/u.php/Partner/index/index");
                break;
        }
    }

    public void openSpreaderPage() {
        // Spreaders go to their index screen and everyone else to the application screen. It
        // rereads the user from the application, not the userInfo field, so it sees any change
        // since the last resume.
        if (YMApplication.getInstance().getUserInfo().getIs_spreader() == 1) {
            startActivity(new Intent(ctx, SpreaderIndexActivity.class));
        } else {
            startActivity(new Intent(ctx, SpreaderApplyActivity.class));
        }

    }

    private void copyInviteLink() {
        // Puts the invite download link on the system clipboard as plain text, then shows a toast.
        ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", "https://www.jobapp.example/index.php?r=1222345");
        mClipboardManager.setPrimaryClip(mClipData);

        ToastUtil.showToast(ctx, "");
    }
}
