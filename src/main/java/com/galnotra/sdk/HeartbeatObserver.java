/*
 * Unpacks a heartbeat notification's argument array into typed values for onRequestCallback, which
 * subclasses override; other masks reach only the superclass.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Hears the HeartbeatHandler: {Boolean success, Integer code, Map request, JSONObject response}. */
public class HeartbeatObserver extends SDKObserver {

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask == MASK_HEARTBEAT) {
            // The casts follow HeartbeatHandler's argument order; any other order throws
            // ClassCastException here.
            onRequestCallback((Boolean) arg[0], (Integer) arg[1], (Map<String, String>) arg[2], (JSONObject) arg[3]);
        }
    }

    public void onRequestCallback(boolean success, int code, Map<String, String> params, JSONObject data) {
    }
}
