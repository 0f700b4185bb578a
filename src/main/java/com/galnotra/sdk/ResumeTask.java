/*
 * Reports one session start to the reporter's tracker when run, and does nothing if that tracker
 * is not available yet.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.mobileapptracker.MobileAppTracker;

/** Measures a session of the game: it was launched. */
public class ResumeTask implements Runnable {
    private final MATReporter reporter;

    public ResumeTask(MATReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        MobileAppTracker tracker = MATReporter.getTracker(reporter);
        if (tracker != null) {
            tracker.measureSession();
        }
    }
}
