package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.i2;
import com.galnotra.sdk.k0;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.u5;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.interfaces.account.IIdentify;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.y5;

import java.util.HashMap;
import java.util.Map;

public class IdentifyImpl extends BaseAccountImpl<IdentifyCallback> implements IIdentify {
    public static final String TAG = "IdentifyImpl";
    public String mId;
    public String mName;
    public String mRandStr;
    public String mTicket;
    public final i2 mIdentifyObserver = new i2() {
        @Override
        public void onFail(int i, int code, Map<String, String> map) {
            if (code != 11027 && code != 11028) {
                LLog.reportErrorLog(IdentifyImpl.TAG, "onFail: " + code);
                SDKRuntime.getInstance().deleteObserver(IdentifyImpl.this.mIdentifyObserver);
                IdentifyImpl.this.getCallback().onFail(code, "");
                return;
            }
            AccountHelper.getInstance().captcha(IdentifyImpl.this.getActivity(), IdentifyImpl.this.captchaCallback);
        }

        @Override
        public void onSuccess(int i, int code, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(IdentifyImpl.this.mIdentifyObserver);
            User user = ((l1) SDKRuntime.getInstance().getManager(0)).a();
            IdentifyImpl.this.getCallback().onSuccess(user);
        }
    };
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback() {
        @Override
        public void onResult(String ticket, String randStr) {
            IdentifyImpl.this.mTicket = ticket;
            IdentifyImpl.this.mRandStr = randStr;
            IdentifyImpl identifyImpl = IdentifyImpl.this;
            identifyImpl.startIdentify(identifyImpl.getActivity(), IdentifyImpl.this.mName, IdentifyImpl.this.mId, true, IdentifyImpl.this.getCallback());
        }
    };

    private void startIdentify(Activity activity, String name, String idNumber, boolean withCaptcha, IdentifyCallback identifyCallback) {
        setCallback(identifyCallback);
        setActivity(activity);
        this.mName = name;
        this.mId = idNumber;
        if (!u5.f(name)) {
            identifyCallback.onFail(40000001, "姓名格式不合法，请输入正确的姓名");
        } else if (!u5.e(this.mId)) {
            identifyCallback.onFail(40000002, "认证未通过，请提交真实信息");
        } else {
            k0 identifyHandler = (k0) SDKRuntime.getInstance().getHandler(7);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("identity_name", y5.a(SDKRuntime.getInstance().getApplicationContext(), this.mName));
            hashMap.put("identity_code", y5.a(SDKRuntime.getInstance().getApplicationContext(), this.mId));
            if (withCaptcha) {
                hashMap.put("captcha_ticket", this.mTicket);
                hashMap.put("captcha_randstr", this.mRandStr);
            }
            SDKRuntime.getInstance().addObserver(this.mIdentifyObserver, 0);
            identifyHandler.a(hashMap);
        }
    }

    @Override
    public void identify(Activity activity, IIdentifyParams iIdentifyParams, IdentifyCallback identifyCallback) {
        startIdentify(activity, iIdentifyParams.getName(), iIdentifyParams.getIdNumber(), false, identifyCallback);
    }
}
