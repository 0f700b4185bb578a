/*
 * Renames BindObserver's two callbacks to onBindSuccess and onBindFail, passing every argument
 * through unchanged, for screens that override those names.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** A screen's observer of the binds, told as onBindSuccess/onBindFail. */
public class BindListener extends BindObserver {

    @Override
    public void onSuccess(int code, Map<String, String> request, JSONObject response) {
        onBindSuccess(code, request, response);
    }

    @Override
    public void onFail(int code, Map<String, String> request, JSONObject response) {
        onBindFail(code, request, response);
    }

    public void onBindSuccess(int code, Map<String, String> request, JSONObject response) {
    }

    public void onBindFail(int code, Map<String, String> request, JSONObject response) {
    }
}
