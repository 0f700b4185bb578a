package com.galnotra.sdk;

import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;

/** The third-party logins the UI-less screens offer: those of Facebook, Google, Line, Twitter and TikTok this game enables. */
public final class LoginTypeList {
    /**
     * The entries are listed in this order.
     */
    private static final LoginType[] TYPES = {LoginType.TYPE_FACEBOOK_LOGIN, LoginType.TYPE_GOOGLE_LOGIN,
            LoginType.TYPE_LINE_LOGIN, LoginType.TYPE_TWITTER_LOGIN, LoginType.TYPE_TIKTOK_LOGIN};

    private LoginTypeList() {
    }

    public static ArrayList<LoginEntry> getLoginTypes() {
        ArrayList<LoginEntry> entries = new ArrayList<>();
        for (LoginType type : TYPES) {
            if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(type)) {
                // createStrategy is not null here, since isLoginTypeEnabled already required a
                // strategy.
                entries.add(new LoginEntry(type, LoginStrategyFactory.getInstance().createStrategy(null, type, null).getLoginName()));
            }
        }
        return entries;
    }
}
