/*
 * Logs in, or registers, with a phone number and verification code through the mobile login
 * strategy. loginOrRegister validates the input, builds mInfo with the encoded phone as player_id
 * and the code as pass, creates mStrategy, registers mLoginObserver and starts the login. Failures
 * 11027 and 11028 open a captcha, and captchaCallback adds the ticket and randstr to the same
 * mInfo and restarts mStrategy. Failure 11030 saves the locked account's uid and token in
 * AccountHelper for activation and returns the end time. Success and other failures unregister the
 * observer, and success also clears the saved locked-account credentials.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.google.gson.Gson;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LockedAccount;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.account.ILogin;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ParamsEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginImpl extends BaseAccountImpl<LoginCallback> implements ILogin {
    public static final String TAG = "ParkLoginImpl";
    /**
     * mInfo and mStrategy are set by loginOrRegister and reused by captchaCallback, so a retry is
     * only valid after a call that got past validation.
     */
    public HashMap<String, String> mInfo;
    public BaseLoginStrategy mStrategy;
    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> map, JSONObject jSONObject) {
            // Cleared before the error is handled. For 11030 the new uid and token are saved
            // further down, so they survive.
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            // The observer stays registered during the captcha round so the retried login reports
            // here.
            if (errCode == 11027 || errCode == 11028) {
                AccountHelper.getInstance().captcha(LoginImpl.this.getActivity(), LoginImpl.this.captchaCallback);
                return;
            }
            Map extra = null;
            if (errCode == 11030) {
                SDKRuntime.getInstance().deleteObserver(LoginImpl.this.mLoginObserver);
                // Parses the failure JSON into a LockedAccount. Its uid and token are saved for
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
                LLog.reportErrorLog(LoginImpl.TAG, "onFail: " + errCode);
                SDKRuntime.getInstance().deleteObserver(LoginImpl.this.mLoginObserver);
            }
            // extra is null for every code except 11030.
            LoginImpl.this.getCallback().onFail(errCode, "", extra);
        }

        @Override
        public void onSuccess(int code, Map<String, String> map, JSONObject jSONObject) {
            SDKRuntime.getInstance().deleteObserver(LoginImpl.this.mLoginObserver);
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            LoginImpl.this.getCallback().onSuccess(user);
        }
    };
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback() {
        @Override
        public void onResult(String ticket, String randStr) {
            // Adds the captcha keys to the existing credential map, and a later captcha round
            // overwrites the same keys.
            LoginImpl.this.mInfo.put("captcha_ticket", ticket);
            LoginImpl.this.mInfo.put("captcha_randstr", randStr);
            LoginImpl.this.mStrategy.startLogin(null, LoginImpl.this.mInfo);
        }
    };

    @Override
    public void loginOrRegister(Activity activity, IAccountParams iAccountParams, LoginCallback loginCallback) {
        // The cast requires PhoneParams. Any other params type throws ClassCastException here.
        PhoneParams phoneParams = (PhoneParams) iAccountParams;
        setActivity(activity);
        setCallback(loginCallback);
        int errCode;
        // The phone number is checked first and the code second, so only the first invalid field
        // is reported.
        if (!InputValidator.isValidPhone(phoneParams.getPhoneNum())) {
            errCode = WithoutUIConstants.ERR_PHONE_NUM_INVALID;
        } else if (InputValidator.isValidAuthCode(phoneParams.getVerificationCode())) {
            this.mInfo = new HashMap<>();
            // The phone number is encoded with ParamsEncoder and the verification code is sent as
            // pass unchanged.
            String playerId = ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), phoneParams.getPhoneNum());
            this.mInfo.put("player_id", playerId);
            this.mInfo.put("pass", phoneParams.getVerificationCode());
            // Failures raised by the strategy go straight to the callback with null extra. Success
            // is left to mLoginObserver.
            this.mStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, LoginType.TYPE_MOBILE_LOGIN, new BaseLoginStrategy.LoginStrategyListener() {
                @Override
                public void onSuccess(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                }

                @Override
                public void onFail(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                    ((LoginCallback) LoginImpl.this.getCallback()).onFail(code, "", null);
                }
            });
            // Registered before startLogin so a result reported during the call reaches the
            // observer.
            SDKRuntime.getInstance().addObserver(this.mLoginObserver, 0);
            BaseLoginStrategy baseLoginStrategy = this.mStrategy;
            if (baseLoginStrategy != null) {
                baseLoginStrategy.startLogin(null, this.mInfo);
                return;
            }
            return;
        } else {
            errCode = WithoutUIConstants.ERR_VERIFICATION_CODE_INVALID;
        }
        // Only validation failures reach this line, and each reports its own constant with no
        // message or extra.
        loginCallback.onFail(errCode, "", null);
    }
}
