package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

/**
 * Reset the login with the given account params.
 *<p>
 * activity: activity used for the login progress.
 * params: account logon information.
 * callback: login result.
 */
public interface IResetLogin {

    /**
     * Takes the same params and callback as loginOrRegister.
     */
    void resetLogin(final Activity activity, IAccountParams params, LoginCallback callback);

}
