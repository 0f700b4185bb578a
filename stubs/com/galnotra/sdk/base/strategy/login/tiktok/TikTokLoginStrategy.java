/*
 * Stand-in for the SDK's TikTok sign-in module, which this build does not carry: its strategy is there (screens
 * look it up by name to know the login is offered) and signs in as ThirdPartyLoginStrategy does.
 */
package com.galnotra.sdk.base.strategy.login.tiktok;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.ThirdPartyLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

public class TikTokLoginStrategy extends ThirdPartyLoginStrategy {

    public TikTokLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        super(activity, type, listener);
    }
}
