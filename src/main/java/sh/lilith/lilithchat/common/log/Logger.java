/*
 * Writes the SDK's messages under the tag "LilithChat"; debug and info format their arguments with
 * String.format, and info logs at the debug level, just as debug does.
 */
package sh.lilith.lilithchat.common.log;

import com.galnotra.sdk.common.util.LLog;

/** The chat SDK's log, on the SDK's LLog. */
public class Logger {
    private static final String TAG = "LilithChat";

    public static void log(String msg) {
        LLog.d(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        LLog.d(TAG, String.format(format, args));
    }

    public static void info(String format, Object... args) {
        LLog.d(TAG, String.format(format, args));
    }

    public static void error(String msg) {
        LLog.e(TAG, msg);
    }
}
