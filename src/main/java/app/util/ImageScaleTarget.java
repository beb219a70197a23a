package app.util;

import android.support.annotation.Nullable;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageScaleTarget extends com.bumptech.glide.request.target.ImageViewTarget<Bitmap> {
    public ImageScaleTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public void setResource(@Nullable Bitmap resource) {
        if(resource==null) return;
        ImageView imageView = view;
        imageView.setImageBitmap(resource);
        int iWidth = resource.getWidth();
        int iHeight = resource.getHeight();
        int imageViewWidth = imageView.getWidth();
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Before layout the view width is 0, so the width from the layout params is used instead.
        if (imageViewWidth <= 0) {
            imageViewWidth = params.width;
        }
        // match_parent and wrap_content are not sizes, so the bitmap's own width is used then.
        if (imageViewWidth <= 0) {
            imageViewWidth = iWidth;
        }
        // keep the bitmap's aspect ratio at the view's width
        params.height = (int) (iHeight * ((float) (imageViewWidth * 0.2) / (float) (iWidth * 0.2)));
        imageView.setLayoutParams(params);
    }
}
