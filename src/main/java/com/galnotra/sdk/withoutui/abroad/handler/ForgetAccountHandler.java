package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.p;
import com.galnotra.sdk.s2;
import com.galnotra.sdk.u0;
import com.galnotra.sdk.w1;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.Map;

import org.json.JSONObject;

public class ForgetAccountHandler extends BaseAccountImpl<ForgetPwdCallback> {

    public static final String TAG = "ForgetHandler";

    public void forgetPwd(String account, String code, String newPwd, ForgetPwdCallback callback){
        if(callback == null) { return; }

        setCallback(callback);
        if( TextUtils.isEmpty(account) || !account.contains("@") ){
            callback.onFail(40000006, "");
            return;
        }

        try{
            if( !ParamsUtils.isValidPassword(newPwd) ){
                callback.onFail(40000007, "");
                return;
            }

            SDKRuntime.getInstance().addObserver(mResetPassObserver, 0);
            u0 resetPassManager = (u0)SDKRuntime.getInstance().getHandler( 5 );
            resetPassManager.b(account, code, newPwd);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public final s2 mResetPassObserver = new s2() {
        @Override
        public void onFail(int requestCode, int code, Map<String, String> info) {
            LLog.re(TAG, "forget pass is fail, errCode = " + code);
            SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
            getCallback().onFail(code, "");
        }

        @Override
        public void onSuccess(int requestCode, Map<String, String> extendInfo, JSONObject response) {
            SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
            if(response != null) {
                String appToken = response.optString("app_token");
                long appUid = response.optLong("app_uid");

                if(!TextUtils.isEmpty(appToken)) {
                    refreshToken(appToken, appUid);
                }

                getCallback().onSuccess(appUid, appToken);

            } else {
                getCallback().onFail(-1, "response is null");
            }
        }
    };

    private void refreshToken(String token, long uid) {
        try {
            l1 userManager = (l1) SDKRuntime.getInstance().getManager(0);
            User user = userManager.a();
            if (user != null) {
                user.setAppToken(token);
                user.setAppUid(uid);
                userManager.a(user);

                w1 oldLoginInfo = userManager.b();
                w1 cacheLoginInfo = new w1(user);
                if(oldLoginInfo != null) {
                    cacheLoginInfo.a(oldLoginInfo.a());
                    cacheLoginInfo.a(oldLoginInfo.b());
                }

                userManager.a(cacheLoginInfo);
                p.a.a(user.getAppUid(), token);

                //log::设置UID和token
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
