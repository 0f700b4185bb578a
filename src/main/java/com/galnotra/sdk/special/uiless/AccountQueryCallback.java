package com.galnotra.sdk.special.uiless;

import android.os.Bundle;

import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.HttpUtil;

import java.util.Map;

/**
 * Hears the server's answer to QueryAccountTask: the game account the third-party account opens.
 * With one, the screen says it is connecting and logs in with the third-party credentials; with
 * none (903), it says that no account is bound to them.
 */
public class AccountQueryCallback implements HttpClient.HttpCallback {
    private static final int ERR_NO_ACCOUNT = 903;

    public final QueryAccountTask task;

    public AccountQueryCallback(QueryAccountTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(int code, Exception cause, Bundle extra) {
        // Any request failure ends the login as cancelled, passing its code on.
        UILessSwitchOrLinkActivity.handleLoginCancel(task.loginCallback.activity, task.loginCallback.loginType, code, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int code, String response, Bundle extra) {
        HttpUtil.JsonResponse json = HttpUtil.JsonResponse.parseData(response);
        if (json.isSuccess()) {
            // The connecting screen is posted to the UI thread. The strategy is set and the login
            // started on this callback's thread, with currentStrategy set before login is called.
            task.loginCallback.activity.runOnUiThread(new ConnectingRunnable(this));
            task.loginCallback.activity.currentStrategy = task.strategy;
            ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login((Map<String, String>) task.loginParams, null, task.strategy);
        } else if (json.getErrCode() == ERR_NO_ACCOUNT) {
            task.loginCallback.activity.runOnUiThread(new NoAccountDialogRunnable(this));
        } else {
            // Any other error ends the login as cancelled, with the server's error code.
            UILessSwitchOrLinkActivity.handleLoginCancel(task.loginCallback.activity, task.loginCallback.loginType, json.getErrCode(), false);
        }
    }
}
