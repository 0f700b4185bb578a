package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 17: registers an account from a player id and a password; the new account is logged in
 * at once. The end is reported to the RegisterCallbacks (MASK_REGISTER).
 */
public class PasswordLoginService extends LoginHandler {

    public void register(String playerId, String password, LoginType type) {
        register(playerId, password, type, null);
    }

    /** token: what the check of a code mailed to the email gave, which an email's account registers with */
    public void register(String playerId, String password, LoginType type, String token) {
        final Map<String, String> params = new HashMap<>();
        // A null token leaves the key out altogether.
        if (token != null) {
            params.put("token", token);
        }
        params.put("type", String.valueOf(type.getLoginType()));
        // A type whose auth type is -1 sends no auth_type.
        if (type.getAuthType() != -1) {
            params.put("auth_type", String.valueOf(type.getAuthType()));
        }
        params.put("player_id", playerId);
        params.put("pass", password);
        request("/api/sdk/account/register", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                if (success) {
                    // With no strategy the saved user's login type comes from these params.
                    saveUser(params, data, null);
                }
                // Observers are told on failure too, with the same params map.
                notifyObservers(SDKObserver.MASK_REGISTER, success, code, params, data);
            }
        });
    }
}
