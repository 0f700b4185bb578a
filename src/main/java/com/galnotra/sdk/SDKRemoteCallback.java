package com.galnotra.sdk;

import android.os.Bundle;

/** A RemoteCallback that overrides only what it needs. */
public class SDKRemoteCallback implements RemoteCallback {

    /**
     * Does nothing by default; override this to hear the result.
     */
    @Override
    public void onCallback(boolean success, int code, Bundle extra) {
    }
}
