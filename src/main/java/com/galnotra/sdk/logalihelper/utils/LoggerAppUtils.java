package com.galnotra.sdk.logalihelper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/** Time, JSON and the install records of the Aliyun log pipeline. */
public final class LoggerAppUtils {
    private LoggerAppUtils() {
    }

    /** now, in UTC, as yyyy-MM-dd HH:mm:ss */
    public static String getUTCTimeStr() {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String hashMapToJson(HashMap<String, String> map) {
        // null gives an empty string, not "{}".
        return map == null ? "" : new JSONObject(map).toString();
    }

    /** whether this version of the game has not reported its install yet */
    public static boolean isReportNeeded(Context context) {
        // -1 marks no record, so the first run and any changed version code both need a report.
        return installRecord(context).getInt("version_code", -1) != DeviceInfo.getVersionCode(context);
    }

    public static void writeInstallRecord(Context context) {
        // apply() writes in the background, but a read right after already sees the new value.
        installRecord(context).edit().putInt("version_code", DeviceInfo.getVersionCode(context)).apply();
    }

    /** true once per android id: the id is kept as reported */
    public static boolean hasReportExtraId(Context context) {
        SharedPreferences sp = installRecord(context);
        String androidId = DeviceInfo.getAndroidId(context);
        // An empty or null id never matches, so it counts as new on every call.
        if (!TextUtils.isEmpty(androidId) && androidId.equals(sp.getString("android_id", null))) {
            return false;
        }
        // The id is stored before returning true, so a second call with the same id returns false.
        sp.edit().putString("android_id", androidId).apply();
        return true;
    }

    /** the minutes until a token's expiration (UTC, yyyy-MM-dd'T'HH:mm:ss'Z'), at least 1 */
    public static long minutesUntil(String expiration) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Floored to whole minutes, at least 1. With 150 seconds left this gives 2; a past
            // time gives 1.
            return Math.max(1, (format.parse(expiration).getTime() - System.currentTimeMillis()) / 60000);
        } catch (ParseException | NullPointerException e) {
            // An unparsable or null expiration counts as 1 minute.
            return 1;
        }
    }

    private static SharedPreferences installRecord(Context context) {
        // One private preferences file per package.
        return context.getSharedPreferences(context.getPackageName() + ".lilith.aliloger.install", Context.MODE_PRIVATE);
    }
}
