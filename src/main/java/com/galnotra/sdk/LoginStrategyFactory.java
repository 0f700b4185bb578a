/*
 * Maps a login type or a pay type to the strategy object that carries it out, and answers whether
 * a login type or a feature is switched on by reading boolean settings through the application
 * context. isLoginTypeEnabled uses createStrategy itself as the test of support, calling it with a
 * null activity and a null listener, so every strategy constructor reachable from the switch must
 * accept those nulls without throwing.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.abroad.strategy.login.AbroadLilithLoginStrategy;
import com.galnotra.sdk.abroad.strategy.login.AbroadQuickLoginStrategy;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.base.strategy.login.MobileLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.base.strategy.login.ThirdPartyLoginStrategy;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.GooglePayStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.AppUtils;

/** Makes the strategy of each login type this build offers, and reads the feature switches. */
public class LoginStrategyFactory {
    /**
     * One eagerly built instance shared by every caller; the factory holds no other fields.
     */
    private static final LoginStrategyFactory INSTANCE = new LoginStrategyFactory();

    public static LoginStrategyFactory getInstance() {
        return INSTANCE;
    }

    /** null when this build has no such login */
    public BaseLoginStrategy createStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginStrategyListener listener) {
        // Read on each call, so a change of the flag affects only strategies made afterwards;
        // email, the SDK's account login and quick login pick their Abroad class from it.
        boolean foreign = LilithSDK.getInstance().isForeign();
        switch (type) {
            // Auto login uses the same class in both regions, differing only in the type it is
            // given.
            case TYPE_AUTO_LOGIN:
                return new LilithLoginStrategy(activity, type, listener);
            case TYPE_EMAIL_LOGIN:
            case TYPE_LILITH_LOGIN:
                return foreign ? new AbroadLilithLoginStrategy(activity, type, listener) : new LilithLoginStrategy(activity, type, listener);
            case TYPE_QUICK_LOGIN:
                return foreign ? new AbroadQuickLoginStrategy(activity, type, listener) : new QuickLoginStrategy(activity, type, listener);
            case TYPE_MOBILE_LOGIN:
                return new MobileLoginStrategy(activity, type, listener);
            case TYPE_FACEBOOK_LOGIN:
            case TYPE_GOOGLE_LOGIN:
            case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
            case TYPE_TWITTER_LOGIN:
            case TYPE_LINE_LOGIN:
            case TYPE_TIKTOK_LOGIN:
            case TYPE_STEAM_LOGIN:
            case TYPE_QQ_LOGIN:
            case TYPE_WECHAT_LOGIN:
            case TYPE_WEIBO_LOGIN:
                // All ten third-party types share one strategy class and differ only in the type
                // passed in.
                return new ThirdPartyLoginStrategy(activity, type, listener);
            // Any type not listed yields null, which isLoginTypeEnabled turns into false; a null
            // type throws NullPointerException at the switch.
            default:
                return null;
        }
    }

    /** null when this build has no such store: here only Google Play */
    public BasePayStrategy createPayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener listener) {
        return type == PayType.TYPE_GOOGLE ? new GooglePayStrategy(activity, type, listener) : null;
    }

    /** whether a login screen offers this login: its setting lilith_sdk_enable_<type> is on and this build has its strategy */
    public boolean isLoginTypeEnabled(LoginType type) {
        // The key ends with the enum constant's name in lower case, e.g. TYPE_LINE_LOGIN reads the
        // key ending in type_line_login.
        boolean enabled = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(),
                "lilith_sdk_enable_" + type.name().toLowerCase(), false);
        // The setting is checked first, so a throwaway strategy is built only for types switched
        // on.
        return enabled && createStrategy(null, type, null) != null;
    }

    public boolean isEnabled(FeatureType featureType) {
        // Unlike isLoginTypeEnabled, only the setting named by configName is read, with no check
        // of what the build supports.
        return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), featureType.configName, false);
    }
}
