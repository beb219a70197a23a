/*
 * Shows the spreader program introduction and lets the user sign up. onCreate binds the views and
 * calls loadIntro, which posts to the introduce endpoint. On code 1000 it parses the info object
 * into a SpreadIntro and writes it through showIntro and bindIntro. Pulling down reloads the
 * intro. Tapping btn_open calls createSpreader, and on success it opens SpreaderIndexActivity,
 * sets is_spreader to 1 on the cached user info and finishes this screen. Each reply ends the
 * refresh indicator.
 */
package com.evtavia.mobile.activity.spreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.ui.dialog.KefuDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.YMApplication;
import com.evtavia.mobile.bean.SpreadIntro;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The same instance is the click listener for the open button and the contact link.
 */
public class SpreaderIntroActivity extends MainActivity2 implements View.OnClickListener {

    public Context context;
    public PullToRefreshScrollView scrollWrap;
    public TextView tudiView;
    public TextView regView;
    public TextView regPreView;
    public TextView rateView;
    public TextView ratePreView;
    public TextView contactView;
    public TextView expectView;
    public TextView spreadWayView;

    /**
     * initViews must run first: loadIntro uses context, and its callbacks write to scrollWrap and
     * the text views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_intro);

        initViews();
        loadIntro();

    }

    /**
     * Adds nothing to the superclass, so the intro is not reloaded on return.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        this.context = this;
        AppSettings.init(context);
        tudiView = (TextView) findViewById(R.id.txt_tudi);
        expectView = (TextView) findViewById(R.id.tv_expect);
        spreadWayView = (TextView) findViewById(R.id.tv_spread_way);
        regView = (TextView) findViewById(R.id.tv_reg);
        regPreView = (TextView) findViewById(R.id.tv_regpre);
        rateView = (TextView) findViewById(R.id.tv_rate);
        ratePreView = (TextView) findViewById(R.id.tv_rate_pre);
        contactView = (TextView) findViewById(R.id.tv_contact);
        scrollWrap = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        // PULL_FROM_START enables the pull gesture at the top of the scroll view only. Both
        // listener methods call the same reload.
        scrollWrap.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollWrap.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData(SpreaderIntroActivity.this);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                reloadData(SpreaderIntroActivity.this);
            }

        });
        findViewById(R.id.btn_open).setOnClickListener(this);
        findViewById(R.id.tv_contact).setOnClickListener(this);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing is turned back
        // on after it.
        contactView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactView.getPaint().setAntiAlias(true);
        contactView.setOnClickListener(this);

    }

    /**
     * Static entry point so the refresh listener can call the private loadIntro.
     */
    public static void reloadData(SpreaderIntroActivity activity) {
        activity.loadIntro();
    }


    /**
     * Posts an empty map. A success reply needs no data beyond return_code 1000.
     */
    private void createSpreader() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/create", new ResultCallback<String>() {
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
                            // On success the index screen is started before this one finishes, and
                            // the cached user is marked as a spreader so other screens can read
                            // the new flag without a reload.
                            if (return_code == 1000) {
                                startActivity(new Intent(context, SpreaderIndexActivity.class));
                                YMApplication.getInstance().getUserInfo().setIs_spreader(1);
                                ToastUtil.show(context, "推广权限开通成功！推广后台可从底部 我的->推广赚钱 进入");
                                finish();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "数据解析失败，请稍后重试");
                        }
                        // Reached on every path of this callback, as in onFailure, so the
                        // indicator is always stopped.
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    private void loadIntro() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(context).postUrl(params, "https://www.jobplatform.example/API/index.php?r=spreader/introduce", new ResultCallback<String>() {
            @Override
            public void onFailure(String return_code, final String return_info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, return_info);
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
                            // Only 1000 counts as success. Other codes show the server's
                            // return_info.
                            if (return_code == 1000) {
                                JSONObject data = new JSONObject(jsonObject.getString("data"));
                                SpreadIntro spreadIntro = JsonUtils.parseObject(data.getString("info"), new SpreadIntro());
                                // The parsed intro goes to bindIntro without a null check. A null
                                // result makes bindIntro throw, and the catch reports that.
                                showIntro(SpreaderIntroActivity.this, spreadIntro);
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "加载失败，请稍后重试");
                        }
                        scrollWrap.onRefreshComplete();
                    }
                });
            }
        });
    }

    /**
     * Static bridge from the loadIntro callback to the private bindIntro.
     */
    public static void showIntro(SpreaderIntroActivity spreaderIntroActivity, SpreadIntro spreadIntro) {
        spreaderIntroActivity.bindIntro(spreadIntro);
    }

    /**
     * Builds the reward lines by concatenating numbers into fixed text. For example,
     * money_register 5 and register_limit 10 give a first line naming a reward of 5 and a limit of
     * 10. The fourth view, ratePreView, is hidden every time.
     */
    private void bindIntro(SpreadIntro spreadIntro) {

        expectView.setText(spreadIntro.getExpect_des());
        spreadWayView.setText(spreadIntro.getSpread_way());
        regView.setText("1、推广一个徒弟注册立即赚" + spreadIntro.getMoney_register() + "元"+"【限前"+spreadIntro.getRegister_limit()+"个】");
        regPreView.setText("2、你徒弟通过快聘通应聘上国内代招工作，你将获得代招费总额的"+spreadIntro.getRate_enroll_job()+"%分成（注册起1年内）");
        rateView.setText("3、你的徒弟在快聘通投递国内直招工作，你将获得简历费总额的"
                + spreadIntro.getRate_enroll_job() + "%分成（注册起1年内）");
        ratePreView.setVisibility(View.GONE );
    }


    /**
     * btn_open starts the sign-up request and tv_contact opens a KefuDialog. Other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_open:
                createSpreader();

                break;
            case R.id.tv_contact:
                new KefuDialog(context).show();
                break;
        }
    }

}
