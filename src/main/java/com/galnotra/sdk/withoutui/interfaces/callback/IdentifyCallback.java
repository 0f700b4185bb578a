/*
 * Callback for identity verification: success returns the resulting User, and failure returns an
 * error code and message.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

import com.galnotra.sdk.base.model.User;

public interface IdentifyCallback extends ICallback {

    /**
     * success callback
     */
    void onSuccess(User user);

    /**
     * fail callback
     */
    void onFail(int error, String msg);

}
