package com.mirelor.schoolrider.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated clicks: singleClick runs only when at least the given
 * interval has passed since the last accepted click.
 */
public abstract class OnClickEvent implements View.OnClickListener {

    private final long minInterval;
    private long lastClickTime = -1;

    /**
     * @param minIntervalMs the least time in ms between two accepted clicks
     */
    public OnClickEvent(long minIntervalMs) {
        this.minInterval = minIntervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= minInterval) {
            lastClickTime = now;
            singleClick(v);
        }
    }

    /**
     * Called for each accepted click.
     */
    public abstract void singleClick(View v);
}
