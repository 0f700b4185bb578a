/*
 * Runs when the account query finds no app account bound to the third-party login. It first
 * dismisses the activity's loading indicator, then shows a cancelable alert that names the login
 * channel; the alert's single confirm button only dismisses it. The channel name comes from the
 * login type held by the login callback, which is reached through the query callback and its task.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.DialogFactory;

public class NoAccountDialogRunnable implements Runnable {

    public final AccountQueryCallback callback;

    public NoAccountDialogRunnable(AccountQueryCallback accountQueryCallback) {
        callback = accountQueryCallback;
    }

    public void run() {
        UILessSwitchOrLinkActivity.dismissLoadingOnCancel(
                callback.task
                        .loginCallback.activity);
        // Any login type not listed in the switch below keeps this Facebook default.
        String channelName = "Facebook";
        String errorInfoShow = callback.task.loginCallback.activity
                .getResources()
                .getString(R.string.lilith_sdk_sp_uiless_switch_or_link_third_no_account_err);
        switch (callback.task.loginCallback.loginType) {
            case TYPE_FACEBOOK_LOGIN:
                channelName = "Facebook";
                break;
            case TYPE_GOOGLE_LOGIN:
                channelName = "Google";
                break;
            case TYPE_LINE_LOGIN:
                channelName = "Line";
                break;
            case TYPE_TWITTER_LOGIN:
                channelName = "Twitter";
                break;
            default:
                break;
        }
        // The resource string is used as a format pattern with the channel name as its only
        // argument; for a Google login, Google is substituted into the message.
        errorInfoShow = String.format(errorInfoShow, channelName);
        AlertDialog alertDialog =
                DialogFactory.createDialogBuilder(callback.task.loginCallback.activity)
                        .setCancelable(true)
                        .setMessage(errorInfoShow)
                        .setNegativeButton(
                                R.string.lilith_sdk_abroad_common_confirm,
                                new DialogDismissListener(this))
                        .create();
        alertDialog.setCanceledOnTouchOutside(true);
        DialogFactory.setupDialog(alertDialog, null);
        try {
            // The dialog is not shown on a finishing activity, and any exception thrown while
            // showing it is logged as a warning and not rethrown.
            if (!callback.task.loginCallback.activity
                    .isFinishing()) {
                alertDialog.show();
            }
        } catch (Exception e) {
            LLog.w(
                    "UILessSwitchOrLinkActivity",
                    "onSuccess:",
                    e);
        }
    }
}
