/*
 * Argument guards for the no-UI account entry points. Each check tests activity, params and
 * callback in that order. It logs the first null one under the given tag, prefixed by the caller's
 * log text, and returns false. True means all three are non-null.
 */
package com.galnotra.sdk.withoutui.abroad.utils;

import android.app.Activity;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

public class WithoutUIUtils {

    /**
     * For example, with log "login" and a null params, this logs "login : params is null" and
     * returns without looking at the callback.
     */
    public static boolean checkLoginParamsValid(String tag, String log, Activity activity, IAccountParams params, LoginCallback callback) {
        if (activity == null) {
            LLog.re(tag, log + " : activity is null");
            return false;
        }
        if (params == null) {
            LLog.re(tag, log + " : params is null");
            return false;
        }
        if (callback == null) {
            LLog.re(tag, log + " : callback is null");
            return false;
        }
        return true;
    }

    /**
     * Same checks as the login variant, differing only in callback type, so only the first missing
     * argument is ever logged.
     */
    public static boolean checkBindParamsValid(String tag, String log, Activity activity, IAccountParams params, BindCallback callback) {
        if (activity == null) {
            LLog.re(tag, log + " : activity is null");
            return false;
        }
        if (params == null) {
            LLog.re(tag, log + " : params is null");
            return false;
        }
        if (callback == null) {
            LLog.re(tag, log + " : callback is null");
            return false;
        }
        return true;
    }
}
