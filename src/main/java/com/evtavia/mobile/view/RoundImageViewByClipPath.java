/*
 * An ImageView that paints its content inside a rounded rectangle by clipping the canvas. Each
 * constructor runs init, which creates the shared Path and draw filter. onDraw then adds a rounded
 * rectangle to that path, clips to it, and only then lets ImageView draw.
 */
package com.evtavia.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *        根据 clipPath 实现ImageView 圆角
 */
public class RoundImageViewByClipPath extends ImageView {
   // 8个浮点数，依次为四个圆角的 x、y 半径
   public float[] radii = { 40, 40, 40, 40, 40, 40, 40, 40 };
   /**
    * The clip outline that onDraw fills with a rounded rectangle; init creates it and every draw
    * reuses it.
    */
   public Path path;
   /**
    * Created lazily on the first onDraw, so it holds the measured size from that moment.
    */
   public RectF rect;
   /**
    * 裁剪时开启抗锯齿和位图过滤
    */
   public PaintFlagsDrawFilter drawFilter;

   public RoundImageViewByClipPath(Context context) {
      this(context, null);
   }

   public RoundImageViewByClipPath(Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public RoundImageViewByClipPath(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init();
   }

   @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
   public RoundImageViewByClipPath(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      init();
   }

   private void init() {
      path = new Path();
      // The first argument 0 clears no paint flags; the second turns on anti-aliasing and bitmap
      // filtering while the filter is set.
      drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
   }

   @Override
   public void onDraw(Canvas canvas) {
      // Because it is built only when null, a view first drawn at 200 by 100 gets the bounds
      // 0,0,200,100.
      if (rect == null) {
         rect = new RectF();// 创建一个矩形（确定矩形大小）
         // 这个矩形可以根据情况自己定，但是最好是和当前 ImageView 中展示的源图片大小一致
         rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
      }
      // Path reads radii as x/y pairs for the top-left, top-right, bottom-right and bottom-left
      // corners, so each corner defaults to a 40 by 40 pixel radius.
      path.addRoundRect(rect, radii, Path.Direction.CW);// 设置当前Path（路径）一个圆角矩形
      canvas.setDrawFilter(drawFilter);
      // The clip must come before super.onDraw so the drawable is painted only inside the rounded
      // outline.
      canvas.clipPath(path);// 裁剪位图
      super.onDraw(canvas);
   }
}
