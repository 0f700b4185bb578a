/*
 * Stand-in for the SDK's Line sign-in module, which this build does not carry: its strategy is there (screens
 * look it up by name to know the login is offered) and signs in as ThirdPartyLoginStrategy does.
 */
package com.galnotra.sdk.base.strategy.login.line;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.ThirdPartyLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

public class LineLoginStrategy extends ThirdPartyLoginStrategy {

    public LineLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        super(activity, type, listener);
    }
}
