/*
 * General callback for a request that either succeeds with no data or fails with a code and
 * message.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

public interface CommonCallback extends ICallback {
    /**
     * success callback
     */
    void onSuccess();

    /**
     * fail callback
     */
    void onFail(int error, String msg);

}
