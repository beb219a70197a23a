/*
 * Offers up to four actions: picture, font, video and delete. Each one forwards to the matching
 * listener method and then closes the dialog. showFontOption and showDeleteOption set the font and
 * delete entries visible, so the caller can expose them before showing the dialog; nothing here
 * hides them again. The view is inflated and wired in the constructor and attached in onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evtavia.mobile.R;

public class TaskNodeDialog extends Dialog  {
    public TaskNodeListener listener;
    public Context context;
    public View contentView;
    public TaskNodeDialog(Context context, TaskNodeListener listener) {
        super(context, R.style.CustomDialog);
        this.context=context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tasknode_choose,null);
        initListeners();
    }

    private void initListeners() {
     contentView.findViewById(R.id.tv_picture).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The listener is called without a null check, so the constructor needs a non-null
             // one; the callback runs before dismiss.
             listener.onPicture();
            dismiss();
         }
     });
        contentView.findViewById(R.id.tv_font).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFont();
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onVideo();
                dismiss();
            }
        });
        contentView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete();
                dismiss();
            }
        });
    }
    /**
     * Looks the view up on every call, so calling it more than once changes nothing further.
     */
    public void showDeleteOption(){
        contentView.findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
    }
    public void showFontOption(){
        contentView.findViewById(R.id.tv_font).setVisibility(View.VISIBLE);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaches the same view object that initListeners wired, so the click handlers set in the
        // constructor stay in effect.
        setContentView(contentView);
    }

    public interface TaskNodeListener{
        void onPicture();
        void onFont();
        void onVideo();
        void onDelete();
    }

}
