/*
 * Maps SDK events onto the Ali log helper in two ways. Built-in lifecycle, login, download, error
 * and payment events go to uploadInteriorLog with fixed names and small string maps. Role info and
 * generic events go to cpReportEvents with a user key, role id, server id and an ordered list of
 * values. Role details come from the UserManager that SDKRuntime returns, whenever one is
 * available. The identity fields are public and shared between calls: report clears them first,
 * while reportWithRoleInfo only overwrites the key.
 */
package com.galnotra.sdk.base.report.ali;

import android.text.TextUtils;

import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.logalihelper.AliLogerInteriorManager;
import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AliReporter extends BaseReportHandler {

    /**
     * Built as appUid-appId, for example "42-7". roleId and serverId come from the current role,
     * with the server id converted to a string.
     */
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

    @Override
    public void reportInit() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("init", false);
    }

    @Override
    public void reportGetVersion() {
        AliLogerInteriorManager.getInstance().uploadInteriorLog("get_version", false);
    }

    @Override
    public void reportBeginLogin(int bizType, String extra) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login_type", String.valueOf(bizType));
        // Null or empty login ids are sent as empty strings.
        map.put("login_id", nullToEmpty(extra));
        AliLogerInteriorManager.getInstance().uploadInteriorLog("begin_login", map, false);
    }

    @Override
    public void reportEndLogin(int bizType, String extra, String content, boolean firstLogin) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("login_type", String.valueOf(bizType));
        map.put("login_id", extra);
        map.put("first_login", String.valueOf(firstLogin));
        // Lookup failures are swallowed, so end_login is still uploaded, just without role_info.
        try {
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                RoleInfo roleInfo = loginManager.getRoleInfo();
                if (roleInfo != null) {
                    map.put("role_info", roleInfo.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogerInteriorManager.getInstance().uploadInteriorLog("end_login", map, false);
    }

    @Override
    public void reportDownload(String url, int code, String startTime, String endTime, boolean result) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("file_name", url);
        map.put("file_size", String.valueOf(code));
        map.put("start_time", String.valueOf(startTime));
        // end_time is included only on success. start_time goes through String.valueOf, so a null
        // start becomes "null".
        if (result) {
            map.put("end_time", endTime == null ? "" : endTime);
        }
        map.put("result", String.valueOf(result));
        AliLogerInteriorManager.getInstance().uploadInteriorLog("download", map, false);
    }

    @Override
    public void reportErrorLog(String desc) {
        // The error text is passed as a plain string, and this is the only interior upload here
        // that passes true.
        AliLogerInteriorManager.getInstance().uploadInteriorLog("report_error_log", desc, true);
    }

    @Override
    public void reportPayFailed() {
        HashMap<String, String> map = new HashMap<String, String>();
        // Attaches role_info when it is available and uploads regardless, the same as the other
        // two payment events.
        try {
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                RoleInfo roleInfo = loginManager.getRoleInfo();
                if (roleInfo != null) {
                    map.put("role_info", roleInfo.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogerInteriorManager.getInstance().uploadInteriorLog("purchase_fail", map, false);

    }

    @Override
    public void reportPaySuccess() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                RoleInfo roleInfo = loginManager.getRoleInfo();
                if (roleInfo != null) {
                    map.put("role_info", roleInfo.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogerInteriorManager.getInstance().uploadInteriorLog("purchase_success", map, false);
    }

    @Override
    public void reportPrePay() {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            if (loginManager != null) {
                RoleInfo roleInfo = loginManager.getRoleInfo();
                if (roleInfo != null) {
                    map.put("role_info", roleInfo.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AliLogerInteriorManager.getInstance().uploadInteriorLog("pre_purchase", map, false);
    }

    /**
     * 上报角色信息。
     *
     * @param roleInfo 角色信息对象
     */
    @Override
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        if (roleInfo != null) {
            List<String> param = new ArrayList<>();
            // A single-element list holding the role's text form.
            param.add(TextUtils.isEmpty(roleInfo.toString()) ? "" : roleInfo.toString());

            String lilithSdkAppId = AppUtils.getConfigValue(SDKRuntime.getInstance().getContext(), "lilith_sdk_app_id", null);
            UserManager loginManager = (UserManager) SDKRuntime.getInstance().getManager(0);

            if (loginManager != null) {
                User user = loginManager.getUser();
                if (user != null) {
                    // Without a user manager or user, the userAppKey field keeps its value from an
                    // earlier call, or empty on first use.
                    userAppKey = user.getAppUid() + "-" + lilithSdkAppId;
                }
            }
            // Role id and server id come from the role passed in, not from the user manager.
            AliLogerInteriorManager.getInstance().cpReportEvents("role_info", userAppKey, roleInfo.getRoleId(), String.valueOf(roleInfo.getServerIdForReport()), param, false);
        } else {
            LLog.d("AliReporter", "reportWithRoleInfo >>> roleInfo isnull");
        }
    }

    @Override
    public void report(String event, String reportType, Map<String, String> params) {
        if (TextUtils.isEmpty(event)) {
            // do nothing
            return;
        }

        List<String> param = new ArrayList<>();
        // Only present keys are added, so the list has 0 to 5 entries and later values shift down
        // when one is missing: event_value1 and event_value3 give a two-element list.
        if (params != null) {
            if (params.containsKey("event_value1")) {
                param.add(params.get("event_value1"));
            }
            if (params.containsKey("event_value2")) {
                param.add(params.get("event_value2"));
            }
            if (params.containsKey("event_value3")) {
                param.add(params.get("event_value3"));
            }
            if (params.containsKey("event_value4")) {
                param.add(params.get("event_value4"));
            }
            if (params.containsKey("event_value5")) {
                param.add(params.get("event_value5"));
            }
        }

        // Reset so that a missing manager, user, role or app id config value leaves these empty
        // instead of carrying over the last call's values.
        userAppKey = "";
        roleId = "";
        serverId = "";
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

        AliLogerInteriorManager.getInstance().cpReportEvents(event, userAppKey, roleId, serverId, param, false);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both come back as "".
     */
    private String nullToEmpty(String text) {
        return TextUtils.isEmpty(text) ? "" : text;
    }
}
