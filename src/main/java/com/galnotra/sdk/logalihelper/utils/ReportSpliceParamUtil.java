/*
 * Gathers the common fields of each log from device info and app settings. Each call reads the
 * context from ContextHolder, so the values depend on that holder having been set.
 */
package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;

import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/** The fields every Aliyun log carries, read from the context the log clients were started with. */
public class ReportSpliceParamUtil {
    private static final ReportSpliceParamUtil INSTANCE = new ReportSpliceParamUtil();

    public static ReportSpliceParamUtil getInstance() {
        return INSTANCE;
    }

    private Context context() {
        // This is null until some init has stored a context in ContextHolder.
        return ContextHolder.getInstance().get();
    }

    public String getAndroidId() {
        return DeviceInfo.getAndroidId(context());
    }

    public String getCpuMode() {
        // Needs no context, unlike the other getters.
        return DeviceInfo.getCPUModelHardWare();
    }

    public String getAppId() {
        // Without a setting or resource named lilith_sdk_app_id, this is the empty string.
        return AppUtils.getConfigValue(context(), "lilith_sdk_app_id", "");
    }

    public String getSdkVersionName() {
        return DeviceInfo.getVersionName(context());
    }

    /** what an install report says of the game and the device */
    public Map<String, String> getExtraInstallArguments() {
        Context context = context();
        // A new map is made on each call, so callers may add to it without affecting other
        // callers.
        Map<String, String> args = new HashMap<>();
        args.put("game_id", getAppId());
        args.put("sdk_version", getSdkVersionName());
        args.put("package_name", DeviceInfo.getCbtTagName(context));
        args.put("device_brand", DeviceInfo.getDeviceBrand());
        args.put("device_model", DeviceInfo.getDeviceModel());
        args.put("os_version", DeviceInfo.getOSVersion());
        args.put("resolution", DeviceInfo.getResolution(context));
        return args;
    }
}
