package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.RoleInfo;

import java.util.Map;

/**
 * A reporter: the SDK creates it when it starts (SDKRuntime.getReporters) and hands it the SDK's
 * events and the game's own. A reporter overrides the events it sends; the others do nothing.
 */
public class BaseReportHandler {

    /**
     * Every hook here does nothing unless a reporter overrides it, so a reporter need only
     * override the events it sends.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void reportInit() {
    }

    public void reportGetVersion() {
    }

    public void reportBeginLogin(int bizType, String extra) {
    }

    /**
     * firstLogin tells whether this was the account's first login; content carries the login's
     * answer.
     */
    public void reportEndLogin(int bizType, String extra, String content, boolean firstLogin) {
    }

    public void reportDownload(String downloadUrl, int versionCode, String startTime, String endTime, boolean result) {
    }

    public void reportErrorLog(String errorMsg) {
    }

    public void reportWithRoleInfo(RoleInfo roleInfo) {
    }

    /** a game's event; params event_value1..5 are its values, reportType "immediate" sends it at once */
    public void report(String event, String reportType, Map<String, String> params) {
    }

    public void reportPrePay() {
    }

    public void reportPaySuccess() {
    }

    public void reportPayFailed() {
    }

    /**
     * revenue is an amount in the given currency; params work as they do for report.
     */
    public void reportWithRevenue(String event, String productId, String currency, double revenue, Map<String, String> params) {
    }

    /** the game was launched; data holds its launching "intent" when there is one */
    protected void reportResume(Bundle data) {
    }
}
