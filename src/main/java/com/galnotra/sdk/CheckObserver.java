/*
 * Keeps MASK_CHECK reports from AccountCheckHandler and splits them on arg[1] into checkSuccess or
 * checkFail, passing the account type first.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Hears the AccountCheckHandler: {Integer type, Boolean success, Integer code, Map request, JSONObject response}. */
public class CheckObserver extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask != MASK_CHECK) {
            return;
        }
        // Success sits at arg[1] here because arg[0] is the type.
        if ((Boolean) arg[1]) {
            checkSuccess((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3], (JSONObject) arg[4]);
        } else {
            checkFail((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3], (JSONObject) arg[4]);
        }
    }

    public void checkSuccess(int type, int code, Map<String, String> request, JSONObject response) {
    }

    public void checkFail(int type, int errorCode, Map<String, String> request, JSONObject response) {
    }
}
