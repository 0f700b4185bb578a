package com.galnotra.sdk;

import com.galnotra.sdk.abroad.AbroadCommandExecutor;

import org.json.JSONObject;

/** Hands the result of a share command to the game's callback, on the main thread. */
public class ShareResultRunnable implements Runnable {
    private final AbroadCommandExecutor.ShareCallback shareCallback;
    private final JSONObject result;

    public ShareResultRunnable(AbroadCommandExecutor.ShareCallback shareCallback, JSONObject result) {
        this.shareCallback = shareCallback;
        this.result = result;
    }

    @Override
    public void run() {
        // With no game callback the result is dropped.
        if (shareCallback.mCallback != null) {
            // The result goes out as JSON text, together with the command and args it answers.
            shareCallback.mCallback.onResult(shareCallback.mCommand, shareCallback.mArgs, result.toString());
        }
    }
}
