package com.galnotra.sdk.withoutui.interfaces.callback;

/**
 * Success reports whether the account is registered and has a password.
 */
public interface CheckAccountCallback extends ICallback {
    /**
     * @param isReg is register
     * @param hasPwd has password
     */
    void onSuccess(boolean isReg, boolean hasPwd);

    /**
     * fail callback
     */
    void onFail(int error, String msg);

}
