/*
 * Narrows a BindObserver's reports to phone bindings. Only a request whose "type" equals the
 * mobile login type passes, and it is forwarded to the longer hooks with action ACTION_SUBMIT.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

import org.json.JSONObject;

/** A screen's observer of a phone binding (AuthCodeSubmitter): the number bound, or the server's error code. */
public class SmsCodeCallback extends BindObserver {

    @Override
    public void onSuccess(int code, Map<String, String> request, JSONObject response) {
        // A success passes on the request's player_id, decoded with the application context, as
        // the phone number, and the response as text, or null when there is none.
        if (isPhone(request)) {
            onSuccess(AuthCodeSubmitter.ACTION_SUBMIT, code, request,
                    ParamsEncoder.decode(SDKRuntime.getInstance().getApplicationContext(), request.get("player_id")),
                    response == null ? null : response.toString());
        }
    }

    @Override
    public void onFail(int code, Map<String, String> request, JSONObject response) {
        if (isPhone(request)) {
            onFail(AuthCodeSubmitter.ACTION_SUBMIT, code, request);
        }
    }

    private static boolean isPhone(Map<String, String> request) {
        // Compares strings, so a request without "type" simply counts as not a phone binding.
        return String.valueOf(LoginType.TYPE_MOBILE_LOGIN.getLoginType()).equals(request.get("type"));
    }

    /** extra is the server's answer */
    public void onSuccess(int action, int code, Map<String, String> params, String phoneNumber, String extra) {
    }

    public void onFail(int action, int code, Map<String, String> params) {
    }
}
