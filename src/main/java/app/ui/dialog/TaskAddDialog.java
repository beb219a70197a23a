/*
 * Posts a single phone field to a server endpoint and closes only when the reply's return_code is
 * 1000. submit rejects an empty field and sends the value under "telphone". Both callbacks run on
 * the UI thread of the context, which is cast to Activity and so must be one. On success the
 * listener receives onData with an empty string before a toast and dismiss. Server errors show
 * return_info, and parse failures show a generic message.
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

public class TaskAddDialog extends Dialog {
    public Context context;
    public EditText  telphoneInput;
    public TextView consultButton;
    public DataCallback listener;
    public View contentView;
    public TaskAddDialog(Context context, DataCallback listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_task_add, null);
        initViews();
    }

    private void initViews() {
        consultButton = contentView.findViewById(R.id.btn_consult);
        // This field's text is what gets sent under the "telphone" key.
        telphoneInput = contentView.findViewById(R.id.et_weixin);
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
        // Outside touches do not dismiss the dialog, but the back key still does.
        setCanceledOnTouchOutside(false);
    }
    private void submit(){
        String num= telphoneInput.getText().toString();
        // Only an empty string is rejected; spaces alone pass to the server.
        if(num.equals("")){
            ToastUtil.show(context,"手机号不能为空");
            return;
        }
        HashMap<String,String> map=new HashMap<>();
        map.put("telphone",num);
        new ApiClient(context).postUrl(map, "https://www.jobsite.example/API/index.php?r=agent/taskOpen", new ResultCallback<String>() {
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
                            if(object.getInt("return_code")==1000){
                              // The listener is notified before dismiss. A null listener is
                              // skipped, but the toast and dismiss still happen.
                              if(listener!=null) listener.onData("");
                                ToastUtil.show(context,"开通成功！");
                                dismiss();
                            }else{
                                ToastUtil.show(context,object.getString("return_info"));
                            }
                        }  catch (Exception e) {
                            ToastUtil.show(context,"开通失败");
                        }
                    }
                });

            }
        });
    }
}
