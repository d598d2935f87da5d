package com.mirelor.schoolrider.util;

import android.os.SystemClock;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable text span drawn in normalColor without underline, and in pressedColor while
 * MyTouchMovementMethod reports it pressed. Clicks within MIN_CLICK_DELAY_TIME of the last
 * accepted one are ignored; the others reach onMultiClick.
 */
public abstract class MyClickSpan extends ClickableSpan {

    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private final int normalColor;
    private final int pressedColor;
    private boolean pressed;
    private long lastClickTime = -1;

    /**
     * @param normalColor  the text colour at rest
     * @param pressedColor the text colour while a finger is on the span
     */
    public MyClickSpan(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    /**
     * Set by MyTouchMovementMethod when a touch goes down on or leaves this span.
     */
    void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(pressed ? pressedColor : normalColor);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(widget);
        }
    }

    /**
     * Called for each accepted click on the span.
     */
    public abstract void onMultiClick(View widget);
}
