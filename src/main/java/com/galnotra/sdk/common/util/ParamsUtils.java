/*
 * Checks the form of player input before it is sent: passwords, email addresses and strings of
 * digits.
 */
package com.galnotra.sdk.common.util;

import android.text.TextUtils;

public final class ParamsUtils {
    private ParamsUtils() {
    }

    /** 6 to 20 letters, digits or symbols, no spaces */
    public static boolean isValidPassword(String password) {
        return !TextUtils.isEmpty(password) && password.matches("[\\x21-\\x7e]{6,20}");
    }

    /**
     * Empty or null input fails before the platform's email pattern, which must match the whole
     * string.
     */
    public static boolean isValidEmailNum(String email) {
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNumeric(String value) {
        return !TextUtils.isEmpty(value) && value.matches("[0-9]+");
    }
}
