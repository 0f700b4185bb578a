/*
 * Sends analytics events to MobileAppTracker by handing each operation to the SDK runtime's shared
 * executor as a task object, so the caller's thread does not run the tracker work. Initialization
 * is queued only from the SDK-process hook; the main-process hook does nothing. Static accessors
 * give outside code access to the tracker field.
 */
package com.galnotra.sdk.base.report.mat;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.InitTask;
import com.galnotra.sdk.ReportTask;
import com.galnotra.sdk.ReportRevenueTask;
import com.galnotra.sdk.ResumeTask;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.Map;

public class MATReporter extends BaseReporter {
    private MobileAppTracker tracker;

    public static MobileAppTracker getTracker(MATReporter reporter) {
        return reporter.tracker;
    }

    public static MobileAppTracker setTracker(MATReporter reporter, MobileAppTracker tracker) {
        // Returns the tracker it stored, so assignment and use can happen in one expression.
        reporter.tracker = tracker;
        return tracker;
    }

    @Override
    protected final void onCreateInSDKProcess() {
        // 异步初始化
        SDKRuntime.getInstance().getThreadManager().getExecutor().execute(new InitTask(this));
    }

    private static void logEvent(final MATEvent event) {
    }

    @Override
    protected void reportResume(final Bundle args) {
        // The args bundle is not used; the task receives only this reporter.
        final ResumeTask resumeTask = new ResumeTask(this);
        SDKRuntime.getInstance().getThreadManager().getExecutor().execute(resumeTask);
    }

    @Override
    protected final void onCreateInMainProcess() {
        // do nothing
    }

    @Override
    public void report(final String event_name, final String event_type, final Map<String, String> params) {
        // Null or empty event names are dropped without queuing anything, and event_type is not
        // passed to the task.
        if (!TextUtils.isEmpty(event_name)) {
            final ReportTask task = new ReportTask(this, event_name, params);
            SDKRuntime.getInstance().getThreadManager().getExecutor().execute(task);
        }
    }

    @Override
    public void reportWithRevenue(final String event_name, final String productId, final String event_currency,
                                  final double event_revenue, final Map<String, String> params) {
        // The task receives the name, params, currency and revenue; productId is not passed on.
        if (!TextUtils.isEmpty(event_name)) {
            final ReportRevenueTask task = new ReportRevenueTask(this, event_name, params,
                    event_currency, event_revenue);
            SDKRuntime.getInstance().getThreadManager().getExecutor().execute(task);
        }
    }
}
