/*
 * Forwards SDK lifecycle, login, download, error and payment events unchanged to the shared
 * LogManager singleton. It builds two calls itself, for role info and for generic events. Each
 * derives a user key from the logged-in user's app uid and the configured app id, then passes the
 * key, the role text and any event values to LogManager.report. The generic path keeps that key
 * and role text in public fields, which every report call overwrites.
 */
package com.galnotra.sdk.base.report;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.logger.LogManager;
import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonReporter extends BaseReportHandler {
    /**
     * Last user key built by report, in the form appUid-appId: uid 42 with app id 7 gives "42-7".
     */
    public String userAppKey = "";
    public String roleInfoText = "";

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    @Override
    public void reportInit() {
        LogManager.getInstance().reportInit();
    }

    @Override
    public void reportGetVersion() {
        LogManager.getInstance().reportGetVersion();
    }

    @Override
    public void reportBeginLogin(int bizType, String extra) {
        LogManager.getInstance().reportBeginLogin(bizType, extra);
    }

    @Override
    public void reportEndLogin(int bizType, String extra, String content, boolean firstLogin) {
        LogManager.getInstance().reportEndLogin(bizType, extra, firstLogin);
    }

    @Override
    public void reportDownload(String downloadUrl, int versionCode, String startTime, String endTime, boolean result) {
        LogManager.getInstance().reportDownload(downloadUrl, versionCode, startTime, endTime, result);
    }

    @Override
    public void reportErrorLog(String errorMsg) {
        LogManager.getInstance().reportErrorLog(errorMsg);
    }

    /**
     * 上报角色信息。
     *
     * @param roleInfo 角色信息对象
     */
    @Override
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        // A null role sends nothing. The key is a local here, so the public field is untouched,
        // and with no user manager the event goes out with an empty key. The final true is the
        // flag that report sets only for the "immediate" type.
        if (roleInfo != null) {
            String lilithSdkAppId = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_app_id", null);
            String userAppKey = "";
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                userAppKey = loginManager.getUser().getAppUid() + "-" + lilithSdkAppId;
            }
            LogManager.getInstance().report("role_info", userAppKey, roleInfo.toString(), null, true);
        }
    }

    @Override
    public void report(String event, String reportType, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        // Always exactly five slots, in event_value1..5 order. Absent keys are sent as empty
        // strings, so the positions stay fixed.
        List<String> param = new ArrayList<>();
        param.add(params.containsKey("event_value1") ? params.get("event_value1") : "");
        param.add(params.containsKey("event_value2") ? params.get("event_value2") : "");
        param.add(params.containsKey("event_value3") ? params.get("event_value3") : "");
        param.add(params.containsKey("event_value4") ? params.get("event_value4") : "");
        param.add(params.containsKey("event_value5") ? params.get("event_value5") : "");

        // Cleared first so that a failed lookup never sends the previous call's user or role.
        userAppKey = "";
        roleInfoText = "";
        try {
            String lilithSdkAppId = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_app_id", null);
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                userAppKey = loginManager.getUser().getAppUid() + "-" + lilithSdkAppId;
                roleInfoText = loginManager.getRoleInfo().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the exact string "immediate" requests immediate sending; null or any other type
        // gives false.
        LogManager.getInstance().report(event, userAppKey, roleInfoText, param, "immediate".equals(reportType));
    }

    @Override
    public void reportPrePay() {
        LogManager.getInstance().reportPrePay();
    }

    @Override
    public void reportPaySuccess() {
        LogManager.getInstance().reportPaySuccess();
    }

    @Override
    public void reportPayFailed() {
        LogManager.getInstance().reportPayFailed();
    }

    @Override
    public void reportWithRevenue(String event, String productId, String currency, double revenue, Map<String, String> params) {
    }
}
