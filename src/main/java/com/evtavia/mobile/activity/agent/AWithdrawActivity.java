/*
 * Shows the withdrawable amount and the payment account details, and submits a withdrawal.
 * onCreate binds the views and then sends the check request. A successful check answer fills
 * money, billIds and the two inputs, and reveals the form. The withdraw button validates the
 * inputs and posts them, together with the stored money and billIds, to the create endpoint. On
 * success the screen sets RESULT_OK and closes. All four network callbacks return to the UI thread
 * through runOnUiThread before they touch views or show toasts.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ApiEndpoints;
import app.api.ResultCallback;
import app.ui.dialog.KefuDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WithdrawAccount;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 经纪人提现：读出可提现金额和支付宝账号，提交后以 RESULT_OK 返回经纪人首页
 */
public class AWithdrawActivity extends MainActivity2 {

    /**
     * Set to this in initViews; the anonymous callbacks use it for their toasts.
     */
    public Context context;

    public LinearLayout wrapLayout;
    public EditText accountInput;
    public EditText nameInput;
    public TextView coinText;
    public TextView kefuText;

    /**
     * Filled by the withdrawCheck answer and sent back unchanged; null until it arrives.
     */
    public String money;
    /**
     * Comes from the same check answer as money and is posted back unchanged as bill_ids when the
     * user submits.
     */
    public String billIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_withdraw);
        initViews();
        loadWithdrawInfo();
    }

    /**
     * Binds the form views, wires the withdraw button to submitWithdraw, and makes the support
     * text open a dialog with a hint.
     */
    private void initViews() {
        context = this;
        wrapLayout = (LinearLayout) findViewById(R.id.wrap_show);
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
                KefuDialog dialog = new KefuDialog(AWithdrawActivity.this);
                dialog.setHintText("添加客服解决提现问题");
                dialog.show();
            }
        });
        // setFlags replaces the whole flag set, so anti-aliasing has to be switched on after the
        // underline flag, or it would be cleared.
        kefuText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        kefuText.getPaint().setAntiAlias(true);
    }

    /**
     * Posts an empty parameter map to the check endpoint. Only a return_code of 1000 is treated as
     * success: data.withdraw is parsed into a WithdrawAccount and copied into the fields and
     * views. Any other code shows return_info, and the form stays hidden. A JSON error is caught
     * and shows nothing.
     */
    private void loadWithdrawInfo() {
        HashMap<String, String> params = new HashMap<>();
        new ApiClient(this).postUrl(params, ApiEndpoints.AGENT_WITHDRAW_CHECK, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                JSONObject data = new JSONObject(json.getString("data"));
                                WithdrawAccount account = JsonUtils.parseObject(data.getString("withdraw"), new WithdrawAccount());
                                // Kept in string form so that the same text is both shown in
                                // coinText and posted as money.
                                money = "" + account.getMoney_available();
                                billIds = account.getBill_ids();
                                // The form only appears once the amount is known.
                                wrapLayout.setVisibility(View.VISIBLE);
                                accountInput.setText(account.getAlipay_account());
                                nameInput.setText(account.getAlipay_name());
                                coinText.setText(money);
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Both inputs are checked as typed, without trimming, and the account is checked before the
     * name. Either one being empty stops the request with its own toast.
     */
    private void submitWithdraw() {
        if (accountInput.getText().toString().equals("")) {
            ToastUtil.showToast(context, "请输入支付宝账号");
            return;
        }
        if (nameInput.getText().toString().equals("")) {
            ToastUtil.showToast(context, "请输入支付宝账号姓名");
            return;
        }

        // The progress shown here is dismissed in both callbacks: after the toast on failure, and
        // after whichever branch runs on success.
        showProgress(getResources().getString(R.string.waiting));
        HashMap<String, String> params = new HashMap<>();
        params.put("account", accountInput.getText().toString());
        params.put("account_name", nameInput.getText().toString());
        params.put("money", money);
        params.put("bill_ids", billIds);
        new ApiClient(this).postUrl(params, ApiEndpoints.AGENT_WITHDRAW_CREATE, new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, message);
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(response);
                            if (json.getInt("return_code") == 1000) {
                                ToastUtil.showToast(context, "提交成功，所填写金额会在1~2个工作日内打入指定账户");
                                // The agent home page zeroes its withdrawable amount on RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtil.showToast(context, json.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                        // Placed after the try block, so it runs for success, for a non-1000 code
                        // and for a parse error alike, even after finish() has been requested.
                        dismissProgress();
                    }
                });
            }
        });
    }
}
