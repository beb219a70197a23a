/*
 * Lets the user withdraw an available balance to an account. onCreate builds the views and calls
 * loadWithdrawInfo. That request fetches the available amount, the bill ids and any saved account
 * details, keeps the first two in money and billIds, prefills the inputs and reveals the form.
 * submitWithdraw checks that both inputs are non-empty, then posts the account, name, money and
 * bill_ids behind a progress dialog, and closes the activity on success. The amount sent is the
 * one the check request returned, not anything the user typed.
 */
package com.evtavia.mobile.activity.job;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.JsonUtils;
import app.util.ToastUtil;
import app.ui.dialog.KefuDialog;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WithdrawAccount;

import java.util.HashMap;

import org.json.JSONObject;

public class ButieWithdrawActivity extends MainActivity2 {
    public TextView coinText, kefuText;
    public Context context;
    public EditText accountInput, nameInput;
    /**
     * Set only by loadWithdrawInfo. Until that succeeds, this and money are null and go into the
     * submit params as null.
     */
    public String billIds;
    /**
     * The available amount as a string, also shown in coinText.
     */
    public String money;
    public LinearLayout showWrap;

    private void initViews() {
        context = this;

        showWrap = (LinearLayout) findViewById(R.id.wrap_show);
        accountInput = (EditText) findViewById(R.id.et_account);
        nameInput = (EditText) findViewById(R.id.et_name);
        coinText = (TextView) findViewById(R.id.tv_coin);

        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWithdraw();
            }
        });

        kefuText = (TextView) findViewById(R.id.tv_kefu);
        kefuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KefuDialog dialog = new KefuDialog(ButieWithdrawActivity.this);
                // Opens the support dialog with a fixed hint text.
                dialog.setHintText("添加客服解决提现问题");
                dialog.show();
            }
        });
        // setFlags replaces all of the paint's flags, so anti-aliasing has to be switched back on
        // in the next line.
        kefuText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        kefuText.getPaint().setAntiAlias(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_withdraw);
        initViews();
        loadWithdrawInfo();
    }

    private void submitWithdraw() {
        // Each input is checked only for being empty, so whitespace alone passes. A failed check
        // shows a toast and sends nothing.
        if(accountInput.getText().toString().equals("")){
            ToastUtil.showToast(context,"请输入支付宝账号");
            return;
        }
        if(nameInput.getText().toString().equals("")){
            ToastUtil.showToast(context,"请输入支付宝账号姓名");
            return;
        }

        // The progress dialog is dismissed in both callbacks, after their toast.
        showProgress(getResources().getString(R.string.waiting));

        HashMap<String, String> params = new HashMap<>();
        ApiService service = new ApiClient(this);
        String urlStr;
        params.put("account", accountInput.getText().toString());
        params.put("account_name", nameInput.getText().toString());
        params.put("money", money);
        params.put("bill_ids", billIds);
        urlStr = "https://www.app-server.example/API/index.php?r=job/butieWdCreate";
        service.postUrl(params, urlStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "提交成功，所填写金额会在1~2个工作日内打入指定账户");
                                // The screen closes only on return_code 1000. Other codes keep it
                                // open so the user can edit the inputs and retry.
                                finish();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }

                        // Runs even when parsing the response throws.
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.showToast(context, msg);

                        dismissProgress();
                    }
                });
            }
        });
    }

    /**
     * Posts with no parameters. The response supplies the amount and bill ids that submitWithdraw
     * later sends back.
     */
    private void loadWithdrawInfo() {
        HashMap<String, String> params = new HashMap<>();
        ApiService service = new ApiClient(this);
        String urlStr;
        urlStr = "https://www.app-server.example/API/index.php?r=job/butieWdCheck";
        service.postUrl(params, urlStr, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject dataJson = new JSONObject(json.getString("data"));

                                WithdrawAccount withdraw = JsonUtils.parseObject(dataJson.getString("withdraw"),
                                        new WithdrawAccount());

                                // Made into a string by concatenating it with an empty string, so
                                // it can go both into the params map and into coinText.
                                money = withdraw.getMoney_available()+"";
                                billIds = withdraw.getBill_ids();

                                // This is the only place the form is revealed, so it stays hidden
                                // after a non-success code or a failure.
                                showWrap.setVisibility(View.VISIBLE);
                                accountInput.setText(withdraw.getAlipay_account());
                                nameInput.setText(withdraw.getAlipay_name());
                                coinText.setText(money);
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onFailure(String code, final String msg) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the form stays hidden and money and billIds keep their
                        // earlier values.
                        ToastUtil.showToast(context, msg);
                    }
                });
            }
        });
    }
}
