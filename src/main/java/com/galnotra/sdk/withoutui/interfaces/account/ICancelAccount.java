package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;

/**
 * The real name and ID number must match the account's identify data for cancellation.
 */
public interface ICancelAccount {

    /**
     *Request account cancellation
     *
     * @param name the player's real name.
     * @param idNumber the player's ID card number.
     * @param callback result callback.
     */
    void cancelAccount(String name, String idNumber, final CommonCallback callback);

}
