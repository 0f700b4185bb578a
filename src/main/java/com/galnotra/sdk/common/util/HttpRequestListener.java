/*
 * Hears how an HTTP request ended, with its response code and extras.
 */
package com.galnotra.sdk.common.util;

import android.os.Bundle;

public interface HttpRequestListener {
    void onSuccess(int responseCode, String response, Bundle extra);

    void onFail(int responseCode, Exception e, Bundle extra);
}
