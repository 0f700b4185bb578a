/*
 * Logs an existing cached user in again with an email verification code and stores the new app
 * token. resetAccount validates the email and the code, requires a cached User, builds a request
 * carrying that user's app token and uid, registers mLoginObserver, and calls resetLogin on the
 * handler at index 0. The observer answers through its onResLogin methods and removes itself
 * first. On success it writes the returned app_token into the User, the saved LoginInfo and
 * AppTokenCache before handing back the User.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.AppTokenCache;
import com.galnotra.sdk.DbHelper;
import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetLoginHandler extends BaseAccountImpl<LoginCallback> {

    public static final String TAG = "ResetLoginHandler";

    /**
     * Set from UserManager in resetAccount and read again when the reply arrives.
     */
    public User user;

    /**
     * The account is sent as given, without trimming, while the code is trimmed.
     */
    public void resetAccount(String account, String code, LoginCallback callback){
        if(callback == null) { return; }

        try{
            setCallback(callback);
            if(TextUtils.isEmpty(account) || !account.contains("@")){
                callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "", null);
                return;
            }

            if(TextUtils.isEmpty(code)){
                callback.onFail(WithoutUIConstants.ERR_EMAIL_CODE_INVALID, "", null);
                return;
            }

            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            user = userManager.getUser();
            // Logging in again needs the current session, so with no cached user the call fails
            // with 10020013 before any request.
            if(user == null){ callback.onFail(10020013, "", null); return;}

            HashMap<String, String> info = new HashMap<>();
            info.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            info.put("player_id", account);
            info.put("pass", code.trim());
            info.put("auth_type", String.valueOf(0));
            info.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
            // The current token and uid identify the session being logged in again.
            info.put("app_token", user.getAppToken());
            info.put("app_uid", String.valueOf(user.getAppUid()));

            SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
            LoginHandler loginManager = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
            loginManager.resetLogin(info);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final LoginObserver mLoginObserver = new LoginObserver() {

        @Override
        public void onResLoginSuccess(int requestCode, Map<String, String> extendInfo, JSONObject resObj) {
            LLog.reportTraceLog(TAG, "=== onResLoginSuccess ===");
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            DbHelper dbHelper = (DbHelper) SDKRuntime.getInstance().getDBHelper(0);
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager( 0 );

            user = userManager.getUser();
            // With no cached user at reply time, the reply is only logged and the callback gets
            // neither result.
            if(user == null){
                LLog.re(TAG, "user is null");
                return;
            }

            try{
                // getString throws if app_token is missing, which lands in the catch and reports
                // 10020001. Only the token changes; the uid keeps its earlier value.
                String appToken = resObj.getString("app_token");
                user.setAppToken(appToken);
                userManager.saveUser(user);

                //更新数据库
                LoginInfo oldLoginInfo = userManager.getLoginInfo();
                // Rebuilt from the updated user, keeping the account and bound info of the
                // previous LoginInfo.
                LoginInfo cacheLoginInfo = new LoginInfo(user);
                if(oldLoginInfo != null) {
                    cacheLoginInfo.setAccountInfo(oldLoginInfo.getAccountInfo());
                    cacheLoginInfo.setBoundInfo(oldLoginInfo.getBoundInfo());
                }
                userManager.saveLoginInfo(cacheLoginInfo);
                AppTokenCache.INSTANCE.save(user.getAppUid(), appToken);

                getCallback().onSuccess(user);
            }catch (Exception e){
                e.printStackTrace();
                getCallback().onFail(10020001, "", null);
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
