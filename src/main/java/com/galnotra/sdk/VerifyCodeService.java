/*
 * Both calls build their parameters and go through send. send tags the server's answer with the
 * request code, so an observer can tell the two kinds apart.
 */
package com.galnotra.sdk;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Handler 16: mails a verification code to an email account (request 306) and checks a code the
 * player typed (request 307, which answers a "token" for setting the password).
 */
public class VerifyCodeService extends BaseHandler {
    public static final int REQUEST_SEND_CODE = 306;
    public static final int REQUEST_VERIFY_CODE = 307;

    public void sendVerifyCode(String account, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // code_type travels as a decimal string, and VerifyCodeObserver parses it back to an int.
        params.put("code_type", String.valueOf(type));
        send(REQUEST_SEND_CODE, "/api/sdk/account/send_verify_code", params);
    }

    public void verifyCode(String account, int type, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("code_type", String.valueOf(type));
        params.put("code", code);
        send(REQUEST_VERIFY_CODE, "/api/sdk/account/verify_code", params);
    }

    /**
     * The params map itself is reported, so observers see exactly what was sent. The report goes
     * out under MASK_VERIFY_CODE as {requestCode, success, code, params, data}.
     */
    private void send(final int requestCode, String path, final Map<String, String> params) {
        request(path, params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                notifyObservers(SDKObserver.MASK_VERIFY_CODE, requestCode, success, code, params, data);
            }
        });
    }
}
