package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the ResetPassHandler: {Integer request, Boolean success, Integer code, Map request, JSONObject response}.
 * A success is told in both forms: with the server's answer, and with its code.
 */
public class ResetPassObserver extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask != MASK_RESET_PASS) {
            return;
        }
        // The order is request, success, code, params, response, as ResetPassHandler notifies.
        int request = (Integer) arg[0];
        Map<String, String> params = (Map<String, String>) arg[3];
        // Both onSuccess forms run, the one with the response first; a subclass overriding both
        // hears the success twice.
        if ((Boolean) arg[1]) {
            onSuccess(request, params, (JSONObject) arg[4]);
            onSuccess(request, (Integer) arg[2], params);
        } else {
            onFail(request, (Integer) arg[2], params);
        }
    }

    public void onSuccess(int request, Map<String, String> params, JSONObject response) {
    }

    public void onSuccess(int request, int code, Map<String, String> params) {
    }

    public void onFail(int request, int code, Map<String, String> params) {
    }
}
