/*
 * Shows one job seeker's contact ID, fetched from the server by id, and lets the user copy it. The
 * constructor inflates the layout, binds the text view and copy button, and starts the fetch. The
 * response is posted to the UI thread through context cast to Activity, so an Activity context is
 * required. The copy button goes through the static onCopyClick to copyWeixin, which puts the
 * shown text on the clipboard and closes the dialog.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiService;
import app.api.ResultCallback;
import app.util.ToastUtil;

import com.evtavia.mobile.R;

import java.util.HashMap;

import org.json.JSONObject;

// 查看求职者微信号的对话框
public class JoberLookDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Sent as the jober_uid parameter after conversion to a string, e.g. 7 becomes "7".
     */
    public int joberId;

    public TextView weixinView;
    public TextView copyButton;

    /**
     * 构造方法
     */
    public JoberLookDialog(Context context, int joberId) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.joberId = joberId;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_jober_look, null);

        // 初始化界面并加载数据
        initViews();
        loadWeixin();
    }


    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        weixinView = (TextView)rootView.findViewById(R.id.tv_weixin);
        copyButton = (TextView)rootView.findViewById(R.id.btn_copy);

        // 点击复制按钮事件
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyClick(JoberLookDialog.this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    // 点击复制微信号
    public static void onCopyClick(JoberLookDialog dialog) {
        dialog.copyWeixin();
    }

    private void copyWeixin() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the text view holds at tap time. If the fetch has not finished, or has
        // failed, that is the layout's initial text.
        ClipData clip = ClipData.newPlainText("Label", weixinView.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToastUtil.show(context, "复制成功");
        // The toast is shown first, then the dialog closes, so each opening allows one copy.
        this.dismiss();
    }


    // 加载信息
    private void loadWeixin() {
        HashMap<String, String> param = new HashMap<>();
        ApiService apiService = new ApiClient(context);
        param.put("jober_uid", ""+joberId);
        apiService.postUrl(param, "https://api.example/API/index.php?r=jober/look", new ResultCallback<String>() {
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
                            // Only return_code 1000 fills the view. Other codes and parse errors
                            // leave it unchanged and show no message.
                            if (jobj.getInt("return_code")==1000) {
                                JSONObject data = new JSONObject(jobj.getString("data"));
                                String weixin = data.getString("weixin");
                                weixinView.setText(weixin);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        });
    }
}
