/*
 * Static pass-throughs to Toast.makeText, for text or a string resource; the caller still has to
 * call show().
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/** The SDK's toasts. */
public final class ToastBuilder {
    private ToastBuilder() {
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
