/*
 * Reads the two MAT settings from the SDK context, starts MobileAppTracker with them, and hands
 * the resulting tracker to the reporter.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.report.mat.MATReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.mobileapptracker.MobileAppTracker;

/** Starts MobileAppTracker with the game's MAT keys and hands the tracker to the reporter. */
public class InitTask implements Runnable {
    private final MATReporter reporter;

    public InitTask(MATReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        Context context = SDKRuntime.getInstance().getContext();
        String advertiserId = AppUtils.getConfigValue(context, "lilith_sdk_mat_advertiser_id", "");
        String conversionKey = AppUtils.getConfigValue(context, "lilith_sdk_mat_conversion_key", "");
        // A missing setting reaches init as an empty string; the reporter has its tracker only
        // once this run has finished, on whatever thread runs it.
        MATReporter.setTracker(reporter, MobileAppTracker.init(context, advertiserId, conversionKey));
    }
}
