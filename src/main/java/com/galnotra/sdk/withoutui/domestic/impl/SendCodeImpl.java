/*
 * Sends an SMS verification code to a phone number and reports the outcome to a SendCodeCallback.
 * sendPhoneCode stores the callback and rejects a malformed number at once; otherwise it registers
 * mVerifyObserver and asks the SmsCodeSender handler to send. The observer removes itself on
 * either result before calling the stored callback.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.withoutui.interfaces.account.ISendPhoneCode;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.SmsCodeObserver;
import com.galnotra.sdk.SmsCodeSender;

import java.util.Map;

/**
 * 发送验证码的实现类
 */
public class SendCodeImpl extends BaseAccountImpl<SendCodeCallback> implements ISendPhoneCode {
    public static final String TAG = "ParkSendCodeImpl";

    public final SmsCodeObserver mVerifyObserver = new SmsCodeObserver(){

        @Override
        public void onFail(int action, int errCode, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(mVerifyObserver);
            LLog.reportErrorLog(TAG,"send verify failed, errcode = " + errCode);
            getCallback().onFail(errCode,"");
        }

        @Override
        public void onSuccess(int action, int code, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(mVerifyObserver);
            LLog.d(TAG,"send verify success");
            getCallback().onSuccess();
        }
    };

    /**
     * 发送验证码
     */
    @Override
    public void sendPhoneCode(String phoneNum, SendCodeCallback callback) {
        setCallback(callback);

        // An invalid number fails here with a fixed message before the observer is registered, so
        // nothing needs removing.
        if (!InputValidator.isValidPhone(phoneNum)) {
            callback.onFail(WithoutUIConstants.ERR_PHONE_NUM_INVALID,
                    "手机号格式不正确, 请重新输入");
            return;
        }
        // Registering before sendCode ensures the reply reaches mVerifyObserver.
        SDKRuntime.getInstance().addObserver(mVerifyObserver, 0);
        SmsCodeSender handler= ((SmsCodeSender)SDKRuntime.getInstance().getHandler(2));
        handler.sendCode(phoneNum);
    }
}
