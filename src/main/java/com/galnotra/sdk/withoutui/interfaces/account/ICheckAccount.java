package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.CheckAccountCallback;

/**
 * Checks the given account string; the result arrives only through the callback.
 */
public interface ICheckAccount {

    /**
     * check account.
     *
     * @param account user account.
     * @param callback result callback.
     */
    void checkAccount(String account, CheckAccountCallback callback);

}
