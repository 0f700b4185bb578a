/*
 * Routes photo-share, link-share and page-like requests to an SDK interface that is held only
 * weakly, and reports share outcomes back as JSON. Each request method reads its inputs from a
 * JSONObject and returns without doing anything if the SDK has been garbage-collected, the
 * activity is null, or a required key is missing. Share requests attach a ShareCallback carrying
 * the original command, args and caller callback. The ShareCallback turns the result into JSON and
 * posts a ShareResultRunnable to the main looper.
 */
package com.galnotra.sdk.abroad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.LilithSDKInterface;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.ShareResultRunnable;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class AbroadCommandExecutor {

    /**
     * Weak so this executor does not keep the SDK alive; once it is collected, getSdk returns null
     * and every request becomes a no-op.
     */
    private WeakReference<LilithSDKInterface> sdkRef;

    /*package*/
    AbroadCommandExecutor(LilithSDKInterface sdk) {
        sdkRef = new WeakReference<LilithSDKInterface>(sdk);
    }

    /*package*/
    static String defaultString() {
        // Used as the optString fallback, so an optional key that is absent yields null rather
        // than an empty string.
        return null;
    }

    private void sharePhoto(Activity activity, String command, String args, LilithSDK.CommandExecuteCallback callback) {
        LilithSDKInterface sdk = getSdk();
        if (sdk == null || activity == null) {
            return;
        }
        sdk.facebookSharePhoto(activity, new ShareCallback(command, args, callback));
    }

    private void shareLink(
            Activity activity, String command, String args, JSONObject jsonObject, LilithSDK.CommandExecuteCallback callback
    ) {
        LilithSDKInterface sdk = getSdk();
        // Only "url" is required; the preview, title and description may be absent.
        if (jsonObject == null || sdk == null || activity == null || !jsonObject.has("url")) {
            return;
        }

        // For example, {"url":"u","title":"t"} gives url "u", title "t", and null for preview_url
        // and desc.
        String url = jsonObject.optString("url", defaultString());
        String preview_url = jsonObject.optString("preview_url", defaultString());
        String title = jsonObject.optString("title", defaultString());
        String desc = jsonObject.optString("desc", defaultString());

        sdk.facebookShareLink(activity, url, preview_url, title, desc, new ShareCallback(command, args, callback));
    }

    private void likePage(Activity activity, JSONObject jsonObject) {
        LilithSDKInterface sdk = getSdk();
        if (jsonObject == null || sdk == null || activity == null || !jsonObject.has("url")) {
            return;
        }

        String url = jsonObject.optString("url", defaultString());
        sdk.facebookLikeWithBrowser(activity, url);
    }

    private LilithSDKInterface getSdk() {
        return sdkRef == null ? null : sdkRef.get();
    }

    private void sharePhotoByPath(Activity activity, String command, String args, JSONObject jsonObject, LilithSDK.CommandExecuteCallback callback) {
        LilithSDKInterface sdk = getSdk();
        // "image_path" is the only key read here.
        if (jsonObject == null || sdk == null || activity == null || !jsonObject.has("image_path")) {
            return;
        }

        String imagePath = jsonObject.optString("image_path", defaultString());
        sdk.facebookSharePhoto(activity, imagePath, new ShareCallback(command, args, callback));
    }

    /**
     * Keeps the command, args and caller callback so they travel with the result when this object
     * is handed to the posted runnable.
     */
    public static class ShareCallback extends SDKRemoteCallback {
        public String mCommand;
        public String mArgs;
        public LilithSDK.CommandExecuteCallback mCallback;

        ShareCallback(String command, String args, LilithSDK.CommandExecuteCallback callback) {
            mCommand = command;
            mArgs = args;
            mCallback = callback;
        }

        @Override
        public void onCallback(boolean success, int errorCode, Bundle extra) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Success is stored as the string "true" or "false", not a JSON boolean. For
                // example, a failure with code 3 and error_msg "x" gives
                // {"success":"false","error_code":3,"error_msg":"x"}.
                jsonObject.put("success", success ? "true" : "false");
                if (!success) {
                    jsonObject.put("error_code", errorCode);
                    if (extra != null && extra.containsKey("error_msg")) {
                        jsonObject.put("error_msg", extra.getString("error_msg"));
                    }
                }
            } catch (JSONException e) {
                // If a put fails, the partly built object is still posted below.
                e.printStackTrace();
            }
            // Whatever thread delivers onCallback, the result runnable runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new ShareResultRunnable(this, jsonObject));
        }
    }
}
