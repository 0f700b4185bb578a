package com.galnotra.sdk;

import android.app.Application;

/** What a plug-in may ask of the SDK. */
public abstract class AbstractLilithSDK {

    /**
     * The Application a plug-in may take its Context from.
     */
    public abstract Application getApplication();
}
