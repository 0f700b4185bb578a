/*
 * Filters the SDK's broadcasts to one mask and splits each report on its first element into
 * onSuccess or onFail, which subclasses such as ActivateObserver and DeleteAccountObserver
 * override.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Hears one handler whose reports are {Boolean success, Integer code, Map params, JSONObject response}. */
public class AccountStateObserver extends SDKObserver {
    private final int observedMask;

    protected AccountStateObserver(int observedMask) {
        this.observedMask = observedMask;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        // The base class sees every mask before filtering.
        super.onUpdate(mask, arg);
        if (mask != observedMask) {
            return;
        }
        // A report under this mask in a different shape would throw ClassCastException here.
        if ((Boolean) arg[0]) {
            onSuccess((Map<String, String>) arg[2], (JSONObject) arg[3]);
        } else {
            // onFail takes code, response, params, unlike the report's order.
            onFail((Integer) arg[1], (JSONObject) arg[3], (Map<String, String>) arg[2]);
        }
    }

    public void onSuccess(Map<String, String> params, JSONObject response) {
    }

    public void onFail(int code, JSONObject response, Map<String, String> params) {
    }
}
