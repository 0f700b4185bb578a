/*
 * Callback for a forgotten-password flow: success carries the app uid and token, and failure
 * carries an error code and message.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

public interface ForgetPwdCallback extends ICallback {
    /**
     * success callback
     */
    void onSuccess(long appUid, String appToken);

    /**
     * fail callback
     */
    void onFail(int error, String msg);

}
