/*
 * Binds a phone number or a third-party account to the user who is logged in. bind rejects the
 * call with 10020013 when UserManager has no user, then stores the callback and activity and
 * chooses a path by params type. Phone params are validated and sent through the cached
 * mobile-login strategy's startBind. Third-party params use the cached strategy for their own
 * login type. Bind results arrive on mBindObserver. Failures raised by the strategy itself come
 * through the listener built in getLoginStrategy. Both unregister the observer before they call
 * the stored callback.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.account.IBind;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.ThirdAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.ParamsEncoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindImpl extends ThirdAccountImpl<BindCallback> implements IBind {

    public static final String TAG = "ParkBindImpl";

    /**
     * Removes itself before forwarding, so one bind request yields one callback. Only the code
     * reaches the caller, with an empty message.
     */
    public final BindObserver mBindObserver = new BindObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> map, JSONObject jSONObject) {
            LLog.reportErrorLog(BindImpl.TAG, "bind onFail: " + errCode);
            SDKRuntime.getInstance().deleteObserver(BindImpl.this.mBindObserver);
            BindImpl.this.getCallback().onFail(errCode, "");
        }

        @Override
        public void onSuccess(int code, Map<String, String> map, JSONObject jSONObject) {
            SDKRuntime.getInstance().deleteObserver(BindImpl.this.mBindObserver);
            BindImpl.this.getCallback().onSuccess();
        }
    };

    /**
     * Checks the phone number first and then the code, so only the first invalid field is
     * reported, with its own constant and message.
     */
    private void bindPhone(String phoneNum, String verificationCode, BindCallback bindCallback) {
        int code;
        String message;
        if (!InputValidator.isValidPhone(phoneNum)) {
            code = WithoutUIConstants.ERR_PHONE_NUM_INVALID;
            message = "手机号不合法";
        } else if (!InputValidator.isValidAuthCode(verificationCode)) {
            code = WithoutUIConstants.ERR_VERIFICATION_CODE_INVALID;
            message = "验证码不合法";
        } else {
            Map info = new HashMap();
            // The phone number is encoded with ParamsEncoder before it is sent as player_id. The
            // verification code goes as pass unchanged.
            info.put("player_id", ParamsEncoder.encode(SDKRuntime.getInstance().getApplicationContext(), phoneNum));
            info.put("pass", verificationCode);
            BaseLoginStrategy loginStrategy = getCacheStrategy(getActivity(), LoginType.TYPE_MOBILE_LOGIN);
            if (loginStrategy != null) {
                loginStrategy.setLoginInfo(info);
                // The login info is set and the observer registered before startBind, so the
                // request carries credentials and its result is heard.
                SDKRuntime.getInstance().addObserver(this.mBindObserver, 0);
                loginStrategy.startBind();
                return;
            }
            // Without a strategy the failure is 10020003. The observer was never registered on
            // this path.
            bindCallback.onFail(10020003, "");
            return;
        }
        bindCallback.onFail(code, message);
    }

    private void bindThird(LoginType loginType) {
        // Registered before the strategy is looked up, so the null branch below has to remove it
        // again.
        SDKRuntime.getInstance().addObserver(this.mBindObserver, 0);
        BaseLoginStrategy loginStrategy = getCacheStrategy(getActivity(), loginType);
        if (loginStrategy != null) {
            loginStrategy.startBind();
        } else {
            SDKRuntime.getInstance().deleteObserver(this.mBindObserver);
            getCallback().onFail(10020003, "");
        }
    }

    @Override
    public void bind(Activity activity, IAccountParams iAccountParams, BindCallback bindCallback) {
        // Checked before setCallback, so this failure goes to the callback that was passed in and
        // leaves the stored state untouched.
        if (((UserManager) SDKRuntime.getInstance().getManager(0)).getUser() == null) {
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

    /**
     * Supplies the strategy used by the cached lookup. The listener's onSuccess is empty because a
     * bind's success is handled by mBindObserver. Its onFail ends the bind in the same way the
     * observer does.
     */
    @Override
    public BaseLoginStrategy getLoginStrategy(Activity activity, LoginType loginType) {
        return LoginStrategyFactory.getInstance().createStrategy(activity, loginType, new BaseLoginStrategy.LoginStrategyListener() {
            @Override
            public void onFail(int errCode, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
                LLog.reportErrorLog(BindImpl.TAG, "onFail: " + errCode);
                SDKRuntime.getInstance().deleteObserver(BindImpl.this.mBindObserver);
                BindImpl.this.getCallback().onFail(errCode, "");
            }

            @Override
            public void onSuccess(int code, Map<String, String> map, BaseLoginStrategy baseLoginStrategy) {
            }
        });
    }
}
