/*
 * Runs the abroad account flows, each by creating a fresh handler object for that one operation
 * and passing the caller's arguments and callback to it. The login, bind, reset and identify entry
 * points first check their inputs, through WithoutUIUtils or direct null checks, and then downcast
 * the parameter object to the concrete type they read fields from. The only shared state is
 * mStrategy: third-party login and bind store the handler's login strategy there, and
 * onActivityResult later hands activity results to it, so those flows depend on results being
 * routed back through this singleton.
 */
package com.galnotra.sdk.withoutui.abroad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadIdentifyParams;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadResetAccountParams;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.abroad.handler.AutoLoginHandler;
import com.galnotra.sdk.withoutui.abroad.handler.BindAccountHandler;
import com.galnotra.sdk.withoutui.abroad.handler.ChangePwdHandler;
import com.galnotra.sdk.withoutui.abroad.handler.CheckHandler;
import com.galnotra.sdk.withoutui.abroad.handler.ForgetAccountHandler;
import com.galnotra.sdk.withoutui.abroad.handler.LoginAccountHandler;
import com.galnotra.sdk.withoutui.abroad.handler.ResetLoginHandler;
import com.galnotra.sdk.withoutui.abroad.handler.SendCodeHandler;
import com.galnotra.sdk.withoutui.abroad.handler.SetPassHandler;
import com.galnotra.sdk.withoutui.abroad.handler.VietnamRealNameHandler;
import com.galnotra.sdk.withoutui.abroad.utils.WithoutUIUtils;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ChangePwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.CheckAccountCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SetPwdCallback;

public class LilithWithoutUIAbroad {

    /**
     * Log tag used for the trace and error logs of this class.
     */
    public static final String TAG = "LilithWithoutUIAbroad";

    /**
     * Holder idiom: INSTANCE is created once, thread-safely, when this nested class is first
     * initialized.
     */
    public static final class InstanceHolder {
        public static final LilithWithoutUIAbroad INSTANCE = new LilithWithoutUIAbroad();
    }

    public static  LilithWithoutUIAbroad getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Login strategy of the most recent third-party login or bind; it is null until the first such
     * call. Each of those calls replaces it, and this class never clears it, so onActivityResult
     * always reaches the latest one.
     */
    public BaseLoginStrategy mStrategy;

    /**
     * 邮箱登录注册
     */
    public void loginOrRegister(Activity activity, IAccountParams iAccountParams, LoginCallback callback) {
        // The cast below assumes an EmailLoginParams, and LLHAccount routes only that type here. A
        // different IAccountParams implementation would throw ClassCastException.
        if (WithoutUIUtils.checkLoginParamsValid(TAG, "loginOrRegister", activity, iAccountParams, callback)) {

            EmailLoginParams emailLoginParams = (EmailLoginParams) iAccountParams;

            LLog.reportTraceLog(TAG, "loginOrRegister, account = " + emailLoginParams.getAccount());

            // Account, code, password and subscribe flag are passed on unchanged from the params.
            new LoginAccountHandler().emailLogin(activity, emailLoginParams.getAccount(),
                    emailLoginParams.getCode(), emailLoginParams.getPassword(), emailLoginParams.isSubscribe(), callback);
        }
    }

    /**
     * 第三方登录注册
     */
    public void loginOrRegisterThirdPart(Activity activity, IAccountParams iAccountParams, LoginCallback callback) {
        if (WithoutUIUtils.checkLoginParamsValid(TAG, "loginOrRegisterThirdPart", activity, iAccountParams, callback)) {

            LLog.reportTraceLog(TAG, "loginOrRegisterThirdPart, loginType = " + iAccountParams.getType());

            // The handler is built with the login type and its strategy is stored before
            // thirdLogin starts. That way a result delivered to onActivityResult during the login
            // already finds the strategy.
            LoginAccountHandler loginAccountHandler = new LoginAccountHandler(activity, iAccountParams.getType());
            mStrategy = loginAccountHandler .getLoginStrategy();
            loginAccountHandler.thirdLogin(activity, callback);
        }
    }

    /**
     * 自动登录
     */
    public void startAutoLogin(Activity activity, LoginCallback loginCallback) {
        // Logs before the null check, so a call with a null activity or callback is still traced
        // but then returns without calling the callback.
        LLog.reportTraceLog(TAG, "startAutoLogin, activity = " + activity);
        if (activity == null || loginCallback == null) {
            return;
        }
        new AutoLoginHandler().autoLogin(activity, loginCallback);
    }

    /**
     * 账号切换
     */
    public void resetAccount(IAccountParams iAccountParams, LoginCallback callback) {
        // Unlike the login and bind paths, this check does not go through WithoutUIUtils and needs
        // no activity. A null params object or callback is only logged through LLog.re.
        if (iAccountParams != null && callback != null) {
            AbroadResetAccountParams resetAccountParams = (AbroadResetAccountParams) iAccountParams;

            LLog.reportTraceLog(TAG, "account = " + resetAccountParams.getAccount());
            new ResetLoginHandler().resetAccount(resetAccountParams.getAccount(), resetAccountParams.getCode(), callback);
        } else {
            LLog.re(TAG, "resetAccount : resetAccount or callback is null");
        }
    }

    /**
     * 邮箱绑定
     */
    public void bindEmail(Activity activity, IAccountParams iAccountParams, BindCallback callback) {
        if (WithoutUIUtils.checkBindParamsValid(TAG, "bindEmail", activity, iAccountParams, callback)) {

            // Bind uses the same EmailLoginParams type as login but passes only account, password
            // and subscribe flag, leaving the code field unread.
            EmailLoginParams bindParams = (EmailLoginParams) iAccountParams;

            LLog.reportTraceLog(TAG, "bindEmail, account = " + bindParams.getAccount());

            new BindAccountHandler().bindEmail(bindParams.getAccount(), bindParams.getPassword(),
                    bindParams.isSubscribe(), callback);
        }
    }

    /**
     * 第三方账号绑定
     */
    public void bindThirdPart(Activity activity, IAccountParams iAccountParams, BindCallback callback) {
        if (WithoutUIUtils.checkBindParamsValid(TAG, "bindThirdPart", activity, iAccountParams, callback)) {

            LLog.reportTraceLog(TAG, "bindThirdPart, loginType = " + iAccountParams.getType());

            // Uses the same ordering as third-party login: the strategy is saved before the bind
            // starts, so activity results can reach it.
            BindAccountHandler bindAccountHandler = new BindAccountHandler(activity, iAccountParams.getType());
            mStrategy = bindAccountHandler.getLoginStrategy();
            bindAccountHandler.bindThirdAccount(activity, iAccountParams.getType(), callback);
        }
    }

    /**
     * 账号是否存在
     */
    public void checkAccount(String account, CheckAccountCallback callback) {
        // This method and the set-password, send-code, forget-password and change-password methods
        // below do no validation here. They pass null arguments straight to their handlers.
        LLog.reportTraceLog(TAG, "checkAccount, account = " + account);
        new CheckHandler().checkAccount(account, callback);
    }

    /**
     * 设置密码
     */
    public void setPwd(String account, String code, String pwd, SetPwdCallback setPwdCallback) {
        LLog.reportTraceLog(TAG, "setPwd, account = " + account);
        new SetPassHandler().setPwd(account, code, pwd, setPwdCallback);
    }

    /**
     * 发送邮箱验证码
     */
    public void sendCode(String email, SendCodeCallback sendCodeCallback) {
        LLog.reportTraceLog(TAG, "sendCode, account = " + email);
        new SendCodeHandler().sendCode(email, sendCodeCallback);
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(String account, String code, String pwd, ForgetPwdCallback callback) {
        LLog.reportTraceLog(TAG, "forgetPwd, account = " + account);

        new ForgetAccountHandler().forgetPwd(account, code, pwd, callback);
    }

    /**
     * 修改密码
     */
    public void changePwd(String account, String oldPWD, String newPWD, ChangePwdCallback changePwdCallback) {
        LLog.reportTraceLog(TAG, "changePwd, account = " + account);
        new ChangePwdHandler().changePassword(account, oldPWD, newPWD, changePwdCallback);
    }

    /**
     * 越南 实人实名认证
     */
    public void realNameForVietnam(Context context, IIdentifyParams iIdentifyParams, IdentifyCallback identifyCallback) {
        // A null params object or callback returns silently with no log, unlike resetAccount.
        if (iIdentifyParams != null && identifyCallback != null) {
            AbroadIdentifyParams identifyParams = (AbroadIdentifyParams) iIdentifyParams;

            LLog.reportTraceLog(TAG, "realNameForVietnam");

            // Passes the params' eight fields unchanged, in this positional order, followed by the
            // callback.
            new VietnamRealNameHandler().identityForVi(identifyParams.getName(), identifyParams.getBirth(),
                    identifyParams.getIdNumber(), identifyParams.getSex(), identifyParams.getIdNumber_place(),
                    identifyParams.getIdNumber_date(), identifyParams.getEmail(), identifyParams.getPhone(), identifyCallback);
        }
    }

    /**
     * Reached from LLHAccount.onActivityResult after CaptchaManager has seen the result. Results
     * are forwarded only once a third-party login or bind has set mStrategy; otherwise they are
     * traced and go no further here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LLog.reportTraceLog(TAG, "onActivityResult");
        if (mStrategy != null) {
            mStrategy.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
