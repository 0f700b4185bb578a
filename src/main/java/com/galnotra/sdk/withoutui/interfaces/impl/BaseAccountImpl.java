/*
 * Holds the activity and callback an account operation reports to; the activity sits behind a
 * SoftReference, so getActivity returns null before setActivity or after the activity is
 * reclaimed.
 */
package com.galnotra.sdk.withoutui.interfaces.impl;

import android.app.Activity;

import com.galnotra.sdk.withoutui.interfaces.callback.ICallback;

import java.lang.ref.SoftReference;

public class BaseAccountImpl<T extends ICallback> {

    public SoftReference<Activity> mActivityReference;
    public T mCallback;

    public Activity getActivity() {
        return null == mActivityReference ? null : mActivityReference.get();
    }

    public T getCallback() {
        return mCallback;
    }

    public void setActivity(Activity activity) {
        mActivityReference = new SoftReference<>(activity);
    }

    public void setCallback(T callback) {
        mCallback = callback;
    }
}
