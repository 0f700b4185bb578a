/*
 * Builds on the forget-password screen's code check to sign an email in or up. In code-login mode,
 * submit sends the code itself as the password of an email login. Otherwise the parent's submit
 * runs, and once the code is checked, onCodeChecked either hands binding back to the parent or
 * registers the account with the hashed password and the check's token. Login and register results
 * arrive through the two observers, which are registered only while the screen is resumed. Both
 * kinds of success end in onLoggedIn.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.PasswordLoginService;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RegisterCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The email the UI-less login screen checked (extra "phone", after a "_"), with the code that check
 * mailed: a new account registers with it and a password and logs in (ACTION_TYPE 3 as a switch of
 * account, broadcast type 6; else type 3), or with ACTION_TYPE 2 they are bound to the logged-in user.
 * FROM_TYPE 1 logs the email in with the code alone. Extra need_show_receive_news offers the news.
 */
public class UILessRegisterActivity extends UILessForgetPassActivity {
    /**
     * Compared with the inherited fromType; any other value takes the parent's submit path.
     */
    public static final int FROM_CODE_LOGIN = 1;
    public static final int ACTION_SWITCH = 3;
    /**
     * Appended to the password before hashing, so the same password always gives the same hash
     * here.
     */
    private static final String PASSWORD_SALT = "PassHandler";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden unless the caller asked for it; the extra defaults to false.
        receiveNewsBox.setVisibility(getIntent().getBooleanExtra("need_show_receive_news", false) ? View.VISIBLE : View.GONE);
        // Code login needs no password, so its field is hidden and the button reads as a login.
        if (fromType == FROM_CODE_LOGIN) {
            passwordInput.setVisibility(View.GONE);
            submitButton.setText(R.string.lilith_sdk_new_login);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume and removed on each pause, so answers that arrive while
        // another screen covers this one are not heard here.
        registerCallback(loginObserver, 0);
        registerCallback(registerObserver, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(loginObserver);
        unregisterCallback(registerObserver);
    }

    @Override
    protected void submit() {
        if (fromType != FROM_CODE_LOGIN) {
            super.submit();
            return;
        }
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        params.put("auth_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getAuthType()));
        params.put("player_id", account());
        // The mailed code goes in the password field of the request.
        params.put("pass", codeInput.getText().toString());
        ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, null);
    }

    @Override
    protected boolean checksCodeFirst() {
        return true;
    }

    @Override
    protected void onCodeChecked(String token) {
        // Binding keeps the parent's handling; every other action registers a new account.
        if (actionType == ACTION_BIND_EMAIL) {
            super.onCodeChecked(token);
        } else {
            ((PasswordLoginService) SDKRuntime.getInstance().getHandler(17)).register(account(),
                    PasswordHasher.hash(password() + PASSWORD_SALT), LoginType.TYPE_EMAIL_LOGIN, token);
        }
    }

    private void onLoggedIn() {
        dismissLoading();
        // Only ACTION_SWITCH sends the switch broadcast; any other action sends a plain login
        // success.
        if (actionType == ACTION_SWITCH) {
            LoginBroadcaster.getInstance().sendSwitchLoginSuccess(this);
        } else {
            LoginBroadcaster.getInstance().sendLoginSuccess(this);
        }
    }

    public final LoginCallback loginObserver = new LoginCallback() {
        @Override
        public void onLoginSucceeded(int code, Map<String, String> request, JSONObject response) {
            onLoggedIn();
        }

        @Override
        public void onLoginFailed(int code, Map<String, String> request, JSONObject response) {
            showFailure(code);
        }
    };

    public final RegisterCallback registerObserver = new RegisterCallback() {
        @Override
        public void onRegisterSucceeded(int code, Map<String, String> request, JSONObject response) {
            onLoggedIn();
        }

        @Override
        public void onRegisterFailed(int code, Map<String, String> request, JSONObject response) {
            showFailure(code);
        }
    };
}
