/*
 * Collects a message and a contact ID and sends them as a match request to one target user. The
 * constructor binds the views and starts loadWeixin, which fetches a stored contact ID from the
 * server. The send button goes through the static onSendClick to submitRequest. That method
 * validates both fields, posts them with the target uid and, on success, notifies the optional
 * DataCallback and dismisses. Both requests move their callbacks to the UI thread through context
 * cast to Activity.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

// 添加匹配对象的申请理由微信之类的
public class MatchRequestDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Optional: checked for null and called with onData("") only after a successful request.
     */
    public DataCallback listener;

    /**
     * Sent as to_uid after conversion to a string, e.g. 15 becomes "15".
     */
    public int toUid;

    public TextView sendButton;
    public EditText weixinInput;
    public EditText contentInput;

    /**
     * 构造方法
     */
    public MatchRequestDialog(Context context, int toUid, DataCallback listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;
        this.toUid = toUid;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_match_request, null);

        // 初始化界面并加载数据
        initViews();
        // Prefill starts at construction and needs an Activity context. A late response fills
        // the contact field only if it is still empty.
        loadWeixin();
    }

    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        sendButton = (TextView)rootView.findViewById(R.id.btn_send);
        weixinInput = (EditText)rootView.findViewById(R.id.et_weixin);
        contentInput = (EditText)rootView.findViewById(R.id.et_content);

        // 点击发送按钮事件
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick(MatchRequestDialog.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
        // Blocks only outside taps; the back key still cancels because setCancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
    }

    // 点击发送申请提交
    public static void onSendClick(MatchRequestDialog dialog) {
        dialog.submitRequest();
    }

    private void submitRequest() {
        // Content is checked before the contact field; the first empty one shows its toast and
        // stops the submit. Spaces count as text and pass.
        if (contentInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写附带");
            return;
        }
        if (weixinInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的联系微信号");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("to_uid", ""+toUid);
        param.put("weixin", weixinInput.getText().toString());
        param.put("content", contentInput.getText().toString());
        ApiService apiService = new ApiClient(context);
        apiService.postUrl(param, "https://api.example/API/index.php?r=match/request", new ResultCallback<String>() {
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
                        // A malformed reply is caught below and ignored, so the dialog stays open
                        // and shows no message.
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Success means return_code 1000, and then the callback runs before
                            // the toast and the dismiss. Any other code shows return_info and
                            // keeps the dialog open.
                            if (jobj.getInt("return_code")==1000) {
                                if (listener!=null) {
                                    listener.onData("");
                                }
                                ToastUtil.show(context, "加微信申请提交成功");
                                MatchRequestDialog.this.dismiss();
                            }
                            else {
                                ToastUtil.show(context, jobj.getString("return_info"));
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });

    }


    // 初始化信息
    private void loadWeixin() {
        // No parameters are added, so the request is sent with an empty map.
        HashMap<String, String> param = new HashMap<>();
        ApiService apiService = new ApiClient(context);

        apiService.postUrl(param, "https://api.example/API/index.php?r=match/weixin", new ResultCallback<String>() {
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

                            // A non-1000 code, a missing data field or a missing weixin key leaves
                            // the input untouched, because the exception is swallowed below.
                            if (jobj.getInt("return_code")==1000) {
                                JSONObject data = new JSONObject(jobj.getString("data"));
                                String weixin = data.getString("weixin");

                                // The field is read on the UI thread when the reply arrives, so
                                // the test sees the user's latest input.
                                if (weixinInput.getText().toString().equals("")) {
                                    weixinInput.setText(weixin);
                                }
                            }

                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }
}
