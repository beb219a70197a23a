/*
 * Shows the user's subsidy income and subsidy list, which come from two separate POST requests
 * that both run on create and again on each pull-down. Each callback moves onto the UI thread.
 * There it writes either the income labels or the shared jobs list that the adapter reads, then
 * ends the refresh indicator. The buttons open token-bearing web pages for the logs, or start the
 * withdrawal screen, through onClick.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.adapter.JobButieAdapter;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.common.AppSettings;
import app.util.JsonUtils;
import app.util.Navigator;
import app.util.ToastUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.JobButie;
import com.evtavia.mobile.view.ExpandableHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 补贴列表
 */
public class JobButieActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Set to this activity in initViews and used as the Context for requests, toasts, the adapter
     * and navigation.
     */
    public Context context;
    public PullToRefreshScrollView refreshLayout;
    public ExpandableHeightListView listView;
    public TextView incomeTotalText, withdrawableText;
    public TextView withdrawButton;
    public TextView withdrawLogButton, balanceLogButton, billLogButton;

    /**
     * Backing list shared with the adapter; each successful list load replaces its contents rather
     * than appending to them.
     */
    public List<JobButie> jobs = new ArrayList<>();
    public JobButieAdapter adapter;

    /**
     * 加载收入
     */
    private void loadIncome() {
        // The income request sends no parameters.
        HashMap<String, String> map = new HashMap<>();
        new ApiClient(context)
                .postUrl(map, "https://www.portal.example/API/index.php?r=job/butieIncome", new ResultCallback<String>() {
                    @Override
                    public void onFailure(String code, final String message) {
                        // View updates are posted through runOnUiThread so they run on the main
                        // thread, whatever thread the callback arrives on.
                        JobButieActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(context, message);
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        JobButieActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject res = new JSONObject(response);
                                    // Only return_code 1000 counts as success; any other code
                                    // shows the server's return_info text and leaves the labels
                                    // unchanged.
                                    if (res.getInt("return_code") == 1000) {
                                        // data is read with getString and parsed again, which
                                        // works whether the field holds a JSON object or a string
                                        // containing one.
                                        JSONObject data = new JSONObject(res.getString("data"));
                                        // The total income is shown as the raw server string, with
                                        // no number formatting.
                                        incomeTotalText.setText("" + data.getString("income_total"));
                                        withdrawableText.setText(
                                                "【其中 " + data.getString("income_withdraw") + " 元可提现】");
                                    } else {
                                        ToastUtil.showMessage(context, res.getString("return_info"));
                                    }
                                } catch (final Exception e) {
                                    ToastUtil.showMessage(context, "数据解析失败");
                                }
                                // This runs after both the success path and a parse
                                // exception, so the indicator always stops once a response
                                // arrives.
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    /**
     *  加载补贴列表
     */
    private void loadButieList() {
        HashMap<String, String> map = new HashMap<>();
        new ApiClient(context)
                .postUrl(map, "https://www.portal.example/API/index.php?r=job/butieItem", new ResultCallback<String>() {
                    @Override
                    public void onFailure(String code, final String message) {
                        JobButieActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMessage(context, message);
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String response) {
                        JobButieActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject res = new JSONObject(response);
                                    if (res.getInt("return_code") == 1000) {
                                        JSONObject data = new JSONObject(res.getString("data"));
                                        // Parses the butie_list array into JobButie objects, with
                                        // a blank instance serving as the type template.
                                        List<JobButie> items = JsonUtils.parseList(data.getString("butie_list"), new JobButie());

                                        // Clearing before the size check makes every successful
                                        // load replace the old rows, so with five rows shown and
                                        // zero returned, jobs ends up empty.
                                        jobs.clear();
                                        if (items.size() > 0) {
                                            jobs.addAll(items);
                                            adapter.notifyDataSetChanged();
                                            listView.setVisibility(View.VISIBLE);
                                        } else if (jobs.size() == 0) {
                                            listView.setVisibility(View.GONE);
                                        }

                                    } else {
                                        ToastUtil.showMessage(context, res.getString("return_info"));
                                    }
                                } catch (final Exception e) {
                                    ToastUtil.showMessage(context, "数据解析失败");
                                }
                                // Ends the indicator after success, an error code or a parse
                                // failure alike.
                                refreshLayout.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    private void initViews() {
        context = this;
        // Shared settings are initialised with this activity before either load runs, since
        // onCreate calls initViews first.
        AppSettings.init(context);

        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.scroll_wrap);
        incomeTotalText = (TextView) findViewById(R.id.tv_balance);
        withdrawableText = (TextView) findViewById(R.id.tv_withdraw);
        withdrawButton = (TextView) findViewById(R.id.btn_balance_ti);

        listView = (ExpandableHeightListView) findViewById(R.id.list_view);
        listView.setExpanded(true);

        withdrawLogButton = (TextView) findViewById(R.id.btn_log_withdraw);
        balanceLogButton = (TextView) findViewById(R.id.btn_log_balance);
        billLogButton = (TextView) findViewById(R.id.btn_log_bill);

        ToastUtil.styleButton(withdrawButton);
        ToastUtil.styleButton(withdrawLogButton);
        ToastUtil.styleButton(balanceLogButton);
        ToastUtil.styleButton(billLogButton);

        // BOTH enables the pull-up gesture; there is nothing more to load, so its handler only
        // ends the pull, and pull-down reloads data.
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reruns both loads, and each one calls onRefreshComplete on its own, so
                // the first response to arrive can stop the indicator before the second lands.
                loadIncome();
                loadButieList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });

        // The adapter wraps the same jobs list the loader mutates, so clearing, adding and then
        // notifyDataSetChanged redraws the rows.
        adapter = new JobButieAdapter(context, jobs);
        listView.setAdapter(adapter);

        withdrawButton.setOnClickListener(this);
        withdrawLogButton.setOnClickListener(this);
        balanceLogButton.setOnClickListener(this);
        billLogButton.setOnClickListener(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_butie);
        initViews();
        // initViews must run before these loads because their callbacks touch refreshLayout, the
        // text views and the adapter.
        loadIncome();
        loadButieList();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The balance and bill buttons open the same bill
        // page with type 1 and type 0 respectively, under different titles.
        switch (v.getId()) {
            case R.id.btn_log_withdraw:
                Navigator.openTokenWebPage(context, "提现列表", "https://www.portal.example/u.php/Index/butie/withdraw");
                break;
            case R.id.btn_log_balance:
                Navigator.openTokenWebPage(context, "未提现补贴记录", "https://www.portal.example/u.php/Index/butie/bill/type/1");
                break;
            case R.id.btn_log_bill:
                Navigator.openTokenWebPage(context, "补贴记录", "https://www.portal.example/u.php/Index/butie/bill/type/0");
                break;
            case R.id.btn_balance_ti:
                // Withdrawal opens a native screen rather than a web page.
                startActivity(new Intent(context, ButieWithdrawActivity.class));
                break;
            default:
                break;
        }
    }
}
