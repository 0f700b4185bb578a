package com.galnotra.sdk.logalihelper.logInterface;

/** Hears whether the CP log client was set up, or a report taken. */
public interface InitCallbackListener {
    /**
     * Neither method carries a reason or a result.
     */
    void initFail();

    void initSuccess();
}
