package com.galnotra.sdk.common.util;

import android.util.Log;

import com.galnotra.sdk.logger.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's log: debug lines go to logcat, errors and traces are reported as "re" lines,
 * crashes are kept by the LogManager.
 */
public final class LLog {
    /**
     * Every tag gets this prefix, so all SDK lines can be filtered together in logcat.
     */
    private static final String PREFIX = "LilithSDK-";

    private LLog() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(PREFIX + tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(PREFIX + tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(PREFIX + tag, String.valueOf(msg), tr);
    }

    /** reports an error line */
    public static void re(String tag, String msg) {
        // Written at error level with a [report] mark.
        Log.e(PREFIX + tag, "[report] " + msg);
    }

    public static void re(String tag, String msg, Throwable tr) {
        Log.e(PREFIX + tag, "[report] " + msg, tr);
    }

    public static void re(String tag, String msg, JSONObject data) {
        // The data is appended as its JSON text; null data appends "null".
        re(tag, msg + " " + data);
    }

    public static void reportErrorLog(String tag, String msg) {
        re(tag, msg);
    }

    public static void reportTraceLog(String tag, String msg) {
        // Trace lines go at info level and debug-trace lines at debug level, both marked [trace].
        Log.i(PREFIX + tag, "[trace] " + msg);
    }

    public static void reportTraceDebugLog(String tag, String msg) {
        Log.d(PREFIX + tag, "[trace] " + msg);
    }

    /** keeps an uncaught exception in the log database, posted with the logs */
    public static void crash(long threadId, String threadName, Throwable tr) {
        JSONObject crash = new JSONObject();
        try {
            // If building the JSON fails, the fields already added are still stored.
            crash.put("thread_id", threadId).put("thread_name", threadName).put("crash", Log.getStackTraceString(tr));
        } catch (JSONException e) {
            w("LLog", "crash:", e);
        }
        // Stamped with the current wall-clock time in milliseconds.
        LogManager.getInstance().insertCrash(System.currentTimeMillis(), crash.toString());
    }

    /** traces a step of a page (an event and what goes with it) */
    public static void tr(String event, String page, String info) {
        // The page becomes the tag, so each page's traces share one tag.
        reportTraceLog(page, event + " " + info);
    }

    /** the lines are written as they come, so nothing is left to write */
    public static void postWriteTask() {
    }
}
