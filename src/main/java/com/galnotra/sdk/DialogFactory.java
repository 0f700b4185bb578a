package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;

/** The SDK's error dialog. */
public final class DialogFactory {
    private DialogFactory() {
    }

    public static void showError(Activity activity, int code) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.lilith_sdk_err_connection, String.valueOf(code)))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
