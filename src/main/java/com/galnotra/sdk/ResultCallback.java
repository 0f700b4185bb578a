package com.galnotra.sdk;

import android.os.Bundle;
import android.os.RemoteException;

/** The game's callback of a call through SDKRemoteService's binder. */
public interface ResultCallback {
    /**
     * notifyResult catches this RemoteException and only logs it.
     */
    void onResult(boolean success, int code, Bundle extra) throws RemoteException;
}
