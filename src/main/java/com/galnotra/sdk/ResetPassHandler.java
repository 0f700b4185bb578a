/*
 * Builds one of three password requests, hashing every password with a fixed suffix appended, and
 * routes each through send, which tags the server's answer with the request code so a
 * ResetPassObserver can tell which operation finished. Only the change request adds the current
 * user's parameters; the other two rely on a mailed code or a token.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 5: changes the password of an email account: with the old one, with a mailed code
 * (forgotten password), or with the token of a checked code (an account without a password).
 * Passwords travel hashed, as the login sends them.
 */
public class ResetPassHandler extends BaseHandler {
    /**
     * These codes travel as the first element of each MASK_RESET_PASS report.
     */
    public static final int REQUEST_CHANGE_PASSWORD = 3;
    public static final int REQUEST_FORGET_PASSWORD = 4;
    public static final int REQUEST_SET_PASSWORD = 5;
    /**
     * Appended before hashing in all three requests; changing it would change every hash sent.
     */
    private static final String PASSWORD_SALT = "PassHandler";

    public void resetPassword(String account, String currentPassword, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // Old and new passwords are hashed the same way, so the server compares hash with hash.
        params.put("pass", PasswordHasher.hash(currentPassword + PASSWORD_SALT));
        params.put("new_pass", PasswordHasher.hash(newPassword + PASSWORD_SALT));
        putCurrentUser(params);
        send(REQUEST_CHANGE_PASSWORD, "/api/sdk/account/change_password", params);
    }

    public void forgetPassword(String account, String code, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code", code);
        params.put("new_pass", PasswordHasher.hash(newPassword + PASSWORD_SALT));
        send(REQUEST_FORGET_PASSWORD, "/api/sdk/account/forget_password", params);
    }

    public void setPassword(String account, int type, String token, String newPassword) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code_type", String.valueOf(type));
        params.put("token", token);
        params.put("new_pass", PasswordHasher.hash(newPassword + PASSWORD_SALT));
        send(REQUEST_SET_PASSWORD, "/api/sdk/account/set_password", params);
    }

    /**
     * params is final because the anonymous listener captures it, so observers receive the very
     * map that was sent.
     */
    private void send(final int requestCode, String path, final Map<String, String> params) {
        request(path, params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_RESET_PASS, requestCode, success, code, params, data);
            }
        });
    }
}
