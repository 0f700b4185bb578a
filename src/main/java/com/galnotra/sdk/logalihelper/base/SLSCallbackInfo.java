package com.galnotra.sdk.logalihelper.base;

import org.json.JSONObject;

/**
 * The CP log token service's answer: where CP logs go (endpoint, project, logstore) and the STS
 * keys they are sent with, good until expiration (UTC, yyyy-MM-dd'T'HH:mm:ss'Z').
 */
public class SLSCallbackInfo {
    private final JSONObject data;

    /**
     * data must not be null. Each getter returns an empty string for a missing key.
     */
    public SLSCallbackInfo(JSONObject data) {
        this.data = data;
    }

    public String getEndpoint() {
        return data.optString("endpoint");
    }

    public String getProject() {
        return data.optString("project");
    }

    public String getLogstore() {
        return data.optString("logstore");
    }

    public String getAccessKeyId() {
        return data.optString("access_key_id");
    }

    public String getAccessKeySecret() {
        return data.optString("access_key_secret");
    }

    public String getSecurityToken() {
        return data.optString("security_token");
    }

    public String getExpiration() {
        // LoggerAppUtils.minutesUntil reads this format.
        return data.optString("expiration");
    }
}
