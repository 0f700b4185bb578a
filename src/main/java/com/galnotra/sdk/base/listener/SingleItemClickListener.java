package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

/** Passes a tap on a list's row on, but not a second one that follows it too soon (a double tap). */
public class SingleItemClickListener implements AdapterView.OnItemClickListener {
    private static final long MIN_INTERVAL_MS = 500;
    private final AdapterView.OnItemClickListener listener;
    /**
     * Starting at -500 lets the first tap through, even when elapsedRealtime is below 500.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public SingleItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // One time covers the whole list, so a tap on another row within 500 ms is dropped too.
        // Only taps that pass reset it.
        lastClickTime = now;
        listener.onItemClick(parent, view, position, id);
    }
}
