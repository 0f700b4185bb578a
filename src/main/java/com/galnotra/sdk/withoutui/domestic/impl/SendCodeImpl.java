package com.galnotra.sdk.withoutui.domestic.impl;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.u5;
import com.galnotra.sdk.withoutui.interfaces.account.ISendPhoneCode;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.y2;
import com.galnotra.sdk.z0;

import java.util.Map;

/**
 * 发送验证码的实现类
 */
public class SendCodeImpl extends BaseAccountImpl<SendCodeCallback> implements ISendPhoneCode {
    public static final String TAG = "ParkSendCodeImpl";

    public final y2 mVerifyObserver = new y2(){

        @Override
        public void onFail(int i, int i1, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(mVerifyObserver);
            LLog.reportErrorLog(TAG,"send verify failed, errcode = " + i1);
            getCallback().onFail(i1,"");
        }

        @Override
        public void onSuccess(int i, int i1, Map<String, String> map) {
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

        if (!u5.h(phoneNum)) {
            callback.onFail(40000003,
                    "手机号格式不正确, 请重新输入");
            return;
        }
        SDKRuntime.getInstance().addObserver(mVerifyObserver, 0);
        z0 handler= ((z0)SDKRuntime.getInstance().getHandler(2));
        handler.a(phoneNum);
    }
}
