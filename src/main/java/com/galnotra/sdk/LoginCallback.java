package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** A screen's observer of the logins; the end of each is told as onSuccess/onFail and as onLoginSucceeded/onLoginFailed. */
public abstract class LoginCallback extends LoginObserver {

    @Override
    public void onSuccess(int code, Map<String, String> request, JSONObject response) {
        // The observer's own handling runs first, then the screen's hook.
        super.onSuccess(code, request, response);
        onLoginSucceeded(code, request, response);
    }

    @Override
    public void onFail(int code, Map<String, String> request, JSONObject response) {
        // The same order holds for a failure.
        super.onFail(code, request, response);
        onLoginFailed(code, request, response);
    }

    public void onLoginSucceeded(int code, Map<String, String> request, JSONObject response) {
    }

    public void onLoginFailed(int code, Map<String, String> request, JSONObject response) {
    }
}
