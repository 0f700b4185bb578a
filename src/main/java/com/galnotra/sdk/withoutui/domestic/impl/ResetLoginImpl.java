/*
 * Re-authenticates the user already held by UserManager, either with a phone number plus SMS code
 * or through a third-party SDK, and stores the new app token the server returns. resetLogin checks
 * for a user, stores the activity and callback, registers mLoginObserver and then branches on the
 * params type. The phone path validates input and sends an encoded request map to
 * LoginHandler.resetLogin. The third-party path starts re-auth on a cached strategy, whose
 * listener passes the SDK's extraParams to the same resetLogin call. The reply reaches
 * mLoginObserver, which unregisters itself before calling the stored callback.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.AppTokenCache;
import com.galnotra.sdk.DbHelper;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.account.IResetLogin;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ParamsEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重置登录，验证成功后，登陆获取app_token
 */
public class ResetLoginImpl extends ThirdAccountImpl<LoginCallback> implements IResetLogin,IThirdParty{
    public static final String TAG = "ResetLoginImpl";

    /**
     * Request map of the latest phone reset, rebuilt on each call; the third-party path uses its
     * own local map instead.
     */
    public Map<String, String> info;

    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, final LoginType loginType) {
        return LoginStrategyFactory.getInstance().createStrategy(activity, loginType, new BaseLoginStrategy.LoginStrategyListener() {
            @Override
            public void onFail(int errCode, Map<String, String> extraParams,
                               BaseLoginStrategy source) {
                LLog.reportErrorLog(TAG, "pre login onFail: " + errCode);
                SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                // Failures from the strategy carry only the code, with an empty message and no
                // extra data.
                getCallback().onFail(errCode, "", null);
            }

            @Override
            public void onSuccess(int resCode, Map<String, String> extraParams, BaseLoginStrategy source) {
                ((LoginHandler)SDKRuntime.getInstance().getHandler(0)).resetLogin(extraParams);
            }
        });
    }

    @Override
    public void resetLogin(Activity activity, IAccountParams params, LoginCallback callback) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        // Without a current user there is nothing to reset, so this fails with 10020013 before the
        // observer is registered, leaving nothing to remove.
        if(user == null){
            callback.onFail(10020013, "",null);
            return;
        }
        // Activity and callback are kept on the instance because the observer and strategy
        // listener reply later and read them through getActivity and getCallback.
        setActivity(activity);
        setCallback(callback);
        // Registered before any request is sent so the reply cannot arrive unobserved.
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        if(params instanceof  PhoneParams){
            PhoneParams phoneParams = (PhoneParams) params;
            resetPhoneLogin(phoneParams.getPhoneNum(),phoneParams.getVerificationCode(),callback);
        }
        else if(params instanceof DomesticThirdPartyParams){
            DomesticThirdPartyParams domesticThirdPartyParams = (DomesticThirdPartyParams) params;
            resetThirdLogin(domesticThirdPartyParams.getType());
        }
    }

    /**
     * One-shot listener for the reset request's reply; both branches unregister it first so later
     * login events from the shared runtime are ignored.
     */
    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onResLoginSuccess(int resCode, Map<String, String> extraParams, JSONObject response) {
            LLog.d(TAG, "onResLoginSuccess " + resCode);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            // Active account uid and token are cleared on both success and failure before anything
            // else is reported.
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            DbHelper dbHelper = (DbHelper) SDKRuntime.getInstance().getDBHelper(0);
            UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(0);
            User user = manager.getUser();
            if (null != user) {
                try {
                    // getString throws when app_token is absent, which sends control to the catch
                    // block and yields 10020001.
                    String appToken = response.getString("app_token");
                    user.setAppToken(appToken);
                    manager.saveUser(user);
                    // A fresh LoginInfo is built from the updated user, but account and bound info
                    // are copied from the previously saved one so they survive the reset.
                    LoginInfo old = manager.getLoginInfo();
                    LoginInfo newLoginInfo = new LoginInfo(user);
                    if (null != old) {
                        newLoginInfo.setAccountInfo(old.getAccountInfo());
                        newLoginInfo.setBoundInfo(old.getBoundInfo());
                    }
                    manager.saveLoginInfo(newLoginInfo);
                    // The token is cached under the user's appUid and also pushed to the logging
                    // parameters below.
                    AppTokenCache.INSTANCE.save(user.getAppUid(), appToken);
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                    AliLogerLocalParmsCenter.getInstance().setAppToken(response.optString("app_token"));
                    getCallback().onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    getCallback().onFail(10020001, "", null);
                }
            }
        }

        @Override
        public void onResLoginFail(int resCode, Map<String, String> extraParams,
                                   JSONObject rawData) {
            LLog.reportErrorLog(TAG, "onFail: " + resCode);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            getCallback().onFail(resCode, "", null);
        }
    };

     /**
     * 手机号登录
     */
    private void resetPhoneLogin(String phoneNum, String verifyCode,final LoginCallback callback) {
        // Each validation failure removes the observer that resetLogin registered, because no
        // request will follow.
        if (!InputValidator.isValidPhone(phoneNum)) {
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            callback.onFail(WithoutUIConstants.ERR_PHONE_NUM_INVALID, "", null);
            return;
        }
        if (!InputValidator.isValidAuthCode(verifyCode)) {
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            callback.onFail(WithoutUIConstants.ERR_VERIFICATION_CODE_INVALID, "", null);
            return;
        }
        info = new HashMap<>();
        // The phone number is encoded with the application context and sent as player_id rather
        // than in plain form.
        String playerId = ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), phoneNum);
        info.put("player_id", playerId);

        // The SMS code is sent as pass; type and auth_type come from the mobile-login enum as
        // strings.
        info.put("pass", verifyCode);
        info.put("type", "" + LoginType.TYPE_MOBILE_LOGIN.getLoginType());
        info.put("auth_type", "" + LoginType.TYPE_MOBILE_LOGIN.getAuthType());

        info.put("device_info", ParamsEncoder.getDeviceInfo(SDKRuntime.getInstance().getApplicationContext()));

        LoginHandler loginHandler = (LoginHandler)SDKRuntime.getInstance().getHandler(0);
        // The reply is delivered to mLoginObserver, not to a return value.
        loginHandler.resetLogin(info);
    }

    private void resetThirdLogin(LoginType loginType){
        // The strategy gets an empty login-info map; when getCacheStrategy returns null, no
        // re-auth starts.
        Map<String, String> info = new HashMap<>();
        BaseLoginStrategy strategy = getCacheStrategy(getActivity(),loginType);
        if(strategy!=null) {
            strategy.setLoginInfo(info);
            // 第三方SDK登录
            strategy.startActionReAuth(0, null);
        }
    }
}
