/*
 * Posts an encoded name and ID number with an explicit uid and token to /api/sdk/account/delete.
 * It broadcasts the answer under MASK_DELETE_ACCOUNT in the AccountStateObserver shape, which
 * DeleteAccountObserver hears.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 11: asks to delete an account, confirmed with the real name and ID number it was identified with. */
public class AccountDeleter extends BaseHandler {

    public void deleteAccount(String name, String idNumber, String appUid, String appToken) {
        final Map<String, String> params = new HashMap<>();
        // Name and ID number are encoded with ParamsEncoder and the application context; uid and
        // token below go as given.
        params.put("identity_name", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), name));
        params.put("identity_code", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), idNumber));
        // Taken from the caller, not from putCurrentUser, so any uid and token can be sent.
        params.put("app_uid", appUid);
        params.put("app_token", appToken);
        request("/api/sdk/account/delete", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The order {success, code, params, data} must match the casts in
                // AccountStateObserver.onUpdate.
                notifyObservers(SDKObserver.MASK_DELETE_ACCOUNT, success, code, params, data);
            }
        });
    }
}
