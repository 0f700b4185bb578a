/*
 * A login strategy that offers no login button of its own. Before the inherited result handling
 * runs, it copies the result's "player_id" into loginData as "user_name".
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

public class AbroadLilithLoginStrategy extends LilithLoginStrategy {

    public AbroadLilithLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.LoginStrategyListener listener) {
        super(activity, loginType, listener);

    }

    @Override
    public View createLoginView(int key) {
        // AbroadLilithLoginStrategy needn't provide login button view.
        return null;
    }

    @Override
    public void handleLoginResult(Map<String, String> loginResult) {
        // This runs before super so the parent's handling already sees the name; a result without
        // "player_id" stores null.
        loginData.putString("user_name", loginResult.get("player_id"));

        super.handleLoginResult(loginResult);
    }
}
