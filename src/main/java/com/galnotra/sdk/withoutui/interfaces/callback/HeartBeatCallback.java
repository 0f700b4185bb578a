/*
 * Receives the result of a heartbeat check as a HeartBeatType value.
 */
package com.galnotra.sdk.withoutui.interfaces.callback;

import com.galnotra.sdk.withoutui.interfaces.constants.HeartBeatType;

public interface HeartBeatCallback extends ICallback {
    void onResult(HeartBeatType type);
}
