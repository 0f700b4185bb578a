/*
 * Single-method callback reporting a Dialog and a confirmed flag.
 */
package com.galnotra.sdk.common.callback;

import android.app.Dialog;

public interface NewParkCommonDialogCallback {
    void onResult(Dialog dialog, boolean confirmed);
}
