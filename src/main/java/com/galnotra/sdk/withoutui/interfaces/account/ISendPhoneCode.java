package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;

/**
 * Sends a verification code by SMS; the callback reports whether sending succeeded.
 */
public interface ISendPhoneCode {

    /**
     * send verification code to phone number.
     *
     * @param phone account phone number.
     * @param callback result callback.
     */
    void sendPhoneCode(String phone, final SendCodeCallback callback);

}
