package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.common.constant.LoginType;

/** Logs in to a Lilith account with the credentials it is given: an email and its password or code, or the saved uid and token. */
public class LilithLoginStrategy extends BaseLoginStrategy {

    /**
     * Only passes its arguments to BaseLoginStrategy; the login itself is inherited unchanged.
     */
    public LilithLoginStrategy(Activity activity, LoginType loginType, LoginStrategyListener listener) {
        super(activity, loginType, listener);
    }
}
