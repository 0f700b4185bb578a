/*
 * Sets up periodic renewal of the logging token. After a first init it repeatedly fetches the
 * stored Context and calls loggerCPRefreshToken with the original host and user token.
 */
package com.galnotra.sdk.logalihelper.helper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;

public class TokenRefreshHelper {
    public static void refreshToken(SLSCallbackInfo slsCallbackInfo, final String host,final String userToken) {
        if (slsCallbackInfo != null)
        {
            // refresh interval in minutes, derived from the token expiration
            long expiration = LoggerAppUtils.minutesUntil(slsCallbackInfo.getExpiration());

            // The same minute count serves as both the first delay and the period.
            // scheduleAtFixedRate rejects a period of zero or less with an
            // IllegalArgumentException.
            ScheduledExecutorHelper.executors(new Runnable() {
                @Override
                public void run() {
                    Context context = ContextHolder.getInstance().get();
                    // Skips the refresh for that run if no Context has been stored.
                    if(context != null) LoggerHttpHelper.getInstance().loggerCPRefreshToken(context,host,userToken);
                }
            },expiration,expiration);
        }
    }

}
