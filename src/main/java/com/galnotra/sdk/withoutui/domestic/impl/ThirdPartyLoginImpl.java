/*
 * Logs in or registers through a third-party SDK, with captcha retry and locked-account handling.
 * loginOrRegister registers mLoginObserver and starts re-auth on a cached strategy. When the SDK
 * returns extraParams containing player_id, startLoginRequest sends them to LoginHandler.login.
 * The server reply reaches mLoginObserver: success reports the current user; codes 11027 and 11028
 * open a captcha whose result is added to the cached params before the request is resent; 11030
 * reports the lock end time; other codes fail. The three mCache fields keep the last request so
 * the captcha retry can repeat it.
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
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.LockedAccount;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.interfaces.account.ILogin;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartyLoginImpl extends ThirdAccountImpl<LoginCallback> implements ILogin,IThirdParty{
    public static final String TAG = "ThirdPartyLoginImpl";

    /**
     * Last request sent; captchaCallback adds captcha keys to this same map and resends it with
     * the cached type and strategy.
     */
    public Map<String, String> mCacheParams;
    public LoginType mCacheLoginType;
    public BaseLoginStrategy mCacheStrategy;
    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, final LoginType loginType) {
        return LoginStrategyFactory.getInstance().createStrategy(activity, loginType, new BaseLoginStrategy.LoginStrategyListener() {
            @Override
            public void onFail(int errCode, Map<String, String> extraParams,
                               BaseLoginStrategy source) {
                LLog.reportErrorLog(TAG, "pre login onFail: " + errCode);
                SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                getCallback().onFail(errCode, "", null);
            }

            @Override
            public void onSuccess(int resCode, Map<String, String> extraParams, BaseLoginStrategy source) {
                // Only extraParams holding player_id go on to the server; null or anything else is
                // treated as failure using resCode.
                if(null!=extraParams&&extraParams.containsKey("player_id")){
                    mCacheParams = extraParams;
                    startLoginRequest(loginType, mCacheParams, source);
                }
                else{
                    SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                    getCallback().onFail(resCode, "", null);
                }
            }
        });
    }
    @Override
    public void loginOrRegister(Activity activity, IAccountParams params, LoginCallback callback) {
        setActivity(activity);
        setCallback(callback);
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        // params must be DomesticThirdPartyParams, or this cast throws ClassCastException.
        DomesticThirdPartyParams thirdPartyParams = (DomesticThirdPartyParams) params;
        BaseLoginStrategy strategy = getCacheStrategy(activity,thirdPartyParams.getType());
        if(strategy!=null) {
            strategy.startActionReAuth(0, null);
            // Cached after re-auth starts; startLoginRequest overwrites it with the strategy the
            // listener reports.
            mCacheStrategy = strategy;
        }
    }

    public final LoginObserver mLoginObserver =  new LoginObserver() {
        // Unlike the reset flow, success only reports the user held by UserManager and saves no
        // token here.
        @Override
        public void onSuccess(int resCode, Map<String, String> extraParams, JSONObject response) {
            LLog.d(TAG,"Login onSuccess, errCode = " + resCode);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            UserManager loginMng = (UserManager)SDKRuntime.getInstance().getManager(0);
            User user = loginMng.getUser();
            getCallback().onSuccess(user);
        }

        @Override
        public void onFail(int resCode, Map<String, String> extraParams, JSONObject rawData) {
            LLog.d(TAG,"Login failed, errCode = " + resCode);
            // Cleared on every failure, including the captcha codes, before any branch runs.
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            // For 11027 and 11028 the observer stays registered, so the reply to the captcha retry
            // reaches it again.
            if(resCode != 11027
                    && resCode != 11028 ){
                if (resCode == 11030) {
                    SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                    // 账号被锁定，返回解锁时间
                    Gson gson = new Gson();
                    // The raw reply is parsed into LockedAccount with Gson to read uid, token and
                    // lock end time.
                    LockedAccount userinfo = gson.fromJson(rawData.toString(), LockedAccount.class);
                    Long appUid = userinfo.getAppUid();
                    String token = userinfo.getAppToken();
                    // The locked account's uid and token become the active ones again after the
                    // clear above.
                    AccountHelper.getInstance().initActiveAccountAppUidAndToken(String.valueOf(appUid),token);
                    String endtime = userinfo.getLockInfo().getEndTime();
                    Map<String, Object> extend = new HashMap<>();
                    // Lock end time is passed to the caller under the key endTime in the extra
                    // map.
                    extend.put("endTime", endtime);
                    getCallback().onFail(resCode, "", extend);
                }
                else{
                    LLog.reportErrorLog(TAG, "onFail: " + resCode);
                    SDKRuntime.getInstance().deleteObserver(mLoginObserver);
                    getCallback().onFail(resCode, "", null);
                }
            }
            else {
                AccountHelper.getInstance().captcha(getActivity(), captchaCallback);
            }
        }
    };

    /**
     * Assumes startLoginRequest has already run, so mCacheParams, mCacheLoginType and
     * mCacheStrategy are filled; the ticket and randstr are added to the cached params before the
     * request is resent.
     */
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback(){
        @Override
        public void onResult(String ticket, String randstr) {
            mCacheParams.put("captcha_ticket", ticket);
            mCacheParams.put("captcha_randstr", randstr);

            startLoginRequest(mCacheLoginType, mCacheParams, mCacheStrategy);
        }
    };

    /**
     * 开始登陆请求
     */
    private void startLoginRequest(LoginType loginType,  Map<String, String> params,
                                   BaseLoginStrategy strategy){
        // All three caches are refreshed on every send so a later captcha retry repeats exactly
        // this request.
        mCacheLoginType = loginType;
        mCacheStrategy = strategy;
        mCacheParams = params;
        LoginHandler loginHandler = (LoginHandler)SDKRuntime.getInstance()
                .getHandler(0);
        // The reply arrives at mLoginObserver; the second argument is passed as null.
        loginHandler.login(params, null, strategy);
    }
}
