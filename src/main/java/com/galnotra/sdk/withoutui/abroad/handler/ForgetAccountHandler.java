/*
 * Resets a forgotten password for an email account and, on success, refreshes the stored session
 * with the token the server returns. forgetPwd validates the email and the new password, registers
 * mResetPassObserver with SDKRuntime, then asks the handler at index 5 to run forgetPassword. The
 * result arrives later on that observer, which unregisters itself and reports through the callback
 * saved by setCallback. When the response carries a non-empty app_token, refreshToken writes it
 * into the cached User, the saved LoginInfo, AppTokenCache and the logging parameters before the
 * caller hears of success.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.AppTokenCache;
import com.galnotra.sdk.ResetPassObserver;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.Map;

import org.json.JSONObject;

public class ForgetAccountHandler extends BaseAccountImpl<ForgetPwdCallback> {

    public static final String TAG = "ForgetHandler";

    public void forgetPwd(String account, String code, String newPwd, ForgetPwdCallback callback){
        // A null callback makes the call a silent no-op, since every later outcome is reported
        // through it.
        if(callback == null) { return; }

        // Stored before validation so the observer methods, which read getCallback(), reach this
        // caller.
        setCallback(callback);
        // Only a non-empty string containing "@" passes: "a@b" passes, while "ab" fails with
        // ERR_EMAIL_ACCOUNT_INVALID. The code argument is not checked here.
        if( TextUtils.isEmpty(account) || !account.contains("@") ){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }

        try{
            if( !ParamsUtils.isValidPassword(newPwd) ){
                callback.onFail(WithoutUIConstants.ERR_EMAIL_PASSWORD_INVALID, "");
                return;
            }

            // The observer is registered before the request is sent, so the reply has a listener
            // attached.
            SDKRuntime.getInstance().addObserver(mResetPassObserver, 0);
            ResetPassHandler resetPassManager = (ResetPassHandler)SDKRuntime.getInstance().getHandler( 5 );
            resetPassManager.forgetPassword(account, code, newPwd);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Each outcome first removes this observer from SDKRuntime, so one registration serves one
     * request.
     */
    public final ResetPassObserver mResetPassObserver = new ResetPassObserver() {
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
                // optString and optLong give "" and 0 when the keys are absent, so such a response
                // still reaches onSuccess with uid 0 and an empty token.
                String appToken = response.optString("app_token");
                long appUid = response.optLong("app_uid");

                // An empty token skips refreshToken and leaves the stored session unchanged.
                if(!TextUtils.isEmpty(appToken)) {
                    refreshToken(appToken, appUid);
                }

                getCallback().onSuccess(appUid, appToken);

            } else {
                getCallback().onFail(-1, "response is null");
            }
        }
    };

    /**
     * Only an existing cached user is updated; with no user nothing is saved. The new LoginInfo is
     * built from the updated user and then takes the account and bound info from the previous
     * LoginInfo, so those survive the overwrite.
     */
    private void refreshToken(String token, long uid) {
        try {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
            User user = userManager.getUser();
            if (user != null) {
                user.setAppToken(token);
                user.setAppUid(uid);
                userManager.saveUser(user);

                LoginInfo oldLoginInfo = userManager.getLoginInfo();
                LoginInfo cacheLoginInfo = new LoginInfo(user);
                if(oldLoginInfo != null) {
                    cacheLoginInfo.setAccountInfo(oldLoginInfo.getAccountInfo());
                    cacheLoginInfo.setBoundInfo(oldLoginInfo.getBoundInfo());
                }

                userManager.saveLoginInfo(cacheLoginInfo);
                AppTokenCache.INSTANCE.save(user.getAppUid(), token);

                //log::设置UID和token
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(token);
            }
        } catch (Exception e) {
            // A failure while saving is printed and swallowed, and the caller is still told of
            // success afterwards.
            e.printStackTrace();
        }
    }
}
