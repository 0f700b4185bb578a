package com.galnotra.sdk.common.util;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the SDK's settings: a value the game passed to LilithSDK.init wins, else the resource of
 * that name in res/values (a string, bool or integer as the default value's type says).
 */
public final class AppUtils {
    /**
     * What the game passed in; it wins over a resource of the same name.
     */
    private static final Map<String, String> sSettings = new HashMap<>();

    private AppUtils() {
    }

    /**
     * Replaces every earlier setting; null clears them all.
     */
    public static void setConfigValues(Map<String, String> settings) {
        sSettings.clear();
        if (settings != null) {
            sSettings.putAll(settings);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(Context context, String name, T defaultValue) {
        String setting = sSettings.get(name);
        if (setting != null) {
            // Settings are strings, converted by the default's type. Boolean.valueOf gives false
            // for anything but "true" in any case. Integer.valueOf throws NumberFormatException on
            // non-numeric text.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(setting);
            }
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(setting);
            }
            return (T) setting;
        }
        // Without a context only the default is left.
        if (context == null) {
            return defaultValue;
        }
        Resources res = context.getResources();
        // A null default counts as a string and looks up a string resource.
        String type = defaultValue instanceof Boolean ? "bool" : defaultValue instanceof Integer ? "integer" : "string";
        int id = res.getIdentifier(name, type, context.getPackageName());
        // 0 means the game's package has no resource of that name and type.
        if (id == 0) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(res.getBoolean(id));
        }
        if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(res.getInteger(id));
        }
        return (T) res.getString(id);
    }

    /** the setting as the given type; a null default reads a string */
    public static <T> T getConfigValue(Context context, String name, Class<T> type, T defaultValue) {
        // type.cast throws ClassCastException when the value found is not of that type.
        return type.cast(getConfigValue(context, name, defaultValue));
    }
}
