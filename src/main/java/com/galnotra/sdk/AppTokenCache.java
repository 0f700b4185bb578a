package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.SDKRuntime;

/** The newest app token of each uid that logged in on this device. */
public enum AppTokenCache {
    INSTANCE;

    public void save(Long appUid, String appToken) {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        // Keyed by the uid's decimal text, so a later token of the same uid replaces the earlier
        // one. A null uid is stored under "null".
        context.getSharedPreferences("lilith_sdk_app_tokens", Context.MODE_PRIVATE)
                .edit().putString(String.valueOf(appUid), appToken).apply();
    }
}
