package com.galnotra.sdk;

import android.os.Bundle;

/** Hears the answer of a vendor service (sign-in, billing, sharing). */
public interface RemoteCallback {
    void onCallback(boolean success, int code, Bundle extra);
}
