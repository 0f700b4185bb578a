package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;

/**
 * The callback reports the result of activating the account of the current user.
 */
public interface IActiveAccount {

    /**
     * Activate the current user account.
     *
     * @param callback result callback.
     */
    void activeAccount(CommonCallback callback);
}
