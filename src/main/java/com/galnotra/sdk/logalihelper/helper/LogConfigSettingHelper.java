package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;

/** What every Aliyun log client shares. */
public class LogConfigSettingHelper {
    private static final LogConfigSettingHelper INSTANCE = new LogConfigSettingHelper();

    public static LogConfigSettingHelper getInstance() {
        return INSTANCE;
    }

    /** whether the log clients print what they send (the setting lilith_sdk_log_debug) */
    public boolean isDebug() {
        // Read on every call, so a changed setting applies at once. False when neither a setting
        // nor a resource exists.
        return AppUtils.getConfigValue(ContextHolder.getInstance().get(), "lilith_sdk_log_debug", false);
    }

    /**
     * The shipped producer keeps unsent logs in the cache file cacheName; the stand-in producer
     * sends each log at once and keeps none, so the config is used as it is.
     */
    public LogProducerConfig commonConfig(Context context, LogProducerConfig config, String cacheName) {
        // Returns the given config unchanged; context and cacheName are not read.
        return config;
    }
}
