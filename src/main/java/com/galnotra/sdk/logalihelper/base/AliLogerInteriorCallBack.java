package com.galnotra.sdk.logalihelper.base;

/** Hears whether a log reached the log service. */
public interface AliLogerInteriorCallBack {
    /**
     * Called from the log client's result callback, once per send.
     */
    void onFailure();

    void onSuccess();
}
