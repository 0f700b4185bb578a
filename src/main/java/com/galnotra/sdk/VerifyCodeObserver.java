/*
 * Splits the VerifyCodeService's MASK_VERIFY_CODE reports into the sendSuccess and sendFail hooks,
 * which do nothing until a subclass overrides them.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Hears the VerifyCodeService: {Integer request, Boolean success, Integer code, Map params, JSONObject response}. */
public class VerifyCodeObserver extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask != MASK_VERIFY_CODE) {
            return;
        }
        // arg[0] is 306 or 307, which tells a sent code from a checked one.
        int requestCode = (Integer) arg[0];
        Map<String, String> params = (Map<String, String>) arg[3];
        if ((Boolean) arg[1]) {
            // On success the code type is parsed back from the request's "code_type", so "2"
            // becomes 2; on failure the server's code goes in its place.
            sendSuccess(requestCode, Integer.parseInt(params.get("code_type")), params, (JSONObject) arg[4]);
        } else {
            sendFail(requestCode, (Integer) arg[2], params, (JSONObject) arg[4]);
        }
    }

    public void sendSuccess(int requestCode, int type, Map<String, String> params, JSONObject response) {
    }

    public void sendFail(int requestCode, int errCode, Map<String, String> params, JSONObject response) {
    }
}
