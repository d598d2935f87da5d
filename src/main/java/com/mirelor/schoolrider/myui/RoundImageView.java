/*
 * Image view that clips its content to a rounded rectangle with 15-pixel corners. onLayout saves
 * the measured size, and onDraw uses it to build a clip path before the image draws. Below API 18
 * the view uses a software layer, because clipPath is not hardware-accelerated on those versions.
 */
package com.mirelor.schoolrider.myui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {
    float width;
    float height;

    public RoundImageView(Context context) {
        this(context, null);
        init(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        init(context, attrs);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs){

        if(Build.VERSION.SDK_INT < 18)         {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The saved size is the only input to onDraw's path; it is zero until the first layout.
        width=getWidth();
        height=getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Views narrower than 15, or 15 or less tall, cannot fit the corners and draw unclipped.
        if (width < 15 || height <= 15){
            super.onDraw(canvas);
            return;
        }
        // 半径 15 的圆角裁剪路径
        Path path = new Path();
        // Straight edges are inset 15 from each corner, and each quadTo uses the true corner as
        // its control point. For a 100x60 view the top edge runs from x=15 to x=85 and then curves
        // through (100,0) to (100,15).
        path.moveTo(15, 0);
        path.lineTo(width - 15, 0);
        path.quadTo(width, 0, width, 15);
        path.lineTo(width, height - 15);
        path.quadTo(width, height, width - 15, height);
        path.lineTo(15, height);
        path.quadTo(0, height, 0, height - 15);
        path.lineTo(0, 15);
        path.quadTo(0, 0, 15,   0);

        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
