/*
 * Collects two text fields and posts them to a server endpoint, closing only when the reply
 * reports success. submit rejects an empty field and sends the values under "telphone" and
 * "description". Both reply callbacks cast the context to Activity to reach its UI thread, so the
 * dialog must be built with an Activity. On success the listener gets onData with an empty string,
 * followed by a toast and dismiss. Any other outcome leaves the dialog open with a message.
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

/**
 * 开通推广人对话框
 */
public class SpreaderAddDialog extends Dialog {
    public Context context;
    public EditText wechatInput,descriptionInput;
    public TextView consultButton;
    public DataCallback listener;
    public View contentView;
    public SpreaderAddDialog(Context context, DataCallback listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_spreader_add, null);
        initViews();
    }

    private void initViews() {
        consultButton = contentView.findViewById(R.id.btn_consult);
        wechatInput = contentView.findViewById(R.id.et_weixin);
        descriptionInput = contentView.findViewById(R.id.et_description);
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        // Only outside touches are disabled; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }
    private void submit(){
        String num=wechatInput.getText().toString();
        // Only an exactly empty string is rejected; whitespace-only input is sent.
        if(num.equals("")){
            ToastUtil.show(context,"手机号不能为空");
            return;
        }
        String description=descriptionInput.getText().toString();
        if(description.equals("")){
            ToastUtil.show(context,"推广人介绍不能为空");
            return;
        }
        HashMap<String,String> map=new HashMap<>();
        // The first field's text is sent under the "telphone" key, and the empty-check message
        // above refers to a phone number.
        map.put("telphone",num);
        map.put("description",description);
        // Both callbacks switch to the Activity's UI thread before showing toasts or dismissing. A
        // context that is not an Activity throws ClassCastException at the cast.
        new ApiClient(context).postUrl(map, "https://www.jobsite.example/API/index.php?r=agent/shareLimit", new ResultCallback<String>() {
            @Override
            public void onFailure(String code, final String errMsg) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(context,errMsg);
                    }
                });

            }

            @Override
            public void onSuccess(final String result) {
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object=new JSONObject(result);
                            // A return_code of 1000 is the only value treated as success; any
                            // other code shows the server's return_info text.
                            if(object.getInt("return_code")==1000){
                                if(listener!=null) listener.onData("");
                                ToastUtil.show(context,"添加成功！");
                                dismiss();
                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }  catch (Exception e) {
                            ToastUtil.show(context,"添加失败，请稍后重试");
                        }
                    }
                });

            }
        });
    }
}
