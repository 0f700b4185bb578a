package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;

import com.galnotra.sdk.logger.Holder;

/** The context the Aliyun log clients were started with. */
public class ContextHolder extends Holder<Context> {
    private static final ContextHolder INSTANCE = new ContextHolder();

    /**
     * Private, so the one instance is shared by every Aliyun log helper.
     */
    private ContextHolder() {
    }

    public static ContextHolder getInstance() {
        return INSTANCE;
    }
}
