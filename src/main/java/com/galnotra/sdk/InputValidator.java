package com.galnotra.sdk;

import android.text.TextUtils;

/** Checks what the player types before it is sent. */
public final class InputValidator {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    private InputValidator() {
    }

    /** a mainland mobile number: 11 digits starting with 1 */
    public static boolean isValidPhone(String phone) {
        // matches() takes the whole string, so no extra character can come before or after.
        return !TextUtils.isEmpty(phone) && phone.matches("1[0-9]{10}");
    }

    /** an SMS code: 4 to 6 digits */
    public static boolean isValidAuthCode(String code) {
        return !TextUtils.isEmpty(code) && code.matches("[0-9]{4,6}");
    }

    /** a Chinese name: 2 to 15 Chinese characters, with "·" between names */
    public static boolean isValidName(String name) {
        // The length also counts each "·", so the limit of 15 covers the characters and the
        // separators together.
        return !TextUtils.isEmpty(name) && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.length() >= 2 && name.length() <= 15;
    }

    /** an 18-character resident ID number whose last character is its check code */
    public static boolean isValidIdNumber(String idNumber) {
        // The pattern fixes 18 characters, with digits in the first 17, so each charAt(i) - '0' is
        // 0 to 9.
        if (TextUtils.isEmpty(idNumber) || !idNumber.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The weights add up to 100, so the sum is at most 900. The remainder indexes
        // ID_CHECK_CODES: 0 gives '1', 2 gives 'X'. A lowercase x is accepted.
        return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }
}
