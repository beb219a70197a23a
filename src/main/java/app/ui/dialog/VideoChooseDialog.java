/*
 * Offers a camera-or-gallery choice in which each tap calls the matching listener method and then
 * dismisses. Views are inflated and wired in the constructor, then attached to the dialog in
 * onCreate.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evtavia.mobile.R;

/**
 * 视频选择对话框
 */
public class VideoChooseDialog extends Dialog {
    public Context context;
    public VideoChooseListener listener;
    public View contentView;
    public LinearLayout cameraLayout,galleryLayout;
    public VideoChooseDialog(Context context,  VideoChooseListener listener) {
        super(context, R.style.CustomDialog);
        this.context=context;
        this.listener=listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_video_choose,null);
        initViews();
    }

    private void initViews(){
        cameraLayout=(LinearLayout) contentView.findViewById(R.id.ll_camera);
        galleryLayout=(LinearLayout) contentView.findViewById(R.id.ll_gallery);
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The listener is invoked before dismiss and without a null check, so the constructor
             // needs a non-null listener.
             listener.onCamera();
             dismiss();
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGallery();
                dismiss();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching the view inflated in the constructor keeps the click handlers that initViews
        // set on its children.
        setContentView(contentView);
    }

    public interface VideoChooseListener{
        void onCamera();
        void onGallery();
    }
}
