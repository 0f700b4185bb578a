package com.galnotra.sdk;

import android.content.Context;

/** A customer-service plug-in: LilithSDK gives it the SDK and starts it with the application. */
public abstract class CustomerServiceProxy implements CustomerServiceInterface {
    /**
     * Null until LilithSDK sets it.
     */
    protected AbstractLilithSDK sdkInstance;

    protected abstract void init(Context context);

    protected abstract void release();
}
