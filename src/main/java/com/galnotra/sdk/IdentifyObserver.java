/*
 * Gives ActionResultObserver the identify mask and adds nothing else.
 */
package com.galnotra.sdk;

/** Hears the DomesticIdentifyRequest. */
public class IdentifyObserver extends ActionResultObserver {

    public IdentifyObserver() {
        super(MASK_IDENTIFY);
    }
}
