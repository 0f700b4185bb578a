/*
 * Unpacks MASK_REGISTER reports into a success or a failure call, each given the code, the request
 * map and the server's JSON answer; both hooks do nothing until a subclass overrides them.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** A screen's observer of the registrations (MASK_REGISTER): {Boolean success, Integer code, Map request, JSONObject response}. */
public abstract class RegisterCallback extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        // Reports under any other mask go to the parent only.
        if (mask != MASK_REGISTER) {
            return;
        }
        // arg[0] must be a non-null Boolean, since unboxing null throws.
        if ((Boolean) arg[0]) {
            onRegisterSucceeded((Integer) arg[1], (Map<String, String>) arg[2], (JSONObject) arg[3]);
        } else {
            onRegisterFailed((Integer) arg[1], (Map<String, String>) arg[2], (JSONObject) arg[3]);
        }
    }

    public void onRegisterSucceeded(int code, Map<String, String> request, JSONObject response) {
    }

    public void onRegisterFailed(int code, Map<String, String> request, JSONObject response) {
    }
}
