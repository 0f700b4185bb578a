package com.galnotra.sdk.base;

import com.galnotra.sdk.common.util.AppUtils;

/** The game's identity at the account server, from the settings. */
public class ConfigParmsInfo {

    public String getAppId() {
        // Read from the settings on every call; an unset id comes back as "".
        return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_app_id", "");
    }

    /** the host that serves the network diagnosis' configs and takes its results (the setting lilith_sdk_diagnose_host) */
    public String getDiagnoseUrl() {
        return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_diagnose_host", "");
    }
}
