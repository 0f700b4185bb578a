package com.galnotra.sdk;

import android.app.Activity;

/** The Facebook calls of the SDK that its commands use. */
public interface LilithSDKInterface {

    /**
     * Every call here that can end reports through its SDKRemoteCallback, except
     * facebookLikeWithBrowser, which takes none.
     */
    void facebookSharePhoto(Activity activity, SDKRemoteCallback callback);

    void facebookSharePhoto(Activity activity, String imagePath, SDKRemoteCallback callback);

    void facebookShareLink(Activity activity, String url, String previewUrl, String title, String desc, SDKRemoteCallback callback);

    void facebookLikeWithBrowser(Activity activity, String url);
}
