package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.EmailBindHandler;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.LoginType;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One way of logging in. A strategy first gets the account's credentials (from the login info it
 * is given, from the player or from a third-party sign-in): its listener hears that step. Then,
 * as it was started, it logs in with them, binds them to the current user, or only hands them on.
 */
public abstract class BaseLoginStrategy {

    public interface LoginStrategyListener {
        void onSuccess(int code, Map<String, String> info, BaseLoginStrategy strategy);

        void onFail(int code, Map<String, String> info, BaseLoginStrategy strategy);
    }

    /** hears a tap on the strategy's login button first; true keeps the login from starting */
    public interface LoginClickListener {
        boolean onLoginClick(View view, BaseLoginStrategy strategy);
    }

    private static final int ACTION_LOGIN = 0;
    private static final int ACTION_BIND = 1;
    private static final int ACTION_RE_AUTH = 2;

    /**
     * A soft reference lets the activity be collected, so getActivity can return null. Callers
     * check for it.
     */
    private final SoftReference<Activity> activityReference;
    private final LoginType type;
    private LoginStrategyListener listener;
    private final Map<String, String> loginInfo = new HashMap<>();
    /**
     * Each start sets this, and notifyResult reads it when the credentials arrive. Starting again
     * before they arrive changes what the earlier result does.
     */
    private int action = ACTION_LOGIN;
    private LoginClickListener externalClickListener;
    /** what the strategy knows of the user: its "user_name", and the "type" it first logged in with */
    public final Bundle loginData = new Bundle();
    /** whether failures are shown to the player */
    public boolean dialogEnabled;

    public BaseLoginStrategy(Activity activity, LoginType type, LoginStrategyListener listener) {
        this.activityReference = new SoftReference<>(activity);
        this.type = type;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    public LoginType getType() {
        return type;
    }

    /** the login's name, as the player knows it */
    public String getLoginName() {
        return type.name();
    }

    /** another listener hears the credentials from now on */
    public void setListener(LoginStrategyListener listener) {
        this.listener = listener;
    }

    public BaseLoginStrategy setLoginInfo(Map<String, String> info) {
        // The info is replaced, not merged. A null info only clears it.
        loginInfo.clear();
        if (info != null) {
            loginInfo.putAll(info);
        }
        return this;
    }

    public BaseLoginStrategy setExternalClickListener(LoginClickListener listener) {
        externalClickListener = listener;
        return this;
    }

    /** the strategy's button on a login screen, or null: a tap starts the login, whose failures are then shown */
    public View createLoginButton() {
        View button = createLoginView(0);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An external listener that returns true takes the tap over. dialogEnabled is
                    // set only on a tap here, and stays true afterwards.
                    if (externalClickListener == null || !externalClickListener.onLoginClick(v, BaseLoginStrategy.this)) {
                        dialogEnabled = true;
                        startLogin();
                    }
                }
            });
        }
        return button;
    }

    public void startLogin() {
        startLogin(null, null);
    }

    public void startLogin(Bundle data) {
        startLogin(data, null);
    }

    public void startLogin(Bundle data, Map<String, String> info) {
        if (data != null) {
            // data is merged into loginData: keys from earlier starts remain unless data has them
            // too.
            loginData.putAll(data);
        }
        start(ACTION_LOGIN, info);
    }

    public void startThirdLogin(int key) {
        start(ACTION_LOGIN, null);
    }

    /** gets the credentials again and only hands them to the listener */
    public void startActionReAuth(int key, Bundle extra) {
        start(ACTION_RE_AUTH, null);
    }

    public void startBind() {
        start(ACTION_BIND, null);
    }

    private void start(int action, Map<String, String> info) {
        this.action = action;
        // Info given to this call overrides the saved login info for this call only. loginInfo is
        // not changed.
        Map<String, String> params = new HashMap<>(loginInfo);
        if (info != null) {
            params.putAll(info);
        }
        login(params);
    }

    /** gets the credentials; by default they are the login info itself */
    public void login(Map<String, String> params) {
        // A subclass overrides this to get the credentials. It then calls handleLoginResult, or
        // notifyResult with false.
        handleLoginResult(params);
    }

    public void handleLoginResult(Map<String, String> loginResult) {
        notifyResult(true, 0, loginResult);
    }

    public void notifyResult(boolean res, int msgCode, Map<String, String> params) {
        // On failure, no type keys are added, and neither handler is called.
        if (!res) {
            if (listener != null) {
                listener.onFail(msgCode, params, this);
            }
            return;
        }
        // Type keys are added only when absent, so values already in params win. With login type 3
        // and auth type -1, only "type" = "3" is added.
        if (type.getLoginType() != -1 && !params.containsKey("type")) {
            params.put("type", String.valueOf(type.getLoginType()));
        }
        if (type.getAuthType() != -1 && !params.containsKey("auth_type")) {
            params.put("auth_type", String.valueOf(type.getAuthType()));
        }
        // The listener gets the same map the handler gets next, so any change it makes to params
        // reaches the login or the bind.
        if (listener != null) {
            listener.onSuccess(msgCode, params, this);
        }
        // For ACTION_RE_AUTH, the listener is all that hears the credentials.
        if (action == ACTION_LOGIN) {
            ((LoginHandler) SDKRuntime.getInstance().getHandler(0)).login(params, null, this);
        } else if (action == ACTION_BIND) {
            ((EmailBindHandler) SDKRuntime.getInstance().getHandler(1)).bind(params, null);
        }
    }

    /** hears the account server's answer to the login: a failure is shown when the player tapped the button */
    public void onLoginFinished(boolean isSaveToPref, final int code, Map<String, String> loginResult) {
        // This can be called off the main thread, and the dialog must be shown on it, so it is
        // posted there. The activity may be gone by the time it runs.
        if (!isSaveToPref && dialogEnabled) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        DialogFactory.showError(activity, code);
                    }
                }
            });
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** the button that starts this login on a login screen; none by default */
    public View createLoginView(int key) {
        return null;
    }
}
