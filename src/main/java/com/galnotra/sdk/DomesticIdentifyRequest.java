package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Handler 7: the mainland real-name check of the logged-in user (identity_name, identity_code, encoded). */
public class DomesticIdentifyRequest extends BaseHandler {
    public static final int ACTION_IDENTIFY = 1;

    public void identify(final Map<String, String> params) {
        putCurrentUser(params);
        request("/api/sdk/account/identify", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_IDENTIFY, ACTION_IDENTIFY, success, code, params);
            }
        });
    }
}
