/*
 * Stand-in for the third-party sign-in SDKs (Facebook, Google, Twitter, Line, TikTok, Steam, QQ,
 * WeChat, Weibo), which this build does not carry. Signing in always succeeds at once: the player
 * is the one vendor account of this device (an id kept on the device) with a fresh token. On a
 * login screen its button is a plain login button labelled with the vendor's name: Facebook's blue,
 * the others white.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.galnotra.sdk.R;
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
        if (getType() == LoginType.TYPE_FACEBOOK_LOGIN) {
            button.setBackgroundResource(R.drawable.lilith_sdk_sp_uiless_bg_fb_selector);
        } else {
            button.setBackgroundResource(R.drawable.lilith_sdk_sp_uiless_bg_google_selector);
            button.setTextColor(R.color.lilith_sdk_font_content_black);
        }
        button.setText(getLoginName());
        return button;
    }

    /** the vendor's name, from the login type: FACEBOOK, GOOGLE... */
    @Override
    public String getLoginName() {
        return getType().name().replace("TYPE_", "").replace("_LOGIN", "");
    }

    @Override
    public void login(Map<String, String> params) {
        params.put("player_id", signIn(getType()));
        params.put("pass", UUID.randomUUID().toString());
        handleLoginResult(params);
    }

    private static SharedPreferences accounts() {
        return SDKRuntime.getInstance().getApplicationContext().getSharedPreferences("third_party_sign_in", Context.MODE_PRIVATE);
    }

    /** the vendor account of this device, signed in; the first sign-in makes it */
    static String signIn(LoginType type) {
        String vendorId = accounts().getString(type.name(), null);
        if (vendorId == null) {
            // This id lasts only as long as the app's preferences. Clearing the app's data makes a
            // new account, while a vendor's own user id stays.
            vendorId = type.name().toLowerCase() + "_" + UUID.randomUUID();
            accounts().edit().putString(type.name(), vendorId).apply();
        }
        return vendorId;
    }

    static boolean isSignedIn(LoginType type) {
        return accounts().contains(type.name());
    }

    static void signOut(LoginType type) {
        accounts().edit().remove(type.name()).apply();
    }
}
