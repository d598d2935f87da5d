package com.mirelor.schoolrider.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Delivers taps on a TextView to the MyClickSpan under the finger, and keeps that span's pressed
 * state (its second colour) while the finger stays on it. Touches elsewhere are handled as by
 * LinkMovementMethod.
 */
public class MyTouchMovementMethod extends LinkMovementMethod {

    private MyClickSpan mPressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedSpan = getPressedSpan(widget, buffer, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan),
                            buffer.getSpanEnd(mPressedSpan));
                    widget.invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedSpan != null) {
                    // Leaving the span while moving cancels the press.
                    if (getPressedSpan(widget, buffer, event) != mPressedSpan) {
                        release(widget, buffer);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPressedSpan != null) {
                    MyClickSpan span = mPressedSpan;
                    boolean stillOn = getPressedSpan(widget, buffer, event) == span;
                    release(widget, buffer);
                    if (stillOn) {
                        span.onClick(widget);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPressedSpan != null) {
                    release(widget, buffer);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Clears the pressed state and the selection of the pressed span.
     */
    private void release(TextView widget, Spannable buffer) {
        mPressedSpan.setPressed(false);
        mPressedSpan = null;
        Selection.removeSelection(buffer);
        widget.invalidate();
    }

    /**
     * The MyClickSpan under the touch point, or null when there is none or the point lies past
     * the end of its line.
     */
    private MyClickSpan getPressedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        MyClickSpan[] spans = buffer.getSpans(off, off, MyClickSpan.class);
        // At a boundary two spans can match; the one that goes on past off is preferred.
        for (MyClickSpan span : spans) {
            if (off < buffer.getSpanEnd(span)) {
                return span;
            }
        }
        return spans.length > 0 ? spans[0] : null;
    }
}
