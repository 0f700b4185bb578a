/*
 * Wraps one event measurement as a Runnable, so the caller chooses when and on which thread it
 * runs; when run it builds the event and hands it to the reporter's tracker.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.Map;

/** Measures a game's event; its params event_value1..5 become the event's attributes. */
public class ReportTask implements Runnable {
    private final MATReporter reporter;
    private final String event;
    private final Map<String, String> params;

    public ReportTask(MATReporter reporter, String event, Map<String, String> params) {
        this.reporter = reporter;
        this.event = event;
        this.params = params;
    }

    protected MATEvent buildEvent() {
        return new MATEvent(event).withAttribute1(value(1)).withAttribute2(value(2)).withAttribute3(value(3))
                .withAttribute4(value(4)).withAttribute5(value(5));
    }

    private String value(int index) {
        // A missing key and a null map both give null, e.g. params holding only event_value2 set
        // attribute 2 and leave the other four null.
        return params == null ? null : params.get("event_value" + index);
    }

    @Override
    public void run() {
        MobileAppTracker tracker = MATReporter.getTracker(reporter);
        // With no tracker yet the event is dropped, not retried.
        if (tracker != null) {
            tracker.measureEvent(buildEvent());
        }
    }
}
