/*
 * Offers delete and edit actions and forwards the chosen one to a MoreActionListener. Each button
 * calls its listener method first and then dismisses the dialog. showDeleteButton and
 * showEditButton only make a button visible. Nothing in this class hides a button, so any initial
 * hiding comes from the layout.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evtavia.mobile.R;

// 更多弹窗，可操作编辑删除的那个
public class MoreActionDialog extends Dialog {

    public Context context;
    public View rootView; // <<<这是整个 Dialog 的布局
    /**
     * Both buttons call it without a null check, so it must be non-null.
     */
    public MoreActionListener listener;

    public TextView deleteButton; // <<<删除按钮
    public TextView editButton; // <<<编辑按钮

    /**
     * 构造方法
     */
    public MoreActionDialog(Context context, MoreActionListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.listener = listener;

        // 这行代码的意思是，拿到 dialog 的布局文件
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_more_action, null);

        // 初始化界面
        initViews();
    }


    /**
     * 关联UI界面,设置监听回调
     */
    private void initViews() {
        deleteButton = (TextView)rootView.findViewById(R.id.btn_delete);
        editButton = (TextView)rootView.findViewById(R.id.btn_edit);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss; if it throws, the dialog is not dismissed.
                listener.onDelete();
                MoreActionDialog.this.dismiss();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit();
                MoreActionDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    public void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }
    public void showEditButton() {
        editButton.setVisibility(View.VISIBLE);
    }



    // 一个回调接口
    public interface MoreActionListener {
        public void onDelete(); // 点击删除
        public void onEdit();
    }
}
