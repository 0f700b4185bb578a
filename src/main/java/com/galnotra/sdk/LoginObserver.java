package com.galnotra.sdk;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hears the end of a login (MASK_LOGIN) and of a re-login (MASK_RESET_LOGIN). Each report is
 * {Boolean success, Integer code, Map request, JSONObject response}.
 */
public class LoginObserver extends SDKObserver {

    public LoginObserver() {
    }

    /** for a screen that waits on the login */
    public LoginObserver(Activity activity) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        // The base class hears every mask; only the two login masks go on to the callbacks below.
        super.onUpdate(mask, arg);
        if (mask != MASK_LOGIN && mask != MASK_RESET_LOGIN) {
            return;
        }
        // The casts follow the order LoginHandler notifies with: success, code, request, response.
        // Another order throws ClassCastException.
        boolean success = (Boolean) arg[0];
        int code = (Integer) arg[1];
        Map<String, String> request = (Map<String, String>) arg[2];
        JSONObject response = (JSONObject) arg[3];
        if (mask == MASK_LOGIN) {
            if (success) {
                onSuccess(code, request, response);
            } else {
                onFail(code, request, response);
            }
        } else if (success) {
            onResLoginSuccess(code, request, response);
        } else {
            onResLoginFail(code, request, response);
        }
    }

    /**
     * Hands on to the MaintCheckPassed form; an override that does not call super keeps that form
     * from running.
     */
    public void onSuccess(int code, Map<String, String> request, JSONObject response) {
        onSuccessAndMaintCheckPassed(code, request, response);
    }

    public void onFail(int code, Map<String, String> request, JSONObject response) {
        onFailAndMaintCheckPassed(code, request, response);
    }

    public void onSuccessAndMaintCheckPassed(int code, Map<String, String> request, JSONObject response) {
    }

    public void onFailAndMaintCheckPassed(int code, Map<String, String> request, JSONObject response) {
    }

    public void onResLoginSuccess(int code, Map<String, String> request, JSONObject response) {
    }

    public void onResLoginFail(int code, Map<String, String> request, JSONObject response) {
    }

    /**
     * A login that the server stops for a captcha is sent again after it; the id and token of the
     * account it was for are taken over from the stopped request.
     */
    public void thirdLoginNeedWrapWithIdAndToken(Map<String, String> request, JSONObject response, Map<String, String> info) {
        // A null map changes nothing. Keys already in info win; only the missing ones are copied
        // from the request.
        if (request == null || info == null) {
            return;
        }
        for (String key : new String[]{"player_id", "pass", "type", "auth_type"}) {
            if (!info.containsKey(key) && request.containsKey(key)) {
                info.put(key, request.get(key));
            }
        }
    }
}
