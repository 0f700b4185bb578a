/*
 * Single-method callback that hands back one o1 value.
 */
package com.galnotra.sdk.common.callback;

import com.galnotra.sdk.o1;

public interface AutoLoginDialogCallback {
    void onResult(o1 login);
}
