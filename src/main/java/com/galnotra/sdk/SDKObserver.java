package com.galnotra.sdk;

/**
 * Receives what the SDK's handlers report. A handler calls SDKRuntime.notifyObservers(mask, args);
 * each observer picks the masks it knows in onUpdate.
 */
public abstract class SDKObserver {
    /**
     * Each mask is a kind of report, and args have a different shape for each mask, so check the
     * mask before reading them.
     */
    public static final int MASK_LOGIN = 1;
    public static final int MASK_RESET_LOGIN = 2;
    public static final int MASK_VERIFY_CODE = 3;
    public static final int MASK_SMS_CODE = 4;
    public static final int MASK_BIND = 5;
    /** a switch of account ended: {Long uid, String token, LoginType}, or {Boolean false, LoginType, Integer code} */
    public static final int MASK_SWITCH_ACCOUNT = 6;
    public static final int MASK_CHECK = 7;
    public static final int MASK_RESET_PASS = 8;
    public static final int MASK_IDENTIFY = 9;
    public static final int MASK_REAL_NAME = 10;
    public static final int MASK_ACTIVATE = 11;
    public static final int MASK_DELETE_ACCOUNT = 12;
    public static final int MASK_HEARTBEAT = 13;
    public static final int MASK_REGISTER = 14;
    public static final int MASK_UNBIND = 15;
    /** from the NetworkInfoReceiver: {NetworkInfo before, NetworkInfo now} */
    public static final int MASK_NETWORK_CHANGED = 101;

    /**
     * Does nothing by default, so a subclass only handles the masks it knows.
     */
    protected void onUpdate(int mask, Object[] arg) {
    }

    /** called by the runtime with a handler's report */
    public final void update(int mask, Object[] arg) {
        // Final, so every report goes through onUpdate, and subclasses override that instead.
        onUpdate(mask, arg);
    }
}
