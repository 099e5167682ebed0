package com.jalrato.qnews.Utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Wraps a click listener and drops the clicks that come within the interval of the last one
 * passed on, so a double tap does not open a screen twice.
 */
public class OnClickRateLimitedDecoratedListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    private final long intervalMs;
    private long lastClickTime = 0;

    public OnClickRateLimitedDecoratedListener(View.OnClickListener listener) {
        this(listener, DEFAULT_INTERVAL_MS);
    }

    public OnClickRateLimitedDecoratedListener(View.OnClickListener listener, long intervalMs) {
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= intervalMs) {
            lastClickTime = now;
            listener.onClick(v);
        }
    }
}
