/*
 * Sets a new password for an email account in two server steps: verify the code, then set the
 * password with the token the verification returns. setPwd validates the inputs and stores the
 * account and password. verifyCode registers mVerifyCodeObserver and asks the service at index 16
 * to verify. A 307 success stores the returned token in mToken and calls setPassword, which
 * registers mResetPassObserver and calls setPassword on the handler at index 5. Success ends by
 * marking the cached user as having a password.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.ResetPassObserver;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.withoutui.interfaces.callback.SetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.VerifyCodeService;

import java.util.Map;

import org.json.JSONObject;

public class SetPassHandler extends BaseAccountImpl<SetPwdCallback> {

    public static final String TAG = "SetPassHandler";

    /**
     * These fields carry state between the two steps; setPassword reads all three, so it relies on
     * setPwd and a successful verification having run first.
     */
    public String mAccount;
    public String mToken;
    public String mPwd;

    public void setPwd(String account, String code, String newPwd, SetPwdCallback callback){
        if(callback == null) { return; }

        setCallback(callback);
        if( TextUtils.isEmpty(account) || !account.contains("@") ){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }

        // The password is checked before the code, so a bad password with an empty code reports
        // ERR_EMAIL_PASSWORD_INVALID.
        if( !ParamsUtils.isValidPassword(newPwd )){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_PASSWORD_INVALID, "");
            return;
        }

        if(TextUtils.isEmpty(code)){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_CODE_INVALID, "");
            return;
        }

        mAccount = account;
        mPwd = newPwd;

        //验证码验证
        verifyCode(account, code);
    }

    /**
     * Repeats setPwd's checks for direct callers, but here an empty code fails with 10021002 and a
     * message rather than ERR_EMAIL_CODE_INVALID.
     */
    public void verifyCode(String account, String code){
        if( TextUtils.isEmpty(account) || !account.contains("@") ){
            getCallback().onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "account is invalid");
            return;
        }

        if( TextUtils.isEmpty(code) ){
            getCallback().onFail(10021002, "code is invalid");
            return;
        }

        SDKRuntime.getInstance().addObserver(mVerifyCodeObserver, 0);
        VerifyCodeService verifyCodeManager = (VerifyCodeService) SDKRuntime.getInstance().getHandler(16);
        verifyCodeManager.verifyCode(account, 0, code);
    }

    public void setPassword(){
        SDKRuntime.getInstance().addObserver(mResetPassObserver, 0);
        ResetPassHandler resetPassManager = (ResetPassHandler)SDKRuntime.getInstance().getHandler( 5 );
        resetPassManager.setPassword(mAccount, 0, mToken, mPwd);
    }

    public final VerifyCodeObserver mVerifyCodeObserver = new VerifyCodeObserver() {
        @Override
        public void sendSuccess(int requestCode, int loginType, Map<String, String> info, JSONObject response) {
            try{
                SDKRuntime.getInstance().deleteObserver(mVerifyCodeObserver);
                if( requestCode == 307){
                    // getString throws if token is missing; the exception is only printed and the
                    // callback gets no answer.
                    mToken = response.getString("token");

                    setPassword();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void sendFail(int requestCode, int errCode, Map<String, String> info, JSONObject response) {
            LLog.re(TAG, "set pass fail, because of verify code fail, errCode = " + errCode );
            SDKRuntime.getInstance().deleteObserver(mVerifyCodeObserver);
            // Only verification replies with 307 are forwarded, although the observer is removed
            // in every case.
            if( requestCode == 307){
                getCallback().onFail(errCode, "code verify fail");
            }
        }
    };

    public final ResetPassObserver mResetPassObserver = new ResetPassObserver() {
        @Override
        public void onFail(int requestCode, int code, Map<String, String> info) {
            LLog.re(TAG, "set pass fail, errCode = " + code);
            SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
            getCallback().onFail(code, "");
        }

        @Override
        public void onSuccess(int requestCode, int code, Map<String, String> extendInfo) {
            SDKRuntime.getInstance().deleteObserver(mResetPassObserver);
            // The caller is told of success first; hasPass is then set on the cached User object,
            // and nothing is saved here.
            getCallback().onSuccess();

            //设置缓存数据库标识
            UserManager userManager = (UserManager)SDKRuntime.getInstance().getManager(0);
            User user = userManager.getUser();
            if(user != null) {
                user.userInfo.setHasPass(true);
            }
        }
    };
}
