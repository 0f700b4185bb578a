package com.galnotra.sdk;

/** Hears the NetworkInfoReceiver: {Integer 101, NetworkInfo before, NetworkInfo now}. */
public interface NetworkCallback {
    /**
     * Index 1 holds the state before the change, index 2 the state now.
     */
    void onNetworkChanged(Object[] event);
}
