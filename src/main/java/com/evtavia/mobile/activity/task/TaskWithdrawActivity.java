/*
 * Loads the user's withdrawable balance and saved payout account, then submits a withdrawal
 * request. loadWithdrawAccount stores money and billIds from the server and reveals the form, and
 * submitWithdraw sends those two values back unchanged together with the account fields the user
 * may have edited. The amount is shown in a TextView, so the user cannot change it here. A
 * customer-service link opens a dialog.
 */
package com.evtavia.mobile.activity.task;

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

public class TaskWithdrawActivity extends MainActivity2 {

    public Context context;
    public EditText accountInput;
    public EditText nameInput;
    public TextView coinView;
    public LinearLayout showWrap;
    public TextView serviceView;

    /**
     * Stored as a string from the server's available balance and sent back as-is; it stays null
     * until a load succeeds.
     */
    public String money;
    /**
     * Bill ids returned with the balance; they are echoed to withdrawCreate so the request covers
     * those bills.
     */
    public String billIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spreader_withdraw);

        initViews();
        loadWithdrawAccount();
    }

    private void initViews(){

        context=this;
        showWrap=findViewById(R.id.wrap_show);
        accountInput=findViewById(R.id.et_account);
        nameInput=findViewById(R.id.et_name);
        coinView=findViewById(R.id.tv_coin);
        findViewById(R.id.btn_withdraw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitWithdraw();
            }
        });

        serviceView=findViewById(R.id.tv_kefu);
        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KefuDialog dialog=new KefuDialog(TaskWithdrawActivity.this);
                dialog.setHintText("添加客服解决提现问题");
                dialog.show();
            }
        });
        // setFlags replaces all paint flags, so anti-aliasing is switched back on in the next
        // line, after it.
        serviceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceView.getPaint().setAntiAlias(true);
    }

    private void loadWithdrawAccount(){

        // withdrawCheck takes no parameters; the server identifies the user through ApiClient.
        HashMap<String,String> params=new HashMap<>();

        ApiClient client=new ApiClient(this);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/withdrawCheck", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskWithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            if (object.getInt("return_code")== 1000){

                                JSONObject dataObj=new JSONObject(object.getString("data"));
                                // Any failure here, including a missing withdraw field, falls into
                                // the catch below and shows a fixed load-failure message.
                                WithdrawAccount withdraw=JsonUtils.parseObject(dataObj.getString("withdraw"),new WithdrawAccount());

                                money=""+withdraw.getMoney_available();
                                billIds=withdraw.getBill_ids();

                                // The form is revealed only after a successful load, with the
                                // saved account and name pre-filled and still editable.
                                showWrap.setVisibility(View.VISIBLE);
                                accountInput.setText(withdraw.getAlipay_account());
                                nameInput.setText(withdraw.getAlipay_name());
                                coinView.setText(money);
                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }catch (Exception e){
                            ToastUtil.show(context,"提现信息加载失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskWithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                    }
                });
            }
        });

    }

    private void submitWithdraw(){

        // Only a completely empty field is rejected; text made only of spaces passes this check.
        if(accountInput.getText().toString().equals("")){
            ToastUtil.show(context,"请输入支付宝账号");
            return ;
        }

        if(nameInput.getText().toString().equals("")){
            ToastUtil.show(context,"请输入支付宝账号姓名");
            return ;
        }

        final String waitTip=getResources().getString(R.string.waiting);
        // Every response path below calls dismissProgress, on success or on failure.
        showProgress(waitTip);

        HashMap<String,String> params=new HashMap<>();
        params.put("account",accountInput.getText().toString());
        params.put("account_name",nameInput.getText().toString());
        params.put("money",money);
        params.put("bill_ids",billIds);

        ApiClient client=new ApiClient(this);
        client.postUrl(params, "https://www.taskapp.example/API/index.php?r=task/withdrawCreate", new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {

                TaskWithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            JSONObject object=new JSONObject(result);
                            if (object.getInt("return_code")== 1000) {

                                ToastUtil.show(context, "提交成功，所填写金额会在1~2个工作日内打入指定账户");
                                // The screen closes only on a 1000 code; other codes keep it open
                                // so the user can retry.
                                finish();
                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }

                        }catch (Exception e){
                            // A parse failure leaves the outcome unknown, so a separate message is
                            // shown instead of the server's return_info.
                            ToastUtil.show(context,"提交结果未知，请勿重复提交，可联系客服确认");
                        }
                        // Runs after success, an error code or a parse failure alike.
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, final String errorMessage) {

                TaskWithdrawActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context,errorMessage);
                        dismissProgress();
                    }
                });
            }
        });

    }

}
