/*
 * Adds a revenue amount and its currency code to the attribute event that ReportTask builds, so
 * one run measures both.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.report.mat.MATReporter;
import com.mobileapptracker.MATEvent;

import java.util.Map;

/** Measures a game's event that earned revenue, in the currency given. */
public class ReportRevenueTask extends ReportTask {
    private final String currency;
    private final double revenue;

    public ReportRevenueTask(MATReporter reporter, String event, Map<String, String> params, String currency, double revenue) {
        super(reporter, event, params);
        this.currency = currency;
        this.revenue = revenue;
    }

    @Override
    protected MATEvent buildEvent() {
        // Building on super.buildEvent keeps the five event_value attributes alongside the
        // revenue, e.g. 4.99 in USD.
        return super.buildEvent().withRevenue(revenue).withCurrencyCode(currency);
    }
}
