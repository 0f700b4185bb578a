/*
 * Builds Aliyun SLS producer Log records from caller-supplied event data and passes each one to
 * AliLogerCPCenter.upLoadCPLogInfo. Every record carries event_time from
 * LoggerAppUtils.getUTCTimeStr, plus android_id and cpu_mode from ReportSpliceParamUtil. The event
 * variants also add an eventName key and a custom_content JSON string built with
 * LoggerAppUtils.hashMapToJson. The static error reporter needs no instance, while the event
 * methods go through the lazily created singleton. Exceptions thrown while building or handing off
 * a record are caught inside each method, so callers never see a failure.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AliLogerCpManager {

    /**
     * Reports free text; a null or empty info returns without sending anything, and the text goes
     * into custom_content as is, not wrapped in JSON.
     */
    public static void cpReportErrorLog(String info) {
        Log logItem = new Log();
        if (info != null && !info.isEmpty()) {
            try {
                logItem.putContent("custom_content", info);
                logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
                logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
                logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
                AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Written once under the class lock; volatile makes the fully constructed instance visible to
     * threads that read it outside the lock.
     */
    private static volatile AliLogerCpManager sInstance = null;

    /**
     * Double-checked locking: the unsynchronised first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing first callers from each creating an instance.
     */
    public static AliLogerCpManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AliLogerCpManager.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCpManager();
                }
            }
        }
        return sInstance;
    }

    public void cpReportEvents(String name, HashMap<String, String> eventArguments) {
        try {
            Log logItem = new Log();
            // A null map or an empty name drops the event, but an empty map is still sent as an
            // empty JSON object.
            if (TextUtils.isEmpty(name) || eventArguments == null) {
                return;
            }
            logItem.putContent("eventName", name);
            logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(eventArguments));
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception ignored) {
        }
    }

    public void cpReportEvents(String name, List<String> eventArguments) {
        try {
            Log logItem = new Log();
            if (TextUtils.isEmpty(name) || eventArguments == null) {
                return;
            }
            HashMap<String, String> mapEventArguments = new HashMap<>();
            logItem.putContent("eventName", name);
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            if (eventArguments != null && !eventArguments.isEmpty()) {
                int size = eventArguments.size();
                int i = 0;
                // 最多取前5项，依次放入 info1..info5
                while (i < 5 && size > i++) {
                    // Post-increment leaves i one ahead of the index, so key infoN takes element
                    // N-1; with three elements the loop writes info1 to info3 and stops when 3 > 3
                    // fails.
                    mapEventArguments.put(String.format(Locale.US, "info%d", i), eventArguments.get(i - 1));
                }
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(mapEventArguments));
            }
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception ignored) {
        }
    }

    public void cpReportEvents(String name, String eventString) {
        try {
            Log logItem = new Log();
            logItem.putContent("eventName", name);
            // custom_content is added only for a non-empty string, as JSON whose single key
            // logInfo holds it; name is not checked for emptiness in this overload.
            if (eventString.length() > 0) {
                HashMap<String, String> eventArguments = new HashMap<>();
                eventArguments.put("logInfo", eventString);
                logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(eventArguments));
            }
            logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cpReportEvents(String name) {
        cpReportEvents(name, "");
    }


}
