/*
 * Routes the AccountActivator's MASK_ACTIVATE reports to onSuccess and onFail.
 */
package com.galnotra.sdk;

/** Hears the AccountActivator. */
public class ActivateObserver extends AccountStateObserver {

    public ActivateObserver() {
        super(MASK_ACTIVATE);
    }
}
