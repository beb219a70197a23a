/*
 * Shows the agent-recruitment screen: one image whose url comes from a server request made in
 * onCreate, plus a button that opens a consultation dialog. initViews must run before that request
 * because it assigns context, which ApiClient, Glide and the toasts all use. On return code 1000
 * the img_url field passes through ImageUrls.plainUrl into the image view. Any other code shows
 * the server's return_info, and a network failure shows its error message.
 */
package com.evtavia.mobile.activity.agent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity.MainActivity2;
import app.api.ApiClient;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.ui.dialog.ConsultDialog;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 职场经纪人招募
 */
public class AgentRecruitActivity extends MainActivity2 implements View.OnClickListener {

    public ImageView imageView;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_apply);
        initViews();
        fetchRecruitImage();
    }

    private void fetchRecruitImage() {
        HashMap<String, String> params = new HashMap<>();
        ApiClient client = new ApiClient(context);
        client.postUrl(params, "https://www.jobs-app.example/API/index.php?r=agent/apply", new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getInt("return_code") == 1000) {
                                JSONObject dataObject = new JSONObject(object.getString("data"));
                                // A parse error or a missing field here is caught with an empty
                                // handler, so the image view stays empty and no toast appears.
                                String imgUrl = dataObject.getString("img_url");
                                Glide.with(context).load(ImageUrls.plainUrl(imgUrl)).into(imageView);
                            } else {
                                ToastUtil.showToast(context, object.getString("return_info"));
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
            @Override
            public void onFailure(String errorCode, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(context, error);
                    }
                });
            }
        });
    }

    private void initViews() {
        context = this;
        imageView = findViewById(R.id.iv_img);
        findViewById(R.id.btn_open).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showConsultDialog() {
        // The dialog's data callback has an empty body, so nothing it passes back is used by this
        // screen.
        ConsultDialog dialog = new ConsultDialog(context, 0, 0,
            "咨询申请职场经纪人", "请填写您的联系手机号、微信以及称呼，提交后官方工作人员会联系您",
            new DataCallback() {
                @Override
                public void onData(Object data) {
                }
            });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // initViews registers only btn_open with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.btn_open:
                showConsultDialog();
                break;
        }
    }
}
