package com.galnotra.sdk;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/** Handler 1: binds credentials (an email and its password, a phone, a third-party account) to the logged-in user. */
public class EmailBindHandler extends BaseHandler {

    public void bind(final Map<String, String> params, Bundle extra) {
        putCurrentUser(params);
        request("/api/sdk/account/bind", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_BIND, success, code, params, data);
            }
        });
    }
}
