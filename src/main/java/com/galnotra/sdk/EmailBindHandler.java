package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;

import java.util.Map;

import org.json.JSONObject;

/** Handler 1: binds credentials (an email and its password, a phone, a third-party account) to the logged-in user. */
public class EmailBindHandler extends BaseHandler {

    public void bind(final Map<String, String> params, Bundle extra) {
        putCurrentUser(params);
        request("/api/sdk/account/bind", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
                User user = userManager.getUser();
                // Only a success with a logged-in user updates and saves the stored user; a
                // failure leaves the stored bindings as they were.
                if (success && user != null) {
                    // the server answers with all that the user is bound to now
                    user.userInfo.putBoundNames(data.optJSONArray("bound"));
                    userManager.saveUser(user);
                }
                // This notification has no action argument, unlike the identify one; observers get
                // the request map and the server's data.
                notifyObservers(SDKObserver.MASK_BIND, success, code, params, data);
            }
        });
    }
}
