package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own store on the device: JSON records by key. */
public class DbHelper {
    private static final String DB_NAME = "lilith_sdk_db";
    private final SharedPreferences db;

    public DbHelper(Context context) {
        db = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // null when the key was never stored.
        return db.getString(key, null);
    }

    public void put(String key, String json) {
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        db.edit().putString(key, json).apply();
    }
}
