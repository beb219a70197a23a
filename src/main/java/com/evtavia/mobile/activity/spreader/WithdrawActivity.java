/*
 * Lets a user request a withdrawal to an Alipay account. onCreate builds the views and then calls
 * loadWithdrawInfo, which fetches the available amount, the bill ids and the saved account
 * details. It fills the form and reveals wrapLayout. The withdraw button runs submitWithdraw,
 * which checks that both text fields are filled and shows progress. It then posts the account, the
 * name, and the money and billIds kept from the earlier load. A reply with return_code 1000 closes
 * the screen; other codes show the server's message.
 */
package com.evtavia.mobile.activity.spreader;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.ui.dialog.KefuDialog;
import app.util.JsonUtils;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.WithdrawAccount;

import java.util.HashMap;

import org.json.JSONObject;

public class WithdrawActivity extends MainActivity2 {

    public Context context;

    public LinearLayout wrapLayout;
    public EditText accountInput;
    public EditText nameInput;
    public TextView coinText;
    public TextView kefuText;

    /**
     * Set only by loadWithdrawInfo. Until that reply succeeds, money and billIds stay null, and
     * submitWithdraw puts those nulls into its parameter map.
     */
    public String money;
    public String billIds;

    private void initView() {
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
                KefuDialog dialog = new KefuDialog(WithdrawActivity.this);
                dialog.setHintText("添加客服解决提现问题");
                dialog.show();
            }
        });
        // Paint.setFlags replaces every flag on the paint with the underline flag alone, so
        // anti-aliasing has to be switched back on after it; swapping these two lines would drop
        // it.
        kefuText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        kefuText.getPaint().setAntiAlias(true);  //抗锯齿
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_withdraw);
        initView();
        // The info request starts only after initView, because its reply writes to the views that
        // initView looks up.
        loadWithdrawInfo();
    }

    private void submitWithdraw() {
        String account = accountInput.getText().toString();
        // Only an exactly empty string is rejected; input made of spaces passes the check and is
        // sent as typed.
        if (account.equals("")) {
            ToastUtil.showText(context, "请输入支付宝账号");
            return;
        }

        String name = nameInput.getText().toString();
        if (name.equals("")) {
            ToastUtil.showText(context, "请输入支付宝账号姓名");
            return;
        }

        // Every path after this point calls dismissProgress, both in onFailure and after the
        // success handler, while the early returns above never show it.
        showProgress(getResources().getString(R.string.waiting));

        HashMap<String, String> params = new HashMap<>();
        // The fields are read again here instead of reusing account and name, which hold the same
        // text.
        params.put("account", accountInput.getText().toString());
        params.put("account_name", nameInput.getText().toString());
        params.put("money", money);
        params.put("bill_ids", billIds);
        ApiClient apiClient = new ApiClient(this);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=spreader/withdrawCreate", new ResultCallback<String>() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, errorMsg);
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                ToastUtil.showText(context, "提交成功，所填写金额会在1~2个工作日内打入指定账户");
                                // finish runs before the dismissProgress below, so the progress is
                                // hidden while the screen is closing.
                                finish();
                            } else {
                                String return_info = jsonObject.getString("return_info");
                                ToastUtil.showText(context, return_info);
                            }
                        } catch (Exception e) {
                        }
                        dismissProgress();
                    }
                });
            }
        });
    }

    private void loadWithdrawInfo() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient apiClient = new ApiClient(this);
        apiClient.postUrl(params, "https://www.app.example/API/index.php?r=spreader/withdrawCheck", new ResultCallback<String>() {

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed info request only shows the error text: wrapLayout keeps the
                        // visibility the layout gave it, and money and billIds are not set.
                        ToastUtil.showText(context, errorMsg);
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int return_code = jsonObject.getInt("return_code");
                            if (return_code == 1000) {
                                JSONObject dataObj = new JSONObject(jsonObject.getString("data"));
                                String withdraw = dataObj.getString("withdraw");
                                WithdrawAccount account = JsonUtils.parseObject(withdraw, new WithdrawAccount());
                                // String concatenation turns whatever getMoney_available returns
                                // into text. That same text is shown in coinText and later sent as
                                // money, so the shown amount and the requested amount match.
                                money = "" + account.getMoney_available();
                                billIds = account.getBill_ids();

                                // The form section is revealed only on this path, in the same step
                                // that fills the account fields.
                                wrapLayout.setVisibility(View.VISIBLE);
                                accountInput.setText(account.getAlipay_account());
                                nameInput.setText(account.getAlipay_name());
                                coinText.setText(money);
                            } else {
                                String return_info = jsonObject.getString("return_info");
                                ToastUtil.showText(context, return_info);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }
}
