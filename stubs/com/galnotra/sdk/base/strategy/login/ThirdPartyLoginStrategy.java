/*
 * Stand-in for the third-party sign-in SDKs (Facebook, Google, Twitter, Line, TikTok, Steam, QQ,
 * WeChat, Weibo), which this build does not carry. Signing in always succeeds at once: the player
 * is the one vendor account of this device (an id kept on the device) with a fresh token.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;
import java.util.UUID;

public class ThirdPartyLoginStrategy extends BaseLoginStrategy {

    public ThirdPartyLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        super(activity, type, listener);
    }

    @Override
    public void login(Map<String, String> params) {
        SharedPreferences accounts = SDKRuntime.getInstance().getApplicationContext()
                .getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE);
        String vendorId = accounts.getString(getType().name(), null);
        if (vendorId == null) {
            vendorId = getType().name().toLowerCase() + "_" + UUID.randomUUID();
            accounts.edit().putString(getType().name(), vendorId).apply();
        }
        params.put("player_id", vendorId);
        params.put("pass", UUID.randomUUID().toString());
        handleLoginResult(params);
    }
}
