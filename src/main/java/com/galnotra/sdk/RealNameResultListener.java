/*
 * Passes MASK_REAL_NAME, the mask the submitter reports under, to its parent.
 */
package com.galnotra.sdk;

/** Hears the RealNameSubmitter. */
public class RealNameResultListener extends ActionResultObserver {

    public RealNameResultListener() {
        super(MASK_REAL_NAME);
    }
}
