package com.galnotra.sdk.common.constant;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

public final class Constants {

    public static final class BroadcastConstants {
        /** the action of the broadcasts that tell the game what a screen of the SDK did (extra "type") */
        public static String getRequiredAction(Context context) {
            // Prefixed with the package name, so each game that embeds the SDK gets its own
            // action.
            return context.getPackageName() + ".galnotra.sdk.action.REQUIRED";
        }
    }

    public static final class HttpsConstants {
        /** the port of the account server's HTTPS requests */
        public static int getPort() {
            return 443;
        }

        /** the folder of the diagnosis configs (<name>.json) and of the result upload on the diagnosis host */
        public static String getNetWorkDiagnosePath() {
            return "/network_diagnose";
        }

        /** the login type of a request, read from its "type" and "auth_type" */
        public static LoginType parseLoginTypeFromAttrs(Map<String, String> attrs) {
            // A missing or non-numeric field becomes -1, meaning "not sent": {type=0} alone gives
            // TYPE_QUICK_LOGIN.
            return LoginType.parseValue(parseInt(attrs.get("type")), parseInt(attrs.get("auth_type")));
        }

        /**
         * Null, empty or unparsable text gives -1. Spaces are trimmed first, so " 3 " gives 3.
         */
        private static int parseInt(String value) {
            if (TextUtils.isEmpty(value)) {
                return -1;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }
}
