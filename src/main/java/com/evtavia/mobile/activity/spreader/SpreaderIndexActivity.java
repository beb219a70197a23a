/*
 * Shows a spreader's earnings dashboard and routes its links. onCreate binds the views and wires
 * the clicks, then loadData posts to the spreader data endpoint. The reply is parsed on the UI
 * thread into spreaderData, and refreshViews passes it to showData, which fills the totals, counts
 * and income rule text. Pulling the scroll view in either direction calls reloadData, which
 * repeats loadData, and every reply ends the refresh indicator. Taps are dispatched by view id to
 * token web pages, native activities or a dialog. loadShareInfo fetches share data and hands a
 * ShareBean through showShare to showShareDialog, which opens the share board.
 */
package com.evtavia.mobile.activity.spreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.common.FileOpener;
import app.common.ShareHelper;
import app.state.AppConfig;
import app.ui.dialog.AssistantDialog;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.activity.agent.AgentImageActivity;
import com.evtavia.mobile.bean.ShareBean;
import com.evtavia.mobile.bean.SpreaderData;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the latest SpreaderData and the views that show it. The same instance is the click
 * listener for every tappable view.
 */
public class SpreaderIndexActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public PullToRefreshScrollView scrollWrap;

    /**
     * Null until the first successful load. showData reads it with no null check, so showData is
     * only reached after loadData has assigned a non-null value.
     */
    public SpreaderData spreaderData;/*推广数据*/

    public TextView withdrawButton;//提现申请
    public TextView withdrawLogLink;//提现记录
    public TextView unwithdrawIncomeLink;//未提现收入明细
    public TextView balanceView;//总收入
    public TextView withdrawIncomeView;//可提现金额
    public TextView recNumView;//推荐用户
    public TextView jobNumView;//用户推广数
    public TextView lessonNumView;//用户入职数
    /**
     * regView receives the joined income rules. The other three rule views beside it are hidden by
     * every showData call.
     */
    public TextView regView;
    public TextView regPreView;
    public TextView rateView;
    public TextView ratePreView;
    public TextView billLogLink;//收入记录
    public TextView contactView;//联系专属经纪人
    public TextView partnerLinkView;//厂区地推方案
    public TextView vlogLinkView;//工友自媒体达人
    /**
     * These two layouts are only switched to visible by showData and never hidden again.
     */
    public LinearLayout partnerLayout;
    public LinearLayout vlogLayout;// vlog自媒体达人

    /**
     * initViews must run before loadData: it sets context, which ApiClient and the toasts use, and
     * it binds scrollWrap and the text views that the reply callbacks write to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_index);

        initViews();
        loadData();

    }

    /**
     * Does nothing beyond the superclass, so the figures are not reloaded when the user returns
     * from a child screen. They change only on a pull refresh or a fresh onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * context is assigned first because AppSettings.init and every later callback read it.
     */
    private void initViews() {
        this.context = this;
        AppSettings.init(context);
        withdrawButton = (TextView) findViewById(R.id.btn_balance_ti);
        withdrawLogLink = (TextView) findViewById(R.id.btn_log_withdraw);
        unwithdrawIncomeLink = (TextView) findViewById(R.id.btn_log_balance);
        billLogLink = (TextView) findViewById(R.id.btn_log_bill);

        balanceView = (TextView) findViewById(R.id.tv_balance);
        withdrawIncomeView = (TextView) findViewById(R.id.tv_withdraw);
        recNumView = (TextView) findViewById(R.id.tv_rec_num);
        jobNumView = (TextView) findViewById(R.id.tv_job_num);
        lessonNumView = (TextView) findViewById(R.id.tv_lesson_num);
        partnerLayout = (LinearLayout) findViewById(R.id.ll_partner);
        vlogLayout = (LinearLayout) findViewById(R.id.ll_vlog);
        contactView = (TextView) findViewById(R.id.tv_contact);
        regView = (TextView) findViewById(R.id.tv_reg);
        regPreView = (TextView) findViewById(R.id.tv_regpre);
        rateView = (TextView) findViewById(R.id.tv_rate);
        ratePreView = (TextView) findViewById(R.id.tv_rate_pre);

        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // BOTH enables the pull gesture at the top and at the bottom. Both listener methods below
        // do the same full reload.
        scrollWrap.setMode(PullToRefreshBase.Mode.BOTH);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData(SpreaderIndexActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData(SpreaderIndexActivity.this);
            }

        });

        // setFlags replaces all of the paint's flags with the underline flag alone. The
        // setAntiAlias call after it restores smoothing, so this order matters for every
        // underlined link below.
        withdrawButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        withdrawButton.getPaint().setAntiAlias(true);
        withdrawLogLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        withdrawLogLink.getPaint().setAntiAlias(true);
        unwithdrawIncomeLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        unwithdrawIncomeLink.getPaint().setAntiAlias(true);
        contactView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactView.getPaint().setAntiAlias(true);
        contactView.setOnClickListener(this);

        billLogLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        billLogLink.getPaint().setAntiAlias(true);

        partnerLinkView = (TextView) findViewById(R.id.tv_partner_link);
        vlogLinkView = (TextView) findViewById(R.id.tv_vlog_link);
        ToastUtil.underline(partnerLinkView);
        ToastUtil.underline(vlogLinkView);

        withdrawButton.setOnClickListener(this);
        withdrawLogLink.setOnClickListener(this);

        unwithdrawIncomeLink.setOnClickListener(this);

        billLogLink.setOnClickListener(this);
        // Whole rows, not just their number views, open the matching result pages in onClick.
        findViewById(R.id.rl_lesson).setOnClickListener(this);
        findViewById(R.id.rl_job).setOnClickListener(this);
        findViewById(R.id.rl_rec_num).setOnClickListener(this);
        findViewById(R.id.tv_partner_link).setOnClickListener(this);
        findViewById(R.id.btn_img_show).setOnClickListener(this);
        findViewById(R.id.tv_contact).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_offline).setOnClickListener(this);
        findViewById(R.id.tv_vlog_link).setOnClickListener(this);
        // Only is_agent == 1 changes the layout: the consult block and publish row are hidden and
        // the agent description is shown. getUserInfo() must be non-null here, because a field is read
        // from it directly.
        if(YMApplication.getInstance().getUserInfo().getIs_agent()==1){
            findViewById(R.id.ll_consult).setVisibility(View.GONE);
            findViewById(R.id.rl_publish).setVisibility(View.GONE);
            findViewById(R.id.tv_agent_des).setVisibility(View.VISIBLE);

        }


    }

    /**
     * Posts an empty parameter map. The server picks the data, and the request carries no paging
     * or filter. Both callbacks move onto the UI thread before touching views or the refresh
     * indicator.
     */
    private void loadData() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/data", new ResultCallback<String>() {
            @Override
            public void onFailure(String return_code, final String return_info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, return_info);
                        // 结束刷新
                        scrollWrap.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int return_code = jsonObject.getInt("return_code");
                            // 1000 is the only code treated as success. Any other code shows the
                            // server's return_info text and leaves the screen unchanged.
                            if (return_code == 1000) {
                                // "data" is read as text and parsed again. For a reply shaped like
                                // {"return_code":1000,"data":{"info":{...}}}, the nested info
                                // object is then parsed into a fresh SpreaderData.
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                spreaderData = JsonUtils.parseObject(data.getString("info"), new SpreaderData());
                                // When parsing yields null, spreaderData is still overwritten with
                                // null, but the views keep showing the previous values.
                                if (spreaderData != null) {
                                    refreshViews(SpreaderIndexActivity.this);
                                }
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "数据解析失败~");
                        }
                        // This call sits outside the try, so it is reached after success, after a
                        // non-1000 code and after a parse exception. It matches the call
                        // made in onFailure.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Writes the fields of spreaderData into the views. Numbers are turned into text by
     * concatenating them with an empty string.
     */
    private void showData() {

        balanceView.setText("" + spreaderData.getIncome_total());
        // The withdrawable amount is wrapped in a bracketed note under the total, for example 12.5
        // gives a line containing "其中 12.5 元可提现".
        withdrawIncomeView.setText("【其中 " + spreaderData.getIncome_withdraw() + " 元可提现】");
        // Mapping goes by field, not by view name: reg_num goes to recNumView, reg_spread_num to
        // jobNumView and job_num to lessonNumView.
        recNumView.setText("" + spreaderData.getReg_num());
        jobNumView.setText("" + spreaderData.getReg_spread_num());
        lessonNumView.setText("" + spreaderData.getJob_num());
        String rule = "";
        // Joins the rule lines with newlines and adds none after the last. For example
        // ["a","b","c"] becomes "a\nb\nc", and an empty array gives "". A null array throws, and
        // loadData's catch reports it.
        for (int i = 0; i < spreaderData.getIncome_rule().length; i++) {
            rule = rule + spreaderData.getIncome_rule()[i];
            if (i < spreaderData.getIncome_rule().length - 1) {
                rule = rule + "\n";
            }
        }
        regView.setText(rule);
        rateView.setVisibility(View.GONE);
        regPreView.setVisibility(View.GONE);
        ratePreView.setVisibility(View.GONE);
        // Only the value 1 reveals a section. Any other value leaves its current visibility as it
        // is.
        if (spreaderData.getShow_partner() == 1) {
            partnerLayout.setVisibility(View.VISIBLE);
        }
        if (spreaderData.getShow_vlog() == 1) {
            vlogLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dispatches on the tapped view's id. Web destinations go through Navigator.openTokenWebPage
     * with a page title and a URL, and ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shares a title with tv_partner_link but opens the intro page, not the index page.
            case R.id.btn_offline:
                Navigator.openTokenWebPage(context, "查看厂区地推方案", "https://www.jobplatform.example/u.php/Spreader/ditui/intro");
                break;
            // The withdraw screen is a native activity, unlike the history links, which are web
            // pages.
            case R.id.btn_balance_ti:
                startActivity(new Intent(context, WithdrawActivity.class));

                break;
            case R.id.btn_log_withdraw:
                Navigator.openTokenWebPage(context, "提现列表", "https://www.jobplatform.example/u.php/Spreader/bill/withdraw");
                break;
            case R.id.btn_log_balance:
                Navigator.openTokenWebPage(context, "未提现收入记录", "https://www.jobplatform.example/u.php/Spreader/bill/index/type/1");
                break;
            case R.id.btn_log_bill:
                Navigator.openTokenWebPage(context, "收入记录", "https://www.jobplatform.example/u.php/Spreader/bill/index/type/0");
                break;
            case R.id.btn_img_show:
                Intent intentImageShow = new Intent(context, SpreaderShareActivity.class);
                startActivity(intentImageShow);

                break;
            // The extra "from" = 1 tells AgentImageActivity which screen opened it.
            case R.id.btn_share:
                Intent intent = new Intent(context, AgentImageActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                break;
            case R.id.tv_partner_link:
                Navigator.openTokenWebPage(context, "查看厂区地推方案", "https://www.jobplatform.example/u.php/Spreader/ditui/index");


                break;

            case R.id.tv_vlog_link:
                Navigator.openTokenWebPage(context, "工友自媒体达人", "https://www.jobplatform.example/u.php/Spreader/vlog/index");


                break;
            case R.id.rl_rec_num:
                Navigator.openTokenWebPage(context, "自推用户数", "https://www.jobplatform.example/u.php/Spreader/result/user");

                break;
            case R.id.rl_lesson:
                Navigator.openTokenWebPage(context, "用户入职记录", "https://www.jobplatform.example/u.php/Spreader/result/enrollJob");

                break;
            case R.id.rl_job:
                Navigator.openTokenWebPage(context, "用户推广数", "https://www.jobplatform.example/u.php/Spreader/result/userSecond");

                break;
            // Shows a dialog with fixed text. No contact data is loaded here.
            case R.id.tv_contact:
                new AssistantDialog(context, "请在微信联系您的专属职场经纪人，咨询推广赚钱相关问题").show();

                break;

        }
    }

    /**
     * Static entry point so the anonymous refresh listener can start loadData on a given instance.
     */
    public static void reloadData(SpreaderIndexActivity activity) {
        activity.loadData();
    }

    /**
     * Static entry point used from the loadData callback to run showData on the given instance.
     */
    public static void refreshViews(SpreaderIndexActivity activity) {
        activity.showData();
    }

    /**
     * 提交经纪人与推广员的群链接请求，结果不处理
     */
    private void requestGroupUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("agent_uid", spreaderData.getAgent_uid() + "");
        // Sends the current user's uid as a string. getUserInfo() must be non-null.
        params.put("spreader_uid", YMApplication.getInstance().getUserInfo().getUid() + "");

        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/weworkapi/api/program/GroupUrl.php", new ResultCallback<String>() {


            @Override
            public void onFailure(String return_code, String return_info) {
            }

            @Override
            public void onSuccess(String json) {

            }
        });
    }

    /**
     * 获取群二维码，结果未使用
     */
    private void fetchGroupQrCode() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/groupQrCode", new ResultCallback<String>() {
            @Override
            public void onFailure(String return_code, final String return_info) {
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                data.getString("group_qr_code");

                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * 获取微信二维码，结果未使用
     */
    private void fetchWxQrCode() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/wxQrCode", new ResultCallback<String>() {
            @Override
            public void onFailure(String return_code, final String return_info) {
            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                data.getString("wx_qr_code");

                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }

    /**
     * Sends is_circle as the string "0". Unlike loadData, this never touches the refresh
     * indicator, and failures only show a toast.
     */
    public void loadShareInfo() {

        HashMap<String, String> params = new HashMap<>();
        params.put("is_circle", "" + 0);
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/share", new ResultCallback<String>() {
            @Override
            public void onFailure(String return_code, final String return_info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context, return_info);
                    }
                });

            }

            @Override
            public void onSuccess(final String json) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                // The bean is passed on even when parsing yields null.
                                // showShareDialog then does nothing.
                                ShareBean shareBean = JsonUtils.parseObject(data.getString("share_info"), new ShareBean());
                                showShare(SpreaderIndexActivity.this, shareBean);
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "数据解析失败~");
                        }
                    }
                });
            }
        });
    }

    /**
     * Static bridge from the anonymous callback to the private showShareDialog.
     */
    public static void showShare(SpreaderIndexActivity activity, ShareBean shareBean) {
        activity.showShareDialog(shareBean);
    }

    private void downloadImage(String url) {
        final String path = AppConfig.cachePath + "/" + System.currentTimeMillis() + ".png";
        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setListener(new FileDownloadListener() {
                    @Override
                    public void blockComplete(BaseDownloadTask task) {

                    }

                    @Override
                    public void paused(BaseDownloadTask task, int current, int total) {

                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        FileOpener.openFile(context, path);
                        ToastUtil.show(context, "下载成功~");
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        ToastUtil.show(context, "下载失败~");
                    }

                    @Override
                    public void pending(BaseDownloadTask task, int current, int total) {

                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int current, int total) {

                    }

                    @Override
                    public void retry(BaseDownloadTask task, Throwable e, int count, int current) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int current, int total) {

                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }
                })
                .start();
    }


    /**
     * A null bean is ignored silently, and the user gets no message.
     */
    private void showShareDialog(ShareBean shareBean) {
        if (shareBean != null) {
            //分享
            new ShareHelper(this, shareBean).openShareBoard();
        }
    }

    private boolean isShareEnabled() {
        return true;
    }
}
