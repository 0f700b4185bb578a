package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.galnotra.sdk.common.util.AppUtils;

/**
 * Where the SDK's own logs go and with which keys. The shipped SDK reads these from its native
 * library (LocalConfig); here they are settings: lilith_sdk_sls_endpoint, lilith_sdk_sls_global_endpoint,
 * lilith_sdk_sls_project, lilith_sdk_sls_access_key_id and lilith_sdk_sls_access_key_secret.
 */
public class ParametersHelper {
    private static final ParametersHelper INSTANCE = new ParametersHelper();
    /**
     * Static and shared. Until setmContext is called, only values passed to LilithSDK.init or the
     * defaults apply.
     */
    private static Context mContext;
    private static String cpLogSpaceName;
    private String mGameID;
    private String version;

    public static void setmContext(Context context) {
        mContext = context;
    }

    /**
     * Static, so the last caller's name holds for every user.
     */
    public static void setCpLogSpaceName(String logSpaceName) {
        cpLogSpaceName = logSpaceName;
    }

    public static ParametersHelper getIntstance() {
        return INSTANCE;
    }

    /** the logstore of the CP logs sent with the SDK's own keys */
    public String getCpLogSpaceName() {
        return cpLogSpaceName;
    }

    public String getAccessKeyId() {
        return AppUtils.getConfigValue(mContext, "lilith_sdk_sls_access_key_id", "");
    }

    public String getAccessKeySecret() {
        return AppUtils.getConfigValue(mContext, "lilith_sdk_sls_access_key_secret", "");
    }

    public String getEndpoint() {
        return AppUtils.getConfigValue(mContext, "lilith_sdk_sls_endpoint", "");
    }

    public String getGlobalEndpoint() {
        // Without a global endpoint the regional one is used. It is read on every call, even when
        // a global one is set.
        return AppUtils.getConfigValue(mContext, "lilith_sdk_sls_global_endpoint", getEndpoint());
    }

    /**
     * Uses the given context, not mContext.
     */
    public String getProjectName(Context context) {
        return AppUtils.getConfigValue(context, "lilith_sdk_sls_project", "");
    }

    public void setmGameID(String gameID) {
        mGameID = gameID;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
