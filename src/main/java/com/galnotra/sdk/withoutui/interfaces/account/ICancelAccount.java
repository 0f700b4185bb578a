package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;

public interface ICancelAccount {

    /**
     *Request account cancellation
     *
     * @param password user pre-setting password.
     * @param code verification code of user account.
     * @param callback result callback.
     */
    void cancelAccount(String password, String code, final CommonCallback callback);

}
