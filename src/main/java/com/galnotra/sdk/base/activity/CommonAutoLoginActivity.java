/*
 * On creation the screen reads the saved auto-login user and asks the factory for the auto-login
 * strategy. If either is missing, it reports a failure and stops. Otherwise it builds the login
 * info from the uid and token, and puts the user's type, auth_type and user_name into a Bundle. It
 * then registers an observer and starts the strategy. The observer hands each outcome to the empty
 * onAutoLogin hooks, which subclasses override, and onDestroy also unregisters it in case the
 * screen closes before an answer comes.
 */
package com.galnotra.sdk.base.activity;

import android.os.Bundle;

import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The base of a screen that logs the user of the last login in again with its saved token, as soon
 * as it opens. With no saved user it fails at once with 10020013.
 */
public class CommonAutoLoginActivity extends BaseActivity {

    /**
     * Each outcome first unregisters this observer, then passes the request and the server's
     * response to the matching hook.
     */
    private final LoginObserver autoLoginObserver = new LoginObserver() {
        @Override
        public void onSuccess(int code, Map<String, String> request, JSONObject response) {
            unregisterCallback(this);
            onAutoLoginSuccess(request, response);
        }

        @Override
        public void onFail(int code, Map<String, String> request, JSONObject response) {
            unregisterCallback(this);
            onAutoLoginFailed(code, request, response);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = SDKRuntime.getInstance().getAutoLoginUser();
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_AUTO_LOGIN, null);
        // This failure comes before onAutoLoginStart and passes null params and response, so an
        // overriding onAutoLoginFailed must accept nulls.
        if (user == null || strategy == null) {
            onAutoLoginFailed(10020013, null, null);
            return;
        }
        onAutoLoginStart(user);
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("player_id", String.valueOf(user.getAppUid()));
        loginInfo.put("pass", user.getAppToken());
        Bundle loginData = new Bundle();
        LoginType loginType = user.getLoginType();
        // A value of -1 means the saved type has no such field, so the key is left out of
        // loginData.
        if (loginType != null && loginType.getLoginType() != -1) {
            loginData.putString("type", String.valueOf(loginType.getLoginType()));
        }
        if (loginType != null && loginType.getAuthType() != -1) {
            loginData.putString("auth_type", String.valueOf(loginType.getAuthType()));
        }
        loginData.putString("user_name", user.getName());
        // Registration has to come before startLogin. In the base strategy, start, login,
        // handleLoginResult and notifyResult all run inside that call and hand the params to the
        // LoginHandler at once.
        registerCallback(autoLoginObserver, 0);
        // setLoginInfo replaces any earlier info, so player_id and pass become the params of this
        // try.
        strategy.setLoginInfo(loginInfo).startLogin(loginData);
    }

    @Override
    protected void onDestroy() {
        unregisterCallback(autoLoginObserver);
        super.onDestroy();
    }

    public void onAutoLoginStart(User user) {
    }

    public void onAutoLoginSuccess(Map<String, String> params, JSONObject data) {
    }

    public void onAutoLoginFailed(int errCode, Map<String, String> params, JSONObject response) {
    }
}
