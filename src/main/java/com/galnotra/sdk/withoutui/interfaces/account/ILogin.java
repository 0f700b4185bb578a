package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

/**
 * One entry for both login and register. The params' login type picks the flow; the activity may
 * show third-party UI.
 */
public interface ILogin {

    /**
     * Login and register. You can call this method both to login and register.
     *
     * @param activity pass activity, to do UI pop at some scene(such as third party login).
     * @param params account params, the login type is given by the params.
     * @param callback callback result handle.
     */
    void loginOrRegister(final Activity activity, IAccountParams params,
                               final LoginCallback callback);

}
