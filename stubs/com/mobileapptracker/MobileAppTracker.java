/*
 * Stand-in for MobileAppTracker (TUNE), which this build does not carry: it sends nothing, but
 * records its init, each session and each event, one line each, which measured() reads back.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private static final List<String> MEASURED = new ArrayList<>();

    private MobileAppTracker() {
    }

    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        record("init " + advertiserId + " " + conversionKey);
        return new MobileAppTracker();
    }

    public void measureSession() {
        record("session");
    }

    public void measureEvent(MATEvent event) {
        record("event " + event);
    }

    private static synchronized void record(String measure) {
        MEASURED.add(measure);
    }

    public static synchronized List<String> measured() {
        return new ArrayList<>(MEASURED);
    }

    public static synchronized void reset() {
        MEASURED.clear();
    }
}
