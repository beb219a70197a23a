package com.evtavia.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按 centerCrop 缩放后画成一个内切圆
 */
public class CircleImageView extends ImageView {
    public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Matrix shaderMatrix = new Matrix();
    /**
     * Drawables that are not bitmaps (colours, vectors, animated frames) are drawn into this
     * bitmap first. It is reused while the size stays the same.
     */
    public Bitmap frameBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, contentWidth, contentHeight);
        if (bitmap == null) {
            super.onDraw(canvas);
            return;
        }

        // centerCrop: the bitmap is scaled until it covers the content box on both sides, then
        // centred, so the circle never shows an empty edge.
        float scale;
        float dx = 0;
        float dy = 0;
        if (bitmap.getWidth() * contentHeight > contentWidth * bitmap.getHeight()) {
            scale = contentHeight / (float) bitmap.getHeight();
            dx = (contentWidth - bitmap.getWidth() * scale) * 0.5f;
        } else {
            scale = contentWidth / (float) bitmap.getWidth();
            dy = (contentHeight - bitmap.getHeight() * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapPaint.setShader(shader);

        float radius = Math.min(contentWidth, contentHeight) / 2.0f;
        canvas.drawCircle(getPaddingLeft() + contentWidth / 2.0f, getPaddingTop() + contentHeight / 2.0f, radius, bitmapPaint);
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size (for example a plain colour) take the view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        try {
            if (frameBitmap == null || frameBitmap.getWidth() != w || frameBitmap.getHeight() != h) {
                frameBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } else {
                frameBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(frameBitmap);
        // The bounds ImageView gave the drawable are put back after drawing.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return frameBitmap;
    }
}
