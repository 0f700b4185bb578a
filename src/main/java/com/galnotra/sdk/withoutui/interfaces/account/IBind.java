package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;

/**
 * Call only after login. The params' login type selects which account kind gets bound to the
 * current user.
 */
public interface IBind {

    /**
     * bind account, after login,you can call this method.
     *
     * @param context activity used for the bind progress.
     * @param params account params, the bind type is given by its login type.
     * @param callback result callback.
     */
    void bind(final Activity context, IAccountParams params, BindCallback callback);
}
