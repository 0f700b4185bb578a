package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.withoutui.abroad.utils.CommonResultHandler;

import java.util.Map;

/** What a screen does with a failure of the account server before it tells the game. */
public final class ErrorHandler {
    private ErrorHandler() {
    }

    /** a login the server stops for a captcha (11027, 11028): the captcha starts, and its callback tries again; true then */
    public static boolean handle(Activity activity, int code, Map<String, String> params, CaptchaManager.Listener callback) {
        // This only hands off to CommonResultHandler and inverts what it returns.
        return !CommonResultHandler.handleAutoAndQuickLoginFail(activity, code, params, false, callback);
    }

    /** a bind of the strategy's account the server refused: the player is told why */
    public static boolean handle(Activity activity, int code, Map<String, String> params, BaseLoginStrategy strategy) {
        // Every code counts as handled: the error dialog shows for any code, and the strategy is
        // not used.
        DialogFactory.showError(activity, code);
        return true;
    }
}
