package com.galnotra.sdk.common.constant;

/**
 * A way to log in. Each one is sent to the account server as its "type" and "auth_type";
 * -1 means the field is not sent.
 */
public enum LoginType {
    TYPE_NONE(-1, -1),
    TYPE_QUICK_LOGIN(0, -1),
    /**
     * Email and Lilith logins share type 1. Only auth_type tells them apart: 0 for email, not sent
     * for Lilith.
     */
    TYPE_EMAIL_LOGIN(1, 0),
    TYPE_LILITH_LOGIN(1, -1),
    TYPE_FACEBOOK_LOGIN(2, -1),
    TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN(3, -1),
    TYPE_AUTO_LOGIN(4, -1),
    TYPE_QQ_LOGIN(5, -1),
    TYPE_WECHAT_LOGIN(6, -1),
    TYPE_WEIBO_LOGIN(7, -1),
    TYPE_MOBILE_LOGIN(8, -1),
    TYPE_GOOGLE_LOGIN(9, -1),
    TYPE_LINE_LOGIN(10, -1),
    TYPE_TWITTER_LOGIN(11, -1),
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(12, -1),
    TYPE_TIKTOK_LOGIN(15, -1),
    TYPE_STEAM_LOGIN(16, -1);

    private final int loginType;
    private final int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getAuthType() {
        return authType;
    }

    /** the login type sent as (type, auth_type); TYPE_NONE when no type matches */
    public static LoginType parseValue(int loginType, int authType) {
        // Every (type, auth_type) pair is distinct, so at most one constant matches. Unlisted
        // values such as 13 or 14 give TYPE_NONE.
        for (LoginType type : values()) {
            if (type.loginType == loginType && type.authType == authType) {
                return type;
            }
        }
        return TYPE_NONE;
    }
}
