package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 18: unbinds a login type from the logged-in user, reported as MASK_UNBIND {Boolean success, Integer code, Map request, JSONObject response}. */
public class UnbindService extends BaseHandler {

    public void unbind(LoginType type, Bundle extra) {
        final Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(type.getLoginType()));
        // -1 means the type has no auth type, so that key is left out.
        if (type.getAuthType() != -1) {
            params.put("auth_type", String.valueOf(type.getAuthType()));
        }
        // Names the logged-in user whose binding is removed.
        putCurrentUser(params);
        request("/api/sdk/account/unbind", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // Also sent on failure, with success set to false.
                notifyObservers(SDKObserver.MASK_UNBIND, success, code, params, data);
            }
        });
    }

    /** unbinds Google Play Games */
    public void unbindPgs() {
        unbind(LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, new Bundle());
    }
}
