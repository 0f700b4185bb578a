/*
 * Stand-in for the third-party sign-in SDKs (Facebook, Google, Twitter, Line, TikTok, Steam, QQ,
 * WeChat, Weibo), which this build does not carry. Signing in always succeeds at once: the player
 * is the one vendor account of this device (an id kept on the device) with a fresh token. On a
 * login screen its button is a plain login button labelled with the vendor's name.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galnotra.sdk.abroad.widget.CommonLoginButton;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;
import java.util.UUID;

public class ThirdPartyLoginStrategy extends BaseLoginStrategy {

    public ThirdPartyLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        super(activity, type, listener);
    }

    @Override
    public View createLoginView(int key) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        CommonLoginButton button = new CommonLoginButton(activity);
        button.setText(getType().name().replace("TYPE_", "").replace("_LOGIN", ""));
        return button;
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
