package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.j2;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.m0;
import com.galnotra.sdk.p;
import com.galnotra.sdk.s;
import com.galnotra.sdk.u5;
import com.galnotra.sdk.w1;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.account.IResetLogin;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;
import com.galnotra.sdk.y3;
import com.galnotra.sdk.y5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 重置登录，验证成功后，登陆获取app_token
 */
public class ResetLoginImpl extends ThirdAccountImpl<LoginCallback> implements IResetLogin,IThirdParty{
    public static final String TAG = "ResetLoginImpl";

    public Map<String, String> info;

    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, final LoginType loginType) {
        return y3.a().a(activity, loginType, new BaseLoginStrategy.g_2() {
            @Override
            public void onFail(int errCode, Map<String, String> extraParams,
                               BaseLoginStrategy source) {
                LLog.reportErrorLog(TAG, "pre login onFail: " + errCode);
                getCallback().onFail(errCode, "", null);
            }

            @Override
            public void onSuccess(int resCode, Map<String, String> extraParams, BaseLoginStrategy source) {
                ((m0)SDKRuntime.getInstance().getHandler(0)).a(extraParams);
            }
        });
    }

    @Override
    public void resetLogin(Activity activity, IAccountParams params, LoginCallback callback) {
        User user = ((l1) SDKRuntime.getInstance().getManager(0)).a();
        if(user == null){
            callback.onFail(10020013, "",null);
            return;
        }
        setActivity(activity);
        setCallback(callback);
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

    public final j2 mLoginObserver = new j2() {
        @Override
        public void onResLoginSuccess(int resCode, Map<String, String> extraParams, JSONObject response) {
            LLog.d(TAG, "onResLoginSuccess " + resCode);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            AccountHelper.getInstance().clearActiveAccountAppUidAndToken();
            s dbHelper = (s) SDKRuntime.getInstance().getDBHelper(0);
            l1 manager = (l1) SDKRuntime.getInstance().getManager(0);
            User user = manager.a();
            if (null != user) {
                try {
                    String appToken = response.getString("app_token");
                    user.setAppToken(appToken);
                    manager.a(user);
                    w1 old = manager.b();
                    w1 newGid = new w1(user);
                    if (null != old) {
                        newGid.a(old.a());
                        newGid.a(old.b());
                    }
                    manager.a(newGid);
                    p.a.a(user.getAppUid(), appToken);
                    AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                    AliLogerLocalParmsCenter.getInstance().setAppToken(response.optString("app_token"));
                } catch (Exception e) {
                    e.printStackTrace();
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
        if (!u5.h(phoneNum)) {
            return;
        }
        if (!u5.k(verifyCode)) {
            return;
        }
        info = new HashMap<>();
        String playerId = y5.a(SDKRuntime.getInstance().getApplicationContext(),phoneNum);
        info.put("player_id", playerId);

        info.put("pass", verifyCode);
        info.put("type", "" + LoginType.TYPE_MOBILE_LOGIN.getLoginType());
        info.put("auth_type", "" + LoginType.TYPE_MOBILE_LOGIN.getAuthType());

        String mDevice = y5.a(SDKRuntime.getInstance().getApplicationContext());
        info.put("device_info", mDevice);

        m0 loginHandler = (m0)SDKRuntime.getInstance().getHandler(0);
        loginHandler.a(info);
    }

    private void resetThirdLogin(LoginType loginType){
        Map<String, String> info = new HashMap<>();
        BaseLoginStrategy strategy = getCacheStrategy(getActivity(),loginType);
        if(strategy!=null) {
            strategy.setLoginInfo(info);
            // 第三方SDK登录
            strategy.startActionReAuth(0, null);
        }
    }
}
