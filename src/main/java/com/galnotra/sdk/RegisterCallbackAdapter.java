package com.galnotra.sdk;

import android.content.Context;

/** A RegisterCallback of a screen that overrides only what it needs. */
public class RegisterCallbackAdapter extends RegisterCallback {

    /**
     * The context is not kept.
     */
    public RegisterCallbackAdapter(Context context) {
    }
}
