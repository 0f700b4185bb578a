package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 12: activates again an account that the server locked (11030), with its uid and token. */
public class AccountActivator extends BaseHandler {

    public void activate(String appUid, String appToken) {
        final Map<String, String> params = new HashMap<>();
        params.put("app_uid", appUid);
        params.put("app_token", appToken);
        // Observers get {success, code, params, response}, the shape ActivateObserver reads.
        // params holds the uid and token sent.
        request("/api/sdk/account/activate", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_ACTIVATE, success, code, params, data);
            }
        });
    }
}
