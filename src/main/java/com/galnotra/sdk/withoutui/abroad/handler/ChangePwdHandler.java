/*
 * Changes an email account's password and then refreshes the credentials stored on the device.
 * changePassword checks the address and both passwords, registers mResetPassObserver and asks the
 * reset handler to make the change. The observer unregisters itself. On success, refreshToken
 * saves any new app_token and app_uid to the user record, login info, token cache and log
 * parameters, and then the callback is told.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.AppTokenCache;
import com.galnotra.sdk.DbHelper;
import com.galnotra.sdk.LoginInfo;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.ResetPassObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;
import com.galnotra.sdk.withoutui.interfaces.callback.ChangePwdCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.Map;

import org.json.JSONObject;

public class ChangePwdHandler extends BaseAccountImpl<ChangePwdCallback> {
    public static final String TAG = "ChangePwdHandler";

    public void changePassword(String email, String currPass, String newPass, ChangePwdCallback callback) {
        if (callback == null) return;
        setCallback(callback);
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            getCallback().onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }
        // checkPass needs both passwords to be non-empty, both to pass
        // ParamsUtils.isValidPassword, and the two to differ. For example, giving the same string
        // for both fails with ERR_EMAIL_PASSWORD_INVALID.
        if (!checkPass(currPass, newPass)) {
            getCallback().onFail(WithoutUIConstants.ERR_EMAIL_PASSWORD_INVALID, "");
            return;
        }
        // The observer is registered before the request, so the result reaches this handler.
        SDKRuntime.getInstance().addObserver(mResetPassObserver, 0);
        ((ResetPassHandler) SDKRuntime.getInstance().getHandler(5)).resetPassword(email, currPass, newPass);
    }

    private boolean checkPass(String currPass, String newPass) {
        if (TextUtils.isEmpty(currPass)) return false;
        if (TextUtils.isEmpty(newPass)) return false;
        if (!ParamsUtils.isValidPassword(currPass)) return false;
        if (!ParamsUtils.isValidPassword(newPass)) return false;
        return !currPass.equals(newPass);
    }

    public final ResetPassObserver mResetPassObserver = new ResetPassObserver() {
        @Override
        public void onFail(int requestCode, int errorCode, Map<String, String> requestMap) {
            LLog.re(TAG, "reset pass fail, " + errorCode);
            SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
            getCallback().onFail(errorCode, "");
        }

        @Override
        public void onSuccess(int requestCode, Map<String, String> hashMap, JSONObject jsonObject) {
            try {
                LLog.d(TAG, "reset pass success");
                SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
                // A response without a non-empty app_token leaves the stored credentials as they
                // are. optLong returns 0 when app_uid is absent.
                if (jsonObject != null) {
                    String app_token = jsonObject.optString("app_token");
                    long app_uid = jsonObject.optLong("app_uid");
                    if (!TextUtils.isEmpty(app_token)) {
                        refreshToken(app_token, app_uid);
                    }
                }
                // Success is reported whether or not a token was refreshed.
                getCallback().onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void refreshToken(String app_token, long app_uid) {
        try {
            DbHelper dbHelper = (DbHelper) SDKRuntime.getInstance().getDBHelper(0);
            UserManager userManager = ((UserManager) SDKRuntime.getInstance().getManager(0));
            User user = userManager.getUser();
            // With no current user, nothing is updated.
            if (user != null) {

                // The user is updated and saved first, so the LoginInfo built from it below
                // carries the new token and uid.
                user.setAppToken(app_token);
                user.setAppUid(app_uid);
                userManager.saveUser(user);

                LoginInfo loginInfo = userManager.getLoginInfo();
                LoginInfo newLoginInfo = new LoginInfo(user);
                // Account and bound info are copied over from the previous LoginInfo, because only
                // the user is passed to the new one.
                if (loginInfo != null) {
                    newLoginInfo.setAccountInfo(loginInfo.getAccountInfo());
                    newLoginInfo.setBoundInfo(loginInfo.getBoundInfo());
                }
                userManager.saveLoginInfo(newLoginInfo);

                // The token cache is keyed by the new uid, and the log parameters get the same uid
                // and token.
                AppTokenCache.INSTANCE.save(Long.valueOf(user.getAppUid()), app_token);
                AliLogerLocalParmsCenter.getInstance().setAppUid(String.valueOf(user.getAppUid()));
                AliLogerLocalParmsCenter.getInstance().setAppToken(app_token);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
