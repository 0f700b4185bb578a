package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.e2;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.u5;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.account.IBind;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;
import com.galnotra.sdk.y3;
import com.galnotra.sdk.y5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindImpl extends ThirdAccountImpl<BindCallback> implements IBind {

    public static final String TAG = "ParkBindImpl";

    public final e2 mBindObserver = new e2() {
        @Override
        public void onFail(int i, Map<String, String> map, JSONObject jSONObject) {
            LLog.reportErrorLog(BindImpl.TAG, "bind onFail: " + i);
            SDKRuntime.getInstance().deleteObserver(BindImpl.this.mBindObserver);
            BindImpl.this.getCallback().onFail(i, "");
        }

        @Override
        public void onSuccess(int i, Map<String, String> map, JSONObject jSONObject) {
            SDKRuntime.getInstance().deleteObserver(BindImpl.this.mBindObserver);
            BindImpl.this.getCallback().onSuccess();
        }
    };

    private void bindPhone(String phoneNum, String verificationCode, BindCallback bindCallback) {
        int code;
        String message;
        if (!u5.h(phoneNum)) {
            code = 40000003;
            message = "手机号不合法";
        } else if (!u5.k(verificationCode)) {
            code = 40000004;
            message = "验证码不合法";
        } else {
            Map info = new HashMap();
            info.put("player_id", y5.a(SDKRuntime.getInstance().getApplicationContext(), phoneNum));
            info.put("pass", verificationCode);
            BaseLoginStrategy loginStrategy = getCacheStrategy(getActivity(), LoginType.TYPE_MOBILE_LOGIN);
            if (loginStrategy != null) {
                loginStrategy.setLoginInfo(info);
                SDKRuntime.getInstance().addObserver(this.mBindObserver, 0);
                loginStrategy.startBind();
                return;
            }
            return;
        }
        bindCallback.onFail(code, message);
    }

    private void bindThird(LoginType loginType) {
        SDKRuntime.getInstance().addObserver(this.mBindObserver, 0);
        BaseLoginStrategy loginStrategy = getCacheStrategy(getActivity(), loginType);
        if (loginStrategy != null) {
            loginStrategy.startBind();
        }
    }

    @Override
    public void bind(Activity activity, IAccountParams iAccountParams, BindCallback bindCallback) {
        if (((l1) SDKRuntime.getInstance().getManager(0)).a() == null) {
            bindCallback.onFail(10020013, "");
            return;
        }
        setCallback(bindCallback);
        setActivity(activity);
        if (iAccountParams instanceof PhoneParams) {
            PhoneParams phoneParams = (PhoneParams) iAccountParams;
            bindPhone(phoneParams.getPhoneNum(), phoneParams.getVerificationCode(), bindCallback);
        } else if (iAccountParams instanceof DomesticThirdPartyParams) {
            bindThird(iAccountParams.getType());
        }
    }

    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, LoginType loginType) {
        return y3.a().a(activity, loginType, new BaseLoginStrategy.g_2() {
            @Override
            public void onFail(int i, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                LLog.reportErrorLog(BindImpl.TAG, "onFail: " + i);
                BindImpl.this.getCallback().onFail(i, "");
            }

            @Override
            public void onSuccess(int i, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
            }
        });
    }
}
