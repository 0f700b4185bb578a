package com.galnotra.sdk;

/** A service of the SDK that its callers reach by method name. */
public class ServiceInvoker {
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** answers the method called with its params; a service answers null for a method it does not know */
    public Object invoke(String method, Object... params) {
        return null;
    }
}
