/*
 * Encodes the phone number with ParamsEncoder, posts it to the account server, and reports the
 * outcome to the runtime's observers under MASK_SMS_CODE.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Handler 2: has the account server text a verification code to a phone. */
public class SmsCodeSender extends BaseHandler {
    public static final int ACTION_SEND_CODE = 1;

    public void sendCode(String phone) {
        final Map<String, String> params = new HashMap<>();
        params.put("phone", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), phone));
        request("/api/sdk/account/send_sms_code", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The report is {ACTION_SEND_CODE, success, code, params}; the server's data is
                // not passed on, and params holds the encoded phone, not the raw one.
                notifyObservers(SDKObserver.MASK_SMS_CODE, ACTION_SEND_CODE, success, code, params);
            }
        });
    }
}
