/*
 * Hears several masks whose reports start {action, success, code, params}, and routes each to
 * onSuccess or onFail with the action so one observer can tell the requests apart.
 */
package com.galnotra.sdk;

import java.util.Map;

/** Hears the handlers whose reports are {Integer action, Boolean success, Integer code, Map params, ...}. */
public class ActionResultObserver extends SDKObserver {
    /**
     * The masks given at construction; an empty list means nothing is handled.
     */
    private final int[] observedMasks;

    protected ActionResultObserver(int... observedMasks) {
        this.observedMasks = observedMasks;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onUpdate(int mask, Object[] arg) {
        super.onUpdate(mask, arg);
        if (!observes(mask)) {
            return;
        }
        // arg[1] is success; arg[0] is the handler's action number, such as
        // DomesticIdentifyRequest.ACTION_IDENTIFY.
        if ((Boolean) arg[1]) {
            onSuccess((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3]);
        } else {
            onFail((Integer) arg[0], (Integer) arg[2], (Map<String, String>) arg[3]);
        }
    }

    /**
     * Linear scan; duplicate masks are harmless.
     */
    private boolean observes(int mask) {
        for (int observed : observedMasks) {
            if (observed == mask) {
                return true;
            }
        }
        return false;
    }

    public void onSuccess(int action, int code, Map<String, String> params) {
    }

    public void onFail(int action, int code, Map<String, String> params) {
    }
}
