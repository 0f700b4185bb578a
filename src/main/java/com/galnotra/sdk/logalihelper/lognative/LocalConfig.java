/*
 * Loads the native library "local_config" when the class is first used and declares private native
 * getters, each returning a string.
 */
package com.galnotra.sdk.logalihelper.lognative;

public class LocalConfig {
    static {
        // Runs once when the class is initialized; if the library cannot be loaded, the class
        // cannot be used.
        System.loadLibrary("local_config");
    }
    private static native String get_local_common_endpoint();
    private static native String get_local_global_endpoint();
    private static native String get_local_ak();
    private static native String get_local_sk();
    private static native String get_local_sdk_log_store_name();
    private static native String get_local_sdk_err_log_store_name();
    private static native String get_local_project_name();
}
