/*
 * Shows a two-button permission hint whose confirm action depends on a mode flag that showHint
 * sets. In settings mode, confirm opens the system app-details screen for this package and leaves
 * the dialog open. In the other mode, confirm only dismisses. Either way the listener then gets
 * onResult with the flag, so the caller can tell whether to request again or wait for the user to
 * return from settings. Cancel dismisses and calls onCancel. Views are inflated, attached and
 * wired in the constructor, so showHint can be called right after construction.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtavia.mobile.R;

public class PermissionDialog extends Dialog {
    public Button confirmButton;  //确定按钮
    public Button cancelButton; //取消按钮
    public TextView contentText; //文本信息
    public PermissionListener listener;
    public View contentView;
    public Context context;
    /**
     * Read by the confirm handler at click time, so it always reflects the mode of the latest
     * showHint call.
     */
    public boolean goToSettings=false;

    public PermissionDialog(Context context, PermissionListener listener) {
        super(context, R.style.CustomDialog);
        this.context=context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_hint,null);
        setContentView(contentView);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initViews(){
        confirmButton= (Button) contentView.findViewById(R.id.btn_set);
        cancelButton= (Button) contentView. findViewById(R.id.btn_cancel);
        contentText= (TextView) contentView.findViewById(R.id.tv_content);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(goToSettings){
                    Intent intent = new Intent();
                    // Needed to start an activity from a context that is not an Activity; with an
                    // Activity it only changes task placement.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                    // A "package" scheme URI carrying this app's package name tells the details
                    // screen which app to open.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);

                    intent.setData(uri);

                    context.startActivity(intent);
                }else{
                    dismiss();
                }
             // Runs after either branch, so in settings mode the dialog stays up while the
             // listener is told true; a null listener is skipped.
             if(listener!=null) listener.onResult(goToSettings);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if(listener!=null) listener.onCancel();

            }
        });
    }

    /**
     * 提示
     * @param function 使用功能
     * @param permission 权限名称
     * @param toSettings 是否跳转设置
     */
    public void showHint(String function, String permission ,boolean toSettings){
        // Stored before show so that the click handler sees the same mode as the text. Example:
        // showHint(f, p, true) shows the settings label and text, and confirm then opens settings
        // and reports onResult(true).
        this.goToSettings=toSettings;
        if(toSettings){

            confirmButton.setText("去设置");
            contentText.setText("在“设置-应用-示例应用-权限 ”中开启"+permission+"权限，以便正常使用示例应用"+function+"功能");
        }else{
            contentText.setText("请允许"+permission+"权限，以便正常使用示例应用"+function+"功能");
            confirmButton.setText("继续授权");
        }
        show();
    }

    public interface PermissionListener{
        void onResult(boolean goSet);
        void onCancel();
    }

}
