/*
 * Shows a form that collects a name and a contact ID for one CpJoining entry and posts them to the
 * server. The constructor inflates the layout, binds the views, fills in the cover image and the
 * name, and then starts a request that prefills both inputs from the server. Tapping the consult
 * button goes through the static onConsultClick into submitConsult. That method validates the
 * inputs, posts them and, on a success code, notifies the DataCallback and dismisses. Both network
 * callbacks cast context to Activity to get back to the UI thread, so the dialog must be built
 * with an Activity context.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.util.ImageUrls;
import app.util.ToastUtil;

import com.evtavia.mobile.R;
import com.evtavia.mobile.bean.CpJoining;

import java.util.HashMap;

import org.json.JSONObject;

// 留下联系方式的对话框
public class ConsultJoiningDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Optional: submitConsult checks it for null and calls onData("") only after a successful
     * submit.
     */
    public DataCallback listener;
    public CpJoining joining;

    public ImageView coverImage;
    public TextView schoolName;
    public TextView consultButton;
    public EditText nameInput;
    public EditText weixinInput;

    /**
     * 构造方法
     */
    public ConsultJoiningDialog(Context context, CpJoining joining, DataCallback listener){
        super(context, R.style.CustomDialog);
        this.context = context;
        this.joining = joining;
        this.listener = listener;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_consult_joining, null);

        // 初始化界面并加载数据
        initViews();
        // Runs before show(), so the response may arrive before or after the dialog is on screen.
        // The views it fills already exist because rootView was inflated above.
        loadConsultInfo();
    }
    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        coverImage = (ImageView)rootView.findViewById(R.id.iv_school_cover);
        schoolName = (TextView)rootView.findViewById(R.id.tv_school_name);
        consultButton = (TextView)rootView.findViewById(R.id.btn_consult);
        weixinInput = (EditText)rootView.findViewById(R.id.et_weixin);
        nameInput = (EditText)rootView.findViewById(R.id.et_name);

        // 赋值
        com.bumptech.glide.Glide.with(context)
                .load(ImageUrls.plainUrl(joining.getCover_image()))
                .into(coverImage);

        schoolName.setText(joining.getName());

        // 点击咨询按钮
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConsultClick(ConsultJoiningDialog.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is the layout inflated in the constructor, so the views bound in
        // initViews are the ones displayed.
        setContentView(rootView);
        // Only outside taps are blocked here; the back key still cancels because setCancelable
        // keeps its default.
        setCanceledOnTouchOutside(false);
    }

    // 点击留下联系方式并提交
    public static void onConsultClick(ConsultJoiningDialog dialog) {
        dialog.submitConsult();
    }

    private void submitConsult() {
        // Each check stops at the first empty field, name before contact, and shows a toast. Text
        // made only of spaces is not empty and passes.
        if (nameInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的称呼");
            return;
        }
        if (weixinInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的联系微信号");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        // The numeric id becomes a string by concatenation, e.g. 42 becomes "42", because the
        // parameter map holds only strings.
        param.put("jid", ""+joining.getJid());
        param.put("weixin", weixinInput.getText().toString());
        param.put("name", nameInput.getText().toString());
        new ApiClient(context).postUrl(param, "https://api.example/API/index.php?r=joining/consultCreate", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errMsg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errMsg);
                    }
                });
            }

            @Override
            public void onSuccess(final String response) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Only return_code 1000 counts as success. Any other code shows the
                            // server's return_info text and leaves the dialog open, so the user
                            // can submit again.
                            if (jobj.getInt("return_code")==1000) {
                                if (listener!=null) {
                                    listener.onData("");
                                }
                                ToastUtil.show(context, "咨询申请提交成功");
                                ConsultJoiningDialog.this.dismiss();
                            }
                            else {
                                ToastUtil.show(context, jobj.getString("return_info"));
                            }
                        } catch (Exception e) {
                            // Reached when the body is not JSON or lacks return_code or
                            // return_info. A malformed reply therefore shows a generic failure
                            // toast instead of crashing.
                            ToastUtil.show(context, "提交失败，请稍后重试");
                        }
                    }
                });
            }
        });
    }


    // 初始化信息
    private void loadConsultInfo() {
        // No parameters are added, so the request is sent with an empty map.
        HashMap<String, String> param = new HashMap<>();
        ApiService apiService = new ApiClient(context);

        apiService.postUrl(param, "https://api.example/API/index.php?r=joining/consultInfo", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errMsg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, errMsg);

                    }
                });

            }

            @Override
            public void onSuccess(final String response) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jobj = new JSONObject(response);

                            // If the code is not 1000, or data lacks name or weixin, nothing is
                            // filled; the exception is swallowed below and the inputs keep what
                            // they held.
                            if (jobj.getInt("return_code")==1000) {
                                JSONObject data = new JSONObject(jobj.getString("data"));
                                String name = data.getString("name");
                                String weixin = data.getString("weixin");
                                // Both inputs are overwritten unconditionally, so text typed
                                // before the reply arrives is replaced.
                                nameInput.setText(name);
                                weixinInput.setText(weixin);
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }
}
