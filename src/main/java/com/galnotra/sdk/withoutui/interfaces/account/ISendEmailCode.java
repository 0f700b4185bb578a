package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;

/**
 * Sends a verification code by email; the callback reports whether sending succeeded.
 */
public interface ISendEmailCode {

    /**
     * send verification code to email.
     *
     * @param email account email.
     * @param callback result callback.
     */
    void sendEmailCode(String email, final SendCodeCallback callback);

}
