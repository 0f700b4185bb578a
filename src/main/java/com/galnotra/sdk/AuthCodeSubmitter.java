package com.galnotra.sdk;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

/**
 * Service 5: binds a phone number to the logged-in user with the SMS code texted to it, through the bind
 * handler (1); a SmsCodeCallback hears the answer.
 */
public class AuthCodeSubmitter extends ServiceInvoker {
    public static final int ACTION_SUBMIT = 1;

    public void submit(String phone, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(LoginType.TYPE_MOBILE_LOGIN.getLoginType()));
        params.put("player_id", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), phone));
        // The SMS code is sent as the password and the encoded phone as the player id, with the
        // mobile login type.
        params.put("pass", code);
        ((EmailBindHandler) SDKRuntime.getInstance().getHandler(1)).bind(params, null);
    }
}
