package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

/** Passes a click on, but not a second one that follows it too soon (a double tap). */
public class SingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final View.OnClickListener listener;
    /**
     * Starting at -500 lets the first click through, even just after boot, when elapsedRealtime is
     * still below 500.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // Only a click that passes resets the time. With clicks at 0, 300 and 600 ms, the ones at
        // 0 and 600 go through.
        lastClickTime = now;
        listener.onClick(v);
    }
}
