/*
 * Collects a name, contact ID and phone number for a consultation and posts them to the server.
 * The constructor binds the views and fills the school name and description. It then fetches saved
 * contact info to prefill the three inputs. The consult button rejects any empty field, then
 * submits the values with type and nodeId. On success it notifies the optional callback, shows a
 * toast and closes. Every server callback casts context to Activity to run on the UI thread, so an
 * Activity context is required.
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
import app.api.ResultCallback;
import app.callback.DataCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

public class ConsultDialog extends Dialog {

    public Context context;
    public View contentView;
    public TextView schoolNameText, descriptionText, consultButton;
    public EditText weixinInput, nameInput, phoneInput;
    public String schoolName;
    public int type, nodeId;
    public DataCallback callback;
    public String description;

    public ConsultDialog(Context context, int type, int nodeId, String schoolName,
                         String description, DataCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.type = type;
        this.nodeId = nodeId;
        this.schoolName = schoolName;
        this.description = description;
        this.callback = callback;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_consult, null);
        initViews();
        // Runs after initViews because the response writes into the input fields.
        loadConsultInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Only outside taps are disabled here; setCancelable is not called.
        setCanceledOnTouchOutside(false);
    }

    private void loadConsultInfo() {
        HashMap<String, String> params = new HashMap<>();
        String url = "https://www.service.example/API/index.php?r=consult/info";
        ApiClient client = new ApiClient(context);
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("return_code");
                            // On 1000, the inputs are overwritten whenever the response arrives,
                            // even if the user has already typed. A missing key throws and stops
                            // prefilling at that point. For example, a missing telphone still
                            // leaves name and weixin filled.
                            if (code == 1000) {
                                JSONObject object = new JSONObject(jsonObject.getString("data"));

                                String name = object.getString("name");
                                String weixin = object.getString("weixin");
                                nameInput.setText(name);
                                weixinInput.setText(weixin);
                                phoneInput.setText(object.getString("telphone"));
                            }

                        } catch (Exception e) {
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorCode, final String msg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context, msg);
                    }
                });
            }
        });
    }

    private void initViews() {
        schoolNameText = (TextView) contentView.findViewById(R.id.tv_school_name);
        descriptionText = (TextView) contentView.findViewById(R.id.tv_description);
        consultButton = (TextView) contentView.findViewById(R.id.btn_consult);
        weixinInput = (EditText) contentView.findViewById(R.id.et_weixin);
        nameInput = (EditText) contentView.findViewById(R.id.et_name);
        phoneInput = (EditText) contentView.findViewById(R.id.et_telphone);

        schoolNameText.setText(schoolName);
        descriptionText.setText(description);
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitConsult();
            }
        });
    }

    /**
     * Checks the name, then the contact ID, then the phone, and stops at the first empty one with
     * its own toast. Only the exact empty string fails, so a field of spaces passes.
     */
    private void submitConsult() {
        if (nameInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的称呼");
            return;
        }
        if (weixinInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的联系微信号");
            return;
        }
        if (phoneInput.getText().toString().equals("")) {
            ToastUtil.show(context, "请填写您的手机号");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        // Numbers are sent as decimal strings, e.g. type 2 and nodeId 15 become "2" and "15".
        params.put("type", type + "");
        params.put("node_id", nodeId + "");
        params.put("weixin", weixinInput.getText().toString());
        params.put("name", nameInput.getText().toString());
        params.put("telphone", phoneInput.getText().toString());

        String url = "https://www.service.example/API/index.php?r=consult/create";
        ApiClient client = new ApiClient(context);
        client.postUrl(params, url, new ResultCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.getInt("return_code");
                            // On 1000, the callback gets an empty string before the toast and
                            // dismiss. Other codes show return_info. Unparsable JSON or a missing
                            // return_info shows the retry toast.
                            if (code == 1000) {
                                if (callback != null) callback.onData("");
                                ToastUtil.show(context, "提交成功");
                                dismiss();
                            } else {
                                ToastUtil.show(context, jsonObject.getString("return_info"));
                            }
                        } catch (Exception e) {
                            ToastUtil.show(context, "提交失败，请重试");
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorCode, final String msg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Request-level failures show the client's message and keep the dialog
                        // open so the user can submit again.
                        ToastUtil.show(context, msg);
                    }
                });
            }
        });
    }
}
