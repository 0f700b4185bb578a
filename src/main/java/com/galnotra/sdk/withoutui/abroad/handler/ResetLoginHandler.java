package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.j2;
import com.galnotra.sdk.l1;
import com.galnotra.sdk.m0;
import com.galnotra.sdk.p;
import com.galnotra.sdk.s;
import com.galnotra.sdk.w1;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetLoginHandler extends BaseAccountImpl<LoginCallback> {

    public static final String TAG = "ResetLoginHandler";

    public User user;

    public void resetAccount(String account, String pwd, LoginCallback callback){
        if(callback == null) { return; }

        try{
            setCallback(callback);
            if(TextUtils.isEmpty(account) || !account.contains("@")){
                callback.onFail(40000006, "", null);
                return;
            }

            if(TextUtils.isEmpty(pwd)){
                callback.onFail(40000008, "", null);
                return;
            }

            l1 userManager = (l1) SDKRuntime.getInstance().getManager(0);
            user = userManager.a();
            if(user == null){ return;}

            HashMap<String, String> info = new HashMap<>();
            info.put("login_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            info.put("player_id", account);
            info.put("pass", pwd.trim());
            info.put("auth_type", String.valueOf(0));
            info.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
            info.put("app_token", user.getAppToken());
            info.put("app_uid", String.valueOf(user.getAppUid()));

            SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
            m0 loginManager = (m0) SDKRuntime.getInstance().getHandler(0);
            loginManager.a(info);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final j2 mLoginObserver = new j2() {

        @Override
        public void onResLoginSuccess(int requestCode, Map<String, String> extendInfo, JSONObject resObj) {
            LLog.reportTraceLog(TAG, "=== onResLoginSuccess ===");
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            s dbHelper = (s) SDKRuntime.getInstance().getDBHelper(0);
            l1 userManager = (l1) SDKRuntime.getInstance().getManager( 0 );

            user = userManager.a();
            if(user == null){
                LLog.re(TAG, "user is null");
                return;
            }

            try{
                String appToken = resObj.getString("app_token");
                user.setAppToken(appToken);
                userManager.a(user);

                //更新数据库
                w1 oldLoginInfo = userManager.b();
                w1 cacheLoginInfo = new w1(user);
                if(oldLoginInfo != null) {
                    cacheLoginInfo.a(oldLoginInfo.a());
                    cacheLoginInfo.a(oldLoginInfo.b());
                }
                userManager.a(cacheLoginInfo);
                p.a.a(user.getAppUid(), appToken);

                getCallback().onSuccess(user);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onResLoginFail(int code, Map<String, String> extendInfo, JSONObject response) {
            LLog.reportTraceLog(TAG, "=== onResLoginFail === " + code);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            getCallback().onFail(code, "", null);
        }
    };

}
