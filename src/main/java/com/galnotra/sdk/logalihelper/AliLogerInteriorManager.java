/*
 * Assembles SLS Log records for game logs, list events, internal SDK logs and install or ad-id
 * reports, and hands them to AliLogerLocalParmsCenter. Public overloads fill missing arguments
 * with null and funnel into one full builder per kind, so each kind's field set lives in one
 * place. Every record gets event_name, event_time, custom_content, app and device identifiers,
 * net_type and cpu_mode, with open_id, role_id and server_id written as empty strings when absent.
 * A boolean chooses the upload method: expedite for CP logs, error for internal logs. Exceptions
 * are caught, then ignored or written to the Android log.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AliLogerInteriorManager {

    private static volatile AliLogerInteriorManager sInstance = null;

    /**
     * Same double-checked locking as the other manager: the volatile field plus a second check
     * under the class lock yields exactly one instance.
     */
    public static AliLogerInteriorManager getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerInteriorManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerInteriorManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * 上传游戏日志的接口
     *
     * @param name       上传下来的key
     * @param eventArguments 上传的value
     */
    public void cpReportLog(String name, HashMap<String, String> eventArguments, boolean expedite) {
        cpReportLog(name, null, eventArguments, expedite);
    }

    public void cpReportLog(String name, String eventString, boolean expedite) {
        cpReportLog(name, eventString, null, expedite);
    }

    /**
     * Null player identifiers make the full builder write open_id, role_id and server_id as empty
     * strings.
     */
    public void cpReportLog(String name, String eventString, HashMap<String, String> eventArguments, boolean expedite) {
        cpReportLog(name, null, null, null, eventString, eventArguments, expedite);
    }

    public void cpReportLog(String name, String openId, String roleId, String serverId, String eventString, HashMap<String, String> eventArguments, boolean expedite) {
        try {
            Log logItem = new Log();
            logItem.putContent("event_name", name);
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            HashMap<String, String> eventArgumentsTemp = new HashMap<>();
            // The string wins whenever it is non-empty and is also used when no map is given, so a
            // call with both a non-empty string and a map drops the map, and a call with neither
            // stores logInfo holding the null or empty string.
            if (eventArguments == null || !TextUtils.isEmpty(eventString)) {
                eventArgumentsTemp.put("logInfo", eventString);
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(eventArgumentsTemp));
            } else {
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(eventArguments));
            }
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            // TextUtils.isEmpty treats null and "" alike, so an absent identifier is written as an
            // empty string rather than being left out of the record.
            logItem.putContent("open_id", TextUtils.isEmpty(openId) ? "" : openId);
            logItem.putContent("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
            logItem.putContent("server_id", TextUtils.isEmpty(serverId) ? "" : serverId);
            logItem.putContent("net_type", DeviceInfo.getNetworkType(ContextHolder.getInstance().get()));
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // expedite only decides which AliLogerLocalParmsCenter upload method receives the
            // finished record; the record itself is the same.
            if (expedite) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(logItem);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(logItem);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 上传list 列表项目
     *
     * @param name      上传下来的key
     * @param eventString 上传的value
     */
    public void cpReportEvents(String name, List<String> eventString, boolean expedite) {
        // Player identifiers are passed as null and so go out as empty strings.
        cpReportEvents(name, null, null, null, eventString, expedite);
    }

    public void cpReportEvents(String name, String openid, String roleId, String serverId, List<String> eventString, boolean expedite) {
        try {
            Log logItem = new Log();
            HashMap<String, String> mapString = new HashMap<>();
            logItem.putContent("event_name", name);
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            logItem.putContent("open_id", TextUtils.isEmpty(openid) ? "" : openid);
            logItem.putContent("role_id", TextUtils.isEmpty(roleId) ? "" : roleId);
            logItem.putContent("server_id", TextUtils.isEmpty(serverId) ? "" : serverId);
            logItem.putContent("net_type", DeviceInfo.getNetworkType(ContextHolder.getInstance().get()));
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            // A null or empty list sends the record without any custom_content field.
            if (eventString != null && !eventString.isEmpty()) {
                int size = eventString.size();
                int i = 0;
                // 最多取前5项，依次放入 info1..info5
                while (i < 5 && size > i++) {
                    // Because i is incremented in the condition, key infoN holds element N-1; with
                    // seven elements the loop stops once i reaches 5, so elements six and seven
                    // are dropped.
                    mapString.put(String.format(Locale.US, "info%d", i), eventString.get(i - 1));
                }
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(mapString));
            }
            if (expedite) {
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(logItem);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadCPLogInfo(logItem);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 上传内部日志
     *
     * @param name         上传下来的key
     * @param customContent 上传的value
     */
    public void uploadInteriorLog(String name, HashMap<String, String> customContent, boolean error) {
        uploadInteriorLog(name, null, customContent, error);
    }

    public void uploadInteriorLog(String name, boolean error) {
        // With neither text nor map, the builder stores custom_content as an empty string.
        uploadInteriorLog(name, null, null, error);
    }

    public void uploadInteriorLog(String name, String customContent, boolean error) {
        uploadInteriorLog(name, customContent, null, error);
    }

    private void uploadInteriorLog(String name, String customText, HashMap<String, String> customArguments, boolean error) {
        try {
            Log logItem = new Log();
            // custom_content is JSON only when exactly one input is non-null; the public overloads
            // pass at most one, and a null argument there falls through to the empty-string
            // branch.
            if (customArguments != null && customText == null) {
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(customArguments));
            } else if (customArguments == null && customText != null) {
                HashMap<String, String> temp = new HashMap<>();
                temp.put("logInfo", customText);
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(temp));
            } else {
                logItem.putContent("custom_content", "");
            }
            logItem.putContent("event_name", name);
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            // This builder takes no player identifiers, so these three fields are fixed empty
            // strings, which keeps the field set the same as the CP builders'.
            logItem.putContent("open_id", "");
            logItem.putContent("role_id", "");
            logItem.putContent("server_id", "");
            logItem.putContent("net_type", DeviceInfo.getNetworkType(ContextHolder.getInstance().get()));
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            // error sends the record through upLoadInteriorErrorLogInfo, otherwise through
            // upLoadInteriorLogInfo.
            if (error) {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorErrorLogInfo(logItem);
            } else {
                AliLogerLocalParmsCenter.getInstance().upLoadInteriorLogInfo(logItem);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 安装时候相应数据报
     */
    public void reportInstall(Context context) {
        try {
            // Runs only when LoggerAppUtils.isReportNeeded returns true for this context;
            // otherwise the call does nothing.
            if (LoggerAppUtils.isReportNeeded(context)) {
                Log logItem = new Log();
                HashMap<String, String> customContents = new HashMap<>();
                // custom_content carries its own event_name reportInstall and event_time, while
                // the record-level event_name is ad_install_extra_info; putAll runs after these
                // puts, so install arguments with the same keys overwrite them.
                customContents.put("event_name", "reportInstall");
                customContents.put("event_time", LoggerAppUtils.getUTCTimeStr());
                Map<String, String> installReport = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
                if (installReport != null) {
                    customContents.putAll(installReport);
                }
                logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
                logItem.putContent("event_name", "ad_install_extra_info");
                // A second getUTCTimeStr call, separate from the one stored inside custom_content.
                logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(customContents));
                logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
                logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
                logItem.putContent("net_type", DeviceInfo.getNetworkType(context));
                logItem.putContent("open_id", "");
                logItem.putContent("role_id", "");
                logItem.putContent("server_id", "");
                logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
                // Install reports always go through the expedited upload.
                AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(logItem);
                // 写入安装记录，表示已上报
                LoggerAppUtils.writeInstallRecord(context);
                // The success trace is logged only in debug mode, while the failure trace below is
                // always logged.
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    android.util.Log.e("install", " === reportInstall   ===");
                }
            }
        } catch (Exception e) {
            android.util.Log.e("install", " === reportInstall e ===" + e.toString());
        }
    }

    public void reportExtraId(Context context, String extraId) {
        // A null context returns before the try block, so nothing is logged for it.
        if (context == null) {
            return;
        }
        try {
            // Continues only when hasReportExtraId returns true; a false result ends the call
            // without sending.
            if (!LoggerAppUtils.hasReportExtraId(context)) {
                return;
            }
            Log logItem = new Log();
            HashMap<String, String> customContents = new HashMap<>();
            // A null or empty extraId is still reported, as an empty adid.
            customContents.put("adid", TextUtils.isEmpty(extraId) ? "" : extraId);
            Map<String, String> installReport = ReportSpliceParamUtil.getInstance().getExtraInstallArguments();
            if (installReport != null) {
                // Only game_id and sdk_version are copied from the install arguments, each only
                // when present; this sdk_version can differ from the record-level one, which comes
                // from getSdkVersionName.
                if (installReport.containsKey("game_id")) {
                    customContents.put("game_id", installReport.get("game_id"));
                }
                if (installReport.containsKey("sdk_version")) {
                    customContents.put("sdk_version", installReport.get("sdk_version"));
                }
            }
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
            logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
            // Shares event_name ad_install_extra_info with the install report; the two differ in
            // custom_content, which holds adid here and the install arguments there.
            logItem.putContent("event_name", "ad_install_extra_info");
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(customContents));
            logItem.putContent("open_id", "");
            logItem.putContent("role_id", "");
            logItem.putContent("server_id", "");
            logItem.putContent("net_type", DeviceInfo.getNetworkType(context));
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());

            AliLogerLocalParmsCenter.getInstance().upLoadExpeditedCPLogInfo(logItem);
        } catch (Exception e) {
            android.util.Log.e("install", " === reportExtraId e ===" + e.toString());
        }
    }
}
