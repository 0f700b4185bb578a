package com.galnotra.sdk;

import android.content.Context;

/** A LoginCallback of a screen that overrides only what it needs. */
public class LoginCallbackAdapter extends LoginCallback {

    /**
     * The context is neither kept nor used.
     */
    public LoginCallbackAdapter(Context context) {
    }
}
