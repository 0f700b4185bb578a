/*
 * Keeps only MASK_BIND reports and splits them by their Boolean first element into onSuccess or
 * onFail, with the code, request map and response cast from the fixed order.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Hears the EmailBindHandler: {Boolean success, Integer code, Map request, JSONObject response}. */
public class BindObserver extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask != MASK_BIND) {
            return;
        }
        // The cast order must match what the bind handler passes to notifyObservers.
        if ((Boolean) arg[0]) {
            onSuccess((Integer) arg[1], (Map<String, String>) arg[2], (JSONObject) arg[3]);
        } else {
            onFail((Integer) arg[1], (Map<String, String>) arg[2], (JSONObject) arg[3]);
        }
    }

    public void onSuccess(int code, Map<String, String> request, JSONObject response) {
    }

    public void onFail(int code, Map<String, String> request, JSONObject response) {
    }
}
