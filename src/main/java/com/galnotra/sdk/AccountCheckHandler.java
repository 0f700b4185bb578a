/*
 * Posts an account and its type to /api/sdk/account/check and broadcasts the answer under
 * MASK_CHECK as {type, success, code, params, data}, the order CheckObserver casts in.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 15: asks whether an account is registered and has a password. */
public class AccountCheckHandler extends BaseHandler {

    public void checkAccount(String account, final int type) {
        final Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("type", String.valueOf(type));
        request("/api/sdk/account/check", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The type goes first, boxed as Integer, because CheckObserver reads arg[0] as the
                // type.
                notifyObservers(SDKObserver.MASK_CHECK, type, success, code, params, data);
            }
        });
    }
}
