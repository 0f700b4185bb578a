package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.a;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AliLogerCpManager {

    public static void cpReportErrorLog(String info) {
        a logItem = new a();
        if (info != null && !info.isEmpty()) {
            try {
                logItem.a("custom_content", info);
                logItem.a("event_time", LoggerAppUtils.getUTCTimeStr());
                logItem.a("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
                logItem.a("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
                AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private static volatile AliLogerCpManager sInstance = null;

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
            a logItem = new a();
            if (TextUtils.isEmpty(name) || eventArguments == null) {
                return;
            }
            logItem.a("eventName", name);
            logItem.a("custom_content", LoggerAppUtils.hashMapToJson(eventArguments));
            logItem.a("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.a("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.a("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception ignored) {
        }
    }

    public void cpReportEvents(String name, List<String> eventArguments) {
        try {
            a logItem = new a();
            if (TextUtils.isEmpty(name) || eventArguments == null) {
                return;
            }
            HashMap<String, String> mapEventArguments = new HashMap<>();
            logItem.a("eventName", name);
            logItem.a("event_time", LoggerAppUtils.getUTCTimeStr());
            logItem.a("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            if (eventArguments != null && !eventArguments.isEmpty()) {
                int size = eventArguments.size();
                int i = 0;
                // 最多取前5项，依次放入 info1..info5
                while (i < 5 && size > i++) {
                    mapEventArguments.put(String.format(Locale.US, "info%d", i), eventArguments.get(i - 1));
                }
                logItem.a("custom_content", LoggerAppUtils.hashMapToJson(mapEventArguments));
            }
            logItem.a("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception ignored) {
        }
    }

    public void cpReportEvents(String name, String eventString) {
        try {
            a logItem = new a();
            logItem.a("eventName", name);
            if (eventString.length() > 0) {
                HashMap<String, String> eventArguments = new HashMap<>();
                eventArguments.put("logInfo", eventString);
                logItem.a("custom_content", LoggerAppUtils.hashMapToJson(eventArguments));
            }
            logItem.a("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
            logItem.a("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
            logItem.a("event_time", LoggerAppUtils.getUTCTimeStr());
            AliLogerCPCenter.getInstance().upLoadCPLogInfo(logItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cpReportEvents(String name) {
        cpReportEvents(name, "");
    }


}
