package com.galnotra.sdk.withoutui.interfaces.account;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Returns the strategy for one third-party login type; the activity hosts its authorize UI.
 */
public interface IThirdParty {

    /**
     * get third party login strategy.
     * @param context activity used to show the third party authorize UI.
     * @param type third party type.
     * @return login strategy.
     */
    BaseLoginStrategy getLoginStrategy(Activity context, LoginType type);
}
