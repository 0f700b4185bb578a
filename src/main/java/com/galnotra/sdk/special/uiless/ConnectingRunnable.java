/*
 * Shows the connecting status text on the switch-or-link activity, which it reaches through the
 * query callback's task and that task's login callback, as a Runnable ready to post.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.R;

public class ConnectingRunnable implements Runnable {

    public final AccountQueryCallback callback;

    public ConnectingRunnable(AccountQueryCallback accountQueryCallback) {
        callback = accountQueryCallback;

    }

    public void run() {
        UILessSwitchOrLinkActivity.showStatusMessage(callback.task.loginCallback.activity,
                                                    callback.task.loginCallback.activity.getString
                                            (R.string.lilith_sdk_abroad_connecting));
    }
}
