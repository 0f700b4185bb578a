package com.galnotra.sdk;

import android.os.SystemClock;

/** The wait before another SMS code may be asked for: a minute from the last one, whichever screen asks. */
public class CountdownTimer {
    private static final long DURATION_MILLIS = 60000;
    private static final CountdownTimer INSTANCE = new CountdownTimer();
    private long endTime;

    public static CountdownTimer getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so changing
        // the time can't shorten the wait.
        endTime = SystemClock.elapsedRealtime() + DURATION_MILLIS;
    }

    public synchronized long getRemainingMillis() {
        // 0 once the minute has passed, and also before any start, since endTime begins at 0.
        return Math.max(0, endTime - SystemClock.elapsedRealtime());
    }
}
