/*
 * Callback for a login: success returns the User, and failure returns an error code, a message and
 * a map of extra details.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

import com.galnotra.sdk.base.model.User;

import java.util.Map;

public interface LoginCallback extends ICallback {
    /**
     * success callback
     */
    void onSuccess(User user);

    /**
     * fail callback
     */
    void onFail(int error, String msg, Map<String, Object> extra);

}
