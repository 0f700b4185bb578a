package com.galnotra.sdk;

/**
 * A numbered service of the runtime (SDKRuntime.getService): it is created when the SDK starts,
 * then called by name through invoke.
 */
public class ServiceInvoker {

    /**
     * SDKRuntime.init calls this once every service is in place.
     */
    public void onCreate() {
    }

    public void onDestroy() {
    }

    /** answers null for a method the service does not know */
    public Object invoke(String method, Object... params) {
        // A method that returns null looks the same as an unknown one.
        return null;
    }
}
