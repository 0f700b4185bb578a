/*
 * Sends developer-defined events and revenue events to the Ali log helper's cpReportLog, as a
 * string map plus a user key, role id and server id. Both entry points build the map and then call
 * reportCpLog, which refreshes the three public identity fields from the user manager before
 * sending.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;
import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.Map;

public class AliExpediteReporter extends BaseReportHandler {

    public String userAppKey = "";
    public String roleId = "";
    public String serverId = "";

    @Override
    public void onDestroy() {
        // do nothing
    }

    @Override
    public void onCreate() {
        // do nothing
    }

    /**
     * The fields are refreshed only when a user manager exists and the app id config value is
     * non-empty, and each only when its user or role is non-null. Otherwise the values from an
     * earlier call are sent, or empty strings on first use.
     */
    private void reportCpLog(String event, HashMap<String, String> map) {
        String lilithSdkAppId = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_app_id", null);
        UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        if (loginManager != null && !TextUtils.isEmpty(lilithSdkAppId)) {
            RoleInfo roleInfo = loginManager.getRoleInfo();
            User user = loginManager.getUser();
            if (user != null) {
                userAppKey = user.getAppUid() + "-" + lilithSdkAppId;
            }
            if (roleInfo != null) {
                roleId = roleInfo.getRoleId();
                serverId = String.valueOf(roleInfo.getServerIdForReport());
            }
        }
        AliLogerInteriorManager.getInstance().cpReportLog(event, userAppKey, roleId, serverId, "", map, true);
    }

    @Override
    public void report(String event, String reportType, Map<String, String> params) {
        HashMap<String, String> finalMap = new HashMap<>();
        // Caller params are added afterwards, so a caller "token" entry replaces the report type.
        finalMap.put("token", TextUtils.isEmpty(reportType) ? "" : reportType);
        if (params != null) {
            finalMap.putAll(params);
        }

        reportCpLog(event, finalMap);
    }

    @Override
    public void reportWithRevenue(String event, String productId, String currency, double revenue, Map<String, String> params) {
        HashMap<String, String> finalMap = new HashMap<>();
        finalMap.put("currency", TextUtils.isEmpty(currency) ? "" : currency);
        finalMap.put("revenue", String.valueOf(revenue));
        // The product id travels as "token". Caller params added next override currency, revenue
        // and token entries of the same name.
        finalMap.put("token", TextUtils.isEmpty(productId) ? "" : productId);
        if (params != null) {
            finalMap.putAll(params);
        }

        reportCpLog(event, finalMap);
    }
}
