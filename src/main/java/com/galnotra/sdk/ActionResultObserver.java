package com.galnotra.sdk;

import java.util.Map;

/** Hears one handler whose reports are {Integer action, Boolean success, Integer code, Map params}. */
public class ActionResultObserver extends SDKObserver {
    private final int observedMask;

    protected ActionResultObserver(int observedMask) {
        this.observedMask = observedMask;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (mask != observedMask) {
            return;
        }
        if ((Boolean) arg[1]) {
            onSuccess((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3]);
        } else {
            onFail((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3]);
        }
    }

    public void onSuccess(int action, int code, Map<String, String> params) {
    }

    public void onFail(int action, int code, Map<String, String> params) {
    }
}
