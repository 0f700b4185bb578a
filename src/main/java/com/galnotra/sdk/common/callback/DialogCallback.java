package com.galnotra.sdk.common.callback;

public interface DialogCallback {
    void agree();

    void cancel();
}
