package com.galnotra.sdk.abroad.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.ToastBuilder;

/**
 * The rules of the overseas screens' inputs. Each check tells the player what is wrong when it is
 * given a context, and is silent with null.
 */
public final class WidgetUtils {
    private static final int PLAYER_ID_MIN = 6;
    private static final int PLAYER_ID_MAX = 32;
    private static final int PASSWORD_MIN = 6;
    private static final int PASSWORD_MAX = 16;

    private WidgetUtils() {
    }

    /** an account: 6 to 32 characters, no spaces */
    public static boolean checkPlayerIdValid(Context context, CharSequence playerId) {
        // Null fails, and so do 5 or 33 characters; length counts chars, so "abc def" fails only
        // because of its space.
        boolean valid = playerId != null && playerId.length() >= PLAYER_ID_MIN && playerId.length() <= PLAYER_ID_MAX
                && !playerId.toString().contains(" ");
        // tell always answers false, so an invalid value gives false with or without a toast.
        return valid || tell(context, R.string.lilith_sdk_abroad_err_player_id_invalid);
    }

    /** a password: 6 to 16 characters */
    public static boolean checkPasswordValid(Context context, CharSequence password) {
        // Both bounds are inclusive: 6 and 16 pass, 5 and 17 fail. Spaces are allowed here.
        boolean valid = password != null && password.length() >= PASSWORD_MIN && password.length() <= PASSWORD_MAX;
        return valid || tell(context, R.string.lilith_sdk_abroad_err_password_invalid);
    }

    /** a verification code: digits only */
    public static boolean checkVerifyCodeValid(Context context, CharSequence code) {
        // Null or empty fails, and there is no length check, so any run of digits passes.
        boolean valid = !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code);
        return valid || tell(context, R.string.lilith_sdk_abroad_err_verify_code_invalid);
    }

    /** the terms must be agreed to before a login */
    public static boolean checkProtocolValid(Context context, boolean checked) {
        return checked || tell(context, R.string.lilith_sdk_abroad_err_protocol_unchecked);
    }

    private static boolean tell(Context context, int messageId) {
        // A null context still fails the check, only without a message.
        if (context != null) {
            ToastBuilder.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
