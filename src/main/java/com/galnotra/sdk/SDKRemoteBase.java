package com.galnotra.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.common.util.LLog;

/**
 * What SDKRemoteService hands a game that binds it: the SDK's calls for a game's own login and
 * store screens. Each answers the game's ResultCallback; a build that has no such call answers
 * failure (-1).
 */
public abstract class SDKRemoteBase extends Binder {
    /**
     * Every unsupported call answers with this code and success false.
     */
    public static final int ERR_NOT_SUPPORTED = -1;
    protected final Context context;

    public SDKRemoteBase(Context context) {
        this.context = context;
    }

    /** hears the Intent the game bound the service with */
    public abstract void handleIntent(Intent intent);

    /** the game has unbound the service */
    public void unbind(Intent intent) {
    }

    public void loginWithType(Bundle loginInfo, ResultCallback callback) throws RemoteException {
        // Answering failure means the game is never left waiting on a callback that never comes.
        notifyResult(callback, false, ERR_NOT_SUPPORTED, "not supported", null);
    }

    public void queryItems(String skuType, String[] productIds, ResultCallback callback) {
        notifyResult(callback, false, ERR_NOT_SUPPORTED, "not supported", null);
    }

    /**
     * This call takes no callback, so the default does nothing at all.
     */
    public void consumePurchased(String[] ids, String[] signatures) {
    }

    public boolean hasFacebookPermission(String permission) {
        return false;
    }

    public void queryFriendRequests(String requestId, int page, ResultCallback callback) {
        notifyResult(callback, false, ERR_NOT_SUPPORTED, "not supported", null);
    }

    public void queryFriends(ResultCallback callback) {
        notifyResult(callback, false, ERR_NOT_SUPPORTED, "not supported", null);
    }

    public boolean isConnected() {
        return false;
    }

    public void signOut(ResultCallback callback) throws RemoteException {
        notifyResult(callback, false, ERR_NOT_SUPPORTED, "not supported", null);
    }

    /** answers the game; the message goes in the extra as "msg" */
    public void notifyResult(ResultCallback callback, boolean success, int code, String msg, Bundle extra) {
        // A null callback gets no answer and raises no error.
        if (callback == null) {
            return;
        }
        // The game's own extra is filled in place, so any "msg" key it held is overwritten.
        Bundle result = extra == null ? new Bundle() : extra;
        result.putString("msg", msg);
        try {
            callback.onResult(success, code, result);
        } catch (RemoteException e) {
            LLog.w("SDKRemoteBase", "notifyResult:", e);
        }
    }
}
