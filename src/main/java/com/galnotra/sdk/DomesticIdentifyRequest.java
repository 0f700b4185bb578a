/*
 * Sends the logged-in user's real-name check to /api/sdk/account/identify with the encoded name
 * and ID number. On success it marks the current user identified and saves it. It then broadcasts
 * under MASK_IDENTIFY in the ActionResultObserver shape {action, success, code, params}.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 7: the mainland real-name check of the logged-in user (identity_name, identity_code, encoded). */
public class DomesticIdentifyRequest extends BaseHandler {
    public static final int ACTION_IDENTIFY = 1;

    /**
     * Both values are encoded with ParamsEncoder before the shared overload adds the user.
     */
    public void identify(String name, String idNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("identity_name", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), name));
        params.put("identity_code", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), idNumber));
        identify(params);
    }

    /**
     * For callers with a ready map; that map is modified in place by putCurrentUser.
     */
    public void identify(final Map<String, String> params) {
        // Adds app_uid and app_token only when a user is logged in and the map lacks app_uid.
        putCurrentUser(params);
        request("/api/sdk/account/identify", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The user is read when the answer arrives; with no one logged in, nothing is
                // saved but observers still hear.
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
                User user = userManager.getUser();
                if (success && user != null) {
                    user.userInfo.setIdentified(true);
                    userManager.saveUser(user);
                }
                // ACTION_IDENTIFY goes first, as ActionResultObserver reads arg[0] as the action.
                notifyObservers(SDKObserver.MASK_IDENTIFY, ACTION_IDENTIFY, success, code, params);
            }
        });
    }
}
