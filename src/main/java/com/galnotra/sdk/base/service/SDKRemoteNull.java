package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.SDKRemoteBase;

/**
 * No-op remote implementation used when the real one cannot be loaded.
 */
public class SDKRemoteNull extends SDKRemoteBase {

    public SDKRemoteNull(Context context) {
        super(context);
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
