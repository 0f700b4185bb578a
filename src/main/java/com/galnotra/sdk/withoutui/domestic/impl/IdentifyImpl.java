/*
 * Submits real-name identity verification for the current user and retries with a captcha when one
 * is demanded. identify calls startIdentify without captcha data. startIdentify validates the name
 * and ID number, encodes both, and sends them through the DomesticIdentifyRequest handler, and
 * results arrive on mIdentifyObserver. For codes 11027 and 11028 the observer stays registered and
 * opens a captcha. captchaCallback then stores the ticket and randstr and runs startIdentify again
 * with the saved name and ID. Success and any other failure unregister the observer, and success
 * returns the current user from UserManager.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.IdentifyObserver;
import com.galnotra.sdk.DomesticIdentifyRequest;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.interfaces.account.IIdentify;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.ParamsEncoder;

import java.util.HashMap;
import java.util.Map;

public class IdentifyImpl extends BaseAccountImpl<IdentifyCallback> implements IIdentify {
    public static final String TAG = "IdentifyImpl";
    /**
     * mId and mName hold the values from the latest startIdentify, so a captcha retry resends
     * exactly what was first submitted.
     */
    public String mId;
    public String mName;
    /**
     * mRandStr and mTicket are set only by captchaCallback and read only when withCaptcha is true.
     */
    public String mRandStr;
    public String mTicket;
    public final IdentifyObserver mIdentifyObserver = new IdentifyObserver() {
        @Override
        public void onFail(int action, int code, Map<String, String> map) {
            // Any code other than the two captcha codes ends the request here.
            if (code != 11027 && code != 11028) {
                LLog.reportErrorLog(IdentifyImpl.TAG, "onFail: " + code);
                SDKRuntime.getInstance().deleteObserver(IdentifyImpl.this.mIdentifyObserver);
                IdentifyImpl.this.getCallback().onFail(code, "");
                return;
            }
            // The observer is not removed here, because the retried request reports through it.
            AccountHelper.getInstance().captcha(IdentifyImpl.this.getActivity(), IdentifyImpl.this.captchaCallback);
        }

        @Override
        public void onSuccess(int action, int code, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(IdentifyImpl.this.mIdentifyObserver);
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            IdentifyImpl.this.getCallback().onSuccess(user);
        }
    };
    public final AccountHelper.CaptchaCallback captchaCallback = new AccountHelper.CaptchaCallback() {
        @Override
        public void onResult(String ticket, String randStr) {
            IdentifyImpl.this.mTicket = ticket;
            IdentifyImpl.this.mRandStr = randStr;
            IdentifyImpl identifyImpl = IdentifyImpl.this;
            // The retry goes through full validation again and passes true, so the captcha fields
            // are added to the request.
            identifyImpl.startIdentify(identifyImpl.getActivity(), IdentifyImpl.this.mName, IdentifyImpl.this.mId, true, IdentifyImpl.this.getCallback());
        }
    };

    private void startIdentify(Activity activity, String name, String idNumber, boolean withCaptcha, IdentifyCallback identifyCallback) {
        // The callback, activity, name and ID are stored before validation, so captchaCallback can
        // rebuild the call from these fields.
        setCallback(identifyCallback);
        setActivity(activity);
        this.mName = name;
        this.mId = idNumber;
        if (!InputValidator.isValidName(name)) {
            identifyCallback.onFail(WithoutUIConstants.ERR_NAME_INVALID, "姓名格式不合法，请输入正确的姓名");
        } else if (!InputValidator.isValidIdNumber(this.mId)) {
            identifyCallback.onFail(WithoutUIConstants.ERR_ID_INVALID, "认证未通过，请提交真实信息");
        } else {
            DomesticIdentifyRequest identifyHandler = (DomesticIdentifyRequest) SDKRuntime.getInstance().getHandler(7);
            HashMap<String, String> hashMap = new HashMap<>();
            // Both identity fields are encoded with ParamsEncoder before they are sent.
            hashMap.put("identity_name", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), this.mName));
            hashMap.put("identity_code", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), this.mId));
            if (withCaptcha) {
                hashMap.put("captcha_ticket", this.mTicket);
                hashMap.put("captcha_randstr", this.mRandStr);
            }
            // Registered just before the request, after validation, so invalid input never
            // registers the observer.
            SDKRuntime.getInstance().addObserver(this.mIdentifyObserver, 0);
            identifyHandler.identify(hashMap);
        }
    }

    @Override
    public void identify(Activity activity, IIdentifyParams iIdentifyParams, IdentifyCallback identifyCallback) {
        startIdentify(activity, iIdentifyParams.getName(), iIdentifyParams.getIdNumber(), false, identifyCallback);
    }
}
