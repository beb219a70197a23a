/*
 * Shows an image fetched from the server and opens a customer-service dialog when the button is
 * tapped. onCreate sets the layout, initViews stores the context and binds the image view and
 * button, and then loadManagerApply posts an empty parameter map. A return_code of 1000 loads the
 * data's img_url into the image view with Glide; any other code shows the server's return_info as
 * a toast. Both network callbacks move their work onto the UI thread before touching views or
 * showing toasts.
 */
package com.evtavia.mobile.activity.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.activity.MainActivity2;
import app.api.ResultCallback;
import app.api.ApiClient;
import app.util.ImageUrls;
import app.util.ToastUtil;
import app.ui.dialog.KefuDialog;
import com.bumptech.glide.Glide;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 圈主申请页面
 */
public class CircleManagerApplyActivity extends MainActivity2 implements View.OnClickListener {
    /**
     * Assigned in initViews; loadManagerApply uses it for the ApiClient, toasts and Glide, so it
     * must run after initViews.
     */
    public Context context;

    // 界面控件
    public ImageView imageView;

    /**
     * 加载圈主申请信息
     */
    private void loadManagerApply() {
        HashMap<String, String> map = new HashMap<>();
        final ApiClient api = new ApiClient(context);
        String url = "https://www.server.example/API/index.php?r=circle/managerApply";
        api.postUrl(map, url, new ResultCallback<String>() {
            @Override
            public void onFailure(String s, final String msg) {
                // The callback may arrive off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText(context, msg);
                    }
                });
            }

            @Override
            public void onSuccess(final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(msg);
                            int returnCode = json.getInt("return_code");
                            // 1000 is the only code treated as success; every other code carries a
                            // message in return_info.
                            if (returnCode == 1000) {
                                // The data field is read as a string and parsed again, so it is
                                // read the same way whether the server sends it as a nested object
                                // or as JSON text.
                                JSONObject data = new JSONObject(json.getString("data"));
                                String imgUrl = data.getString("img_url");
                                Glide.with(context).load(ImageUrls.plainUrl(imgUrl))
                                        .into(imageView);
                            } else {
                                String returnInfo = json.getString("return_info");
                                ToastUtil.showText(context, returnInfo);
                            }
                        } catch (Exception error) {

                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化页面组件
     */
    private void initViews() {
        context = this;

        // 获取界面组件
        imageView = (ImageView) findViewById(R.id.iv_img);

        View openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_open:
                // Creates the dialog on each tap, with a hint about contacting support to ask
                // about or apply for the role.
                KefuDialog dialog = new KefuDialog(context);
                dialog.setHintText("添加客服进行圈主咨询或者申请");
                dialog.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns null without it
        // and the image view would then be null when the Glide load finishes.
        setContentView(R.layout.activity_circle_manager_apply);

        // 初始化界面组件信息
        initViews();

        // 加载圈主申请信息
        loadManagerApply();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}
