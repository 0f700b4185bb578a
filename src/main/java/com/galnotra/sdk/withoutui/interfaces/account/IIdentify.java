package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;

/**
 * Real-name identify. A success restarts the domestic heartbeat, which sends the new state at
 * once.
 */
public interface IIdentify {

    /**
     * identify account.
     *
     * @param context activity.
     * @param params identify params.
     * @param callback result callback.
     */
    void identify(Activity context, IIdentifyParams params, final IdentifyCallback callback);

}
