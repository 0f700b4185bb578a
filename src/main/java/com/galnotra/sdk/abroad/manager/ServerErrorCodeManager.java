/*
 * Routes string-named calls to a localization manager for server error messages. "switchLanguage"
 * takes an Application and a Locale, reads a config flag and switches the manager's language;
 * "getMessageForMsg" returns the message for a code. onCreate must run before invoke, because it
 * creates the manager both branches use. Other method names, exceptions raised while handling, and
 * the end of "switchLanguage" all reach the superclass's invoke.
 */
package com.galnotra.sdk.abroad.manager;

import android.app.Application;

import com.galnotra.sdk.base.i18n.ParkSvrI18nMananger;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.FeatureType;

import java.util.Locale;

public class ServerErrorCodeManager extends ServiceInvoker {

    public ParkSvrI18nMananger i18nManager = null;

    public Application application = null;

    @Override
    public Object invoke(String method, Object... params) {
        try {
            if ("switchLanguage".equals(method)) {

                // Parse the parameters
                application = (Application) params[0];
                Locale locale = (Locale) params[1];
                // The flag is read from app config and passed to the manager with the locale, so
                // it changes how the language is switched.
                boolean isFarLight = AppUtils.getConfigValue(application, "lilith_sdk_is_far_light", false);

                i18nManager.switchLanguage(application, locale, isFarLight);

                LLog.d("ServerErrorCodeManager", method + ", locale = " + locale + ", isFarlight = " + isFarLight);

            } else if ("getMessageForMsg".equals(method)) {

                // Parse the parameters
                String msgCode = (String) params[0];
                LLog.d("ServerErrorCodeManager", method + ", msgCode = " + msgCode);

                return i18nManager.getMessageForMsg(msgCode);
            }
        } catch (Exception e) {
            // A wrong parameter type or too few parameters throws here; the error is only printed,
            // so control still reaches super.invoke.
            e.printStackTrace();
        }

        // "switchLanguage" returns nothing of its own, so it also ends here.
        return super.invoke(method, params);
    }

    @Override
    public void onCreate() {
        // Chooses DEBUG mode when the debug feature is enabled and RELEASE mode otherwise.
        i18nManager = ParkSvrI18nMananger.getInstance(null, LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_DEBUG) ?
                ParkSvrI18nMananger.AppMode.DEBUG :
                ParkSvrI18nMananger.AppMode.RELEASE);
    }

    @Override
    public void onDestroy() {

    }

}
