package com.mirelor.schoolrider.myui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A button-like label: its text framed by a thin rounded border in the current text colour,
 * drawn over whatever background the layout gives it.
 */
public class BorderLabelTextView extends AppCompatTextView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF borderRect = new RectF();
    private float cornerRadius;

    public BorderLabelTextView(Context context) {
        super(context);
        init();
    }

    public BorderLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BorderLabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Sets up the border: 1dp wide with 4dp corners.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, density));
        cornerRadius = 4 * density;
    }

    /**
     * Draws the rounded border inside the view's bounds, then the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        borderRect.set(half, half, getWidth() - half, getHeight() - half);
        borderPaint.setColor(getCurrentTextColor());
        canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        super.onDraw(canvas);
    }
}
