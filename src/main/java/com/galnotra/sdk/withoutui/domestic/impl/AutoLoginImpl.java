/*
 * Logs back in the user that SDKRuntime holds for auto login, using that user's uid and token as
 * the credentials for the auto-login strategy. loginOrRegister records the activity and callback,
 * takes a snapshot of the user, and calls doAutoLogin. Results arrive on mLoginObserver, which
 * sends failures to onLoginFail. Codes 11027 and 11028 open a captcha, whose ticket and randstr
 * are sent with a new attempt through loginWithCaptcha. Code 11030 saves the locked account's uid
 * and token in AccountHelper for later activation and returns its end time to the caller.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LockedAccount;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.interfaces.account.ILogin;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoLoginImpl extends BaseAccountImpl<LoginCallback> implements ILogin {
    public static final String TAG = "ParkLoginImpl";
    /**
     * This is a snapshot taken in loginOrRegister and reused by captcha retries, so a retry logs
     * in the same user.
     */
    public User mAutoLoginUser;
    public final LoginObserver mLoginObserver = new LoginObserver(getActivity()) {
        @Override
        public void onFailAndMaintCheckPassed(int errCode, Map<String, String> map, JSONObject jSONObject) {
            // Clears any saved locked-account credentials before the failure is handled. For code
            // 11030, onLoginFail saves fresh ones afterwards, so this order keeps the new values.
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            AutoLoginImpl.this.onLoginFail(errCode, map, jSONObject);
        }

        @Override
        public void onSuccessAndMaintCheckPassed(int code, Map<String, String> map, JSONObject jSONObject) {
            // Unregisters on success. On failure, onLoginFail decides, leaving the observer
            // registered during a captcha round.
            SDKRuntime.getInstance().deleteObserver(AutoLoginImpl.this.mLoginObserver);
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            AutoLoginImpl.this.getCallback().onSuccess(((UserManager) SDKRuntime.getInstance().getManager(0)).getUser());
        }
    };
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback() {
        @Override
        public final void onResult(String ticket, String randStr) {
            AutoLoginImpl.this.loginWithCaptcha(ticket, randStr);
        }
    };

    public AutoLoginImpl() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first loads this class, and class
     * initialisation makes that creation thread-safe.
     */
    public static class ParkLoginHolder {
        public static final AutoLoginImpl INSTANCE = new AutoLoginImpl();
    }

    public static AutoLoginImpl getInstance() {
        return ParkLoginHolder.INSTANCE;
    }

    /**
     * Adds the captcha keys as extra entries that doAutoLogin merges into the credential map of
     * the stored user.
     */
    private void loginWithCaptcha(String ticket, String randStr) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("captcha_ticket", ticket);
        hashMap.put("captcha_randstr", randStr);
        doAutoLogin(getActivity(), hashMap, null);
    }

    /**
     * info carries the credentials: player_id is the uid as a string and pass is the token. param
     * carries type and auth_type, each only when it is not -1, plus user_name and player_id. For
     * example, login type 3 with auth type -1 gives type "3" and no auth_type.
     */
    private void doAutoLogin(Activity activity, HashMap<String, String> hashMap, LoginCallback loginCallback) {
        if (this.mAutoLoginUser != null) {
            try {
                Map info = new HashMap();
                info.put("player_id", "" + this.mAutoLoginUser.getAppUid());
                info.put("pass", this.mAutoLoginUser.getAppToken());
                Bundle param = new Bundle();
                LoginType loginType = this.mAutoLoginUser.getLoginType();
                if (loginType != null) {
                    if (loginType.getLoginType() != -1) {
                        param.putString("type", "" + loginType.getLoginType());
                    }
                    if (loginType.getAuthType() != -1) {
                        param.putString("auth_type", "" + loginType.getAuthType());
                    }
                }
                param.putString("user_name", this.mAutoLoginUser.getName());
                param.putString("player_id", "" + this.mAutoLoginUser.getAppUid());
                // Merged after the base entries, so an extra key with the same name would replace
                // player_id or pass.
                if (hashMap != null) {
                    info.putAll(hashMap);
                }
                BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, LoginType.TYPE_AUTO_LOGIN, null);
                if (loginStrategy == null) {
                    // When no auto-login strategy exists, 10020003 is reported through the normal
                    // failure path, before the observer is registered.
                    onLoginFail(10020003, null, null);
                    return;
                }
                // Registered before startLogin, so a result reported during the call is not
                // missed.
                SDKRuntime.getInstance().addObserver(this.mLoginObserver, 0);
                loginStrategy.setLoginInfo(info).startLogin(param);
            } catch (Exception e) {
                LLog.reportErrorLog(TAG, "doAutoLogin: 10020001");
                onLoginFail(10020001, null, null);
            }
        } else {
            // With no auto-login user there is nothing to submit, so the callback that was passed
            // in gets ERR_AUTO_LOGIN_FAIL.
            loginCallback.onFail(WithoutUIConstants.ERR_AUTO_LOGIN_FAIL, "", null);
        }

    }

    private void onLoginFail(int errCode, Map<String, String> map, JSONObject jSONObject) {
        // Captcha codes return early and keep the observer registered, because the retried login
        // reports on it.
        if (errCode == 11027 || errCode == 11028) {
            AccountHelper.getInstance().captcha(getActivity(), this.captchaCallback);
            return;
        }
        Map extra = null;
        if (errCode == 11030) {
            SDKRuntime.getInstance().deleteObserver(this.mLoginObserver);
            // Reads the failure JSON as a LockedAccount. Its uid and token are kept for account
            // activation, and its lock end time goes back as the endTime entry.
            LockedAccount result = new Gson().fromJson(jSONObject.toString(), LockedAccount.class);
            Long appUid = result.getAppUid();
            String token = result.getAppToken();
            AccountHelper.getInstance().initActiveAccountAppUidAndToken(String.valueOf(appUid), token);
            String endTime = result.getLockInfo().getEndTime();
            HashMap hashMap = new HashMap();
            hashMap.put("endTime", endTime);
            extra = hashMap;
        } else {
            LLog.reportErrorLog(TAG, "onLoginFail: " + errCode);
            SDKRuntime.getInstance().deleteObserver(this.mLoginObserver);
        }
        // extra is non-null only for 11030. All other codes reach here with the observer already
        // removed.
        getCallback().onFail(errCode, "", extra);
    }

    @Override
    public void loginOrRegister(Activity activity, IAccountParams iAccountParams, LoginCallback callback) {
        setActivity(activity);
        setCallback(callback);
        // Read fresh on each call. Captcha retries reuse this value.
        this.mAutoLoginUser = SDKRuntime.getInstance().getAutoLoginUser();
        doAutoLogin(activity, null, callback);
    }
}
