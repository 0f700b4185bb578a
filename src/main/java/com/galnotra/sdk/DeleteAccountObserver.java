package com.galnotra.sdk;

/** Hears the AccountDeleter. */
public class DeleteAccountObserver extends AccountStateObserver {

    public DeleteAccountObserver() {
        // Hears only MASK_DELETE_ACCOUNT reports, from AccountDeleter.
        super(MASK_DELETE_ACCOUNT);
    }
}
