/*
 * Wraps the private shared preferences file "dk__support" of the SDK's current application
 * context. Each call looks the file up again, so a changed context is picked up. Writes use apply,
 * which saves in the background. Missing keys read as false, 0 or null.
 */
package support.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import support.core.config.SupportConfig;

/** What the support library keeps on the device. */
public class Preferences {
    private static final Preferences INSTANCE = new Preferences();

    public static Preferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return SupportConfig.getInstance().getContext().getSharedPreferences("dk__support", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return prefs().getString(key, null);
    }
}
