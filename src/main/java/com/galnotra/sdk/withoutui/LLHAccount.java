/*
 * Routes account operations from the game to one of two back ends, chosen by the runtime type of
 * the parameter object. Email, abroad auto-login, abroad reset, abroad identify and abroad
 * third-party types go to LilithWithoutUIAbroad, while phone, domestic auto-login, domestic
 * third-party and domestic identify types go to Lilith0UI. Operations that take plain strings or
 * nothing use a back end fixed per method. Each public method except getInstance catches any
 * Exception, reports it through LLog.reportErrorLog and returns normally, so failures never reach
 * the caller as exceptions.
 */
package com.galnotra.sdk.withoutui;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.withoutui.abroad.LilithWithoutUIAbroad;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadAutoLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadIdentifyParams;
import com.galnotra.sdk.withoutui.abroad.bean.AbroadResetAccountParams;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.abroad.bean.ThirdAbroadParams;
import com.galnotra.sdk.withoutui.domestic.Lilith0UI;
import com.galnotra.sdk.withoutui.domestic.params.DomesticAutoLoginParams;
import com.galnotra.sdk.withoutui.domestic.params.DomesticIdentifyParams;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.ILilith0UI;
import com.galnotra.sdk.withoutui.interfaces.abuse.WithoutUIAbuseManager;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ChangePwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.CheckAccountCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.HeartBeatCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SetPwdCallback;

/**
 * 游戏中调用Lilith的账号接口
 */
public class LLHAccount implements ILilith0UI {
    /**
     * Log tag passed to LLog for each error report from this class.
     */
    public static final String TAG = "LLHAccount";

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which the JVM
     * does once and thread-safely on first access, normally through getInstance.
     */
    public static final class InstanceHolder {
        public static final LLHAccount INSTANCE = new LLHAccount();
    }

    /**
     * Returns the one shared instance; the class holds no state besides the TAG constant, so
     * sharing it carries nothing between calls.
     */
    public static LLHAccount getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Checks run in the order abroad auto-login, email, abroad third-party, then the three
     * domestic types, and the first match wins. For example, a PhoneParams instance fails the
     * first three checks and is handed to Lilith0UI.loginOrRegister. Abroad auto-login passes only
     * activity and callback, dropping the params object. A null or unlisted params value fails
     * every check, so nothing happens and the callback is not called here.
     */
    @Override
    public void loginOrRegister(Activity activity, IAccountParams params, LoginCallback callback) {
        try{
            if (params instanceof AbroadAutoLoginParams) {
                LilithWithoutUIAbroad.getInstance().startAutoLogin(activity, callback);
            } else if (params instanceof EmailLoginParams) {
                LilithWithoutUIAbroad.getInstance().loginOrRegister(activity, params, callback);
            } else if (params instanceof ThirdAbroadParams) {
                LilithWithoutUIAbroad.getInstance().loginOrRegisterThirdPart(activity, params, callback);
            } else if (params instanceof PhoneParams || params instanceof DomesticAutoLoginParams || params instanceof DomesticThirdPartyParams) {
                Lilith0UI.getInstance().loginOrRegister(activity, params, callback);
            }
        }catch (Exception e){
            // Only the exception's string form is reported, and this method does not invoke the
            // callback itself on failure.
            LLog.reportErrorLog(TAG, "loginOrRegister: fail " + e);
        }
    }

    /**
     * Abroad reset takes no activity. Domestic reset accepts phone or domestic third-party params
     * but not domestic auto-login params, which match no branch and are ignored.
     */
    @Override
    public void resetLogin(Activity activity, IAccountParams params, LoginCallback callback) {
        try {
            if (params instanceof AbroadResetAccountParams) {
                LilithWithoutUIAbroad.getInstance().resetAccount(params, callback);
            } else if (params instanceof PhoneParams || params instanceof DomesticThirdPartyParams) {
                Lilith0UI.getInstance().resetLogin(activity, params, callback);
            }
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "resetLogin: fail " + e);
        }
    }

    /**
     * Email and abroad third-party binds go abroad, while phone and domestic third-party binds go
     * to Lilith0UI. Auto-login and reset param types match no branch and are ignored without
     * calling the callback.
     */
    @Override
    public void bind(Activity activity, IAccountParams params, BindCallback callback) {
        try{
            if (params instanceof EmailLoginParams) {
                LilithWithoutUIAbroad.getInstance().bindEmail(activity, params, callback);
            } else if (params instanceof ThirdAbroadParams) {
                LilithWithoutUIAbroad.getInstance().bindThirdPart(activity, params, callback);
            } else if (params instanceof PhoneParams || params instanceof DomesticThirdPartyParams) {
                Lilith0UI.getInstance().bind(activity, params, callback);
            }
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "bind: fail " + e);
        }
    }

    /**
     * Dispatches on IIdentifyParams rather than IAccountParams. Abroad identify params go to the
     * Vietnam real-name flow, and domestic ones go to Lilith0UI.identify.
     */
    @Override
    public void identify(Activity activity, IIdentifyParams params, IdentifyCallback callback) {
        try{
            if (params instanceof AbroadIdentifyParams) {
                LilithWithoutUIAbroad.getInstance().realNameForVietnam(activity, params, callback);
            } else if (params instanceof DomesticIdentifyParams) {
                Lilith0UI.getInstance().identify(activity, params, callback);
            }
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "identify: fail " + e);
        }
    }

    /**
     * Always targets the domestic back end; no abroad counterpart is called.
     */
    @Override
    public void initWeibo(Activity activity) {
        try{
            Lilith0UI.getInstance().initWeibo(activity);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "initWeibo: fail " + e);
        }
    }

    /**
     * The string-based methods from here through setPwd do no type dispatch. Account checks, email
     * codes and the three password operations always go abroad, and phone codes always go to
     * Lilith0UI.
     */
    @Override
    public void checkAccount(String account, CheckAccountCallback callback) {
        try{
            LilithWithoutUIAbroad.getInstance().checkAccount(account, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "checkAccount: fail " + e);
        }
    }

    @Override
    public void sendEmailCode(String account, SendCodeCallback callback) {
        try{
            LilithWithoutUIAbroad.getInstance().sendCode(account, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "sendEmailCode: fail " + e);
        }
    }

    @Override
    public void sendPhoneCode(String account, SendCodeCallback callback) {
        try{
            Lilith0UI.getInstance().sendPhoneCode(account, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "sendPhoneCode: fail " + e);
        }
    }

    @Override
    public void changePwd(String account, String oldPWD, String newPWD, ChangePwdCallback callback) {
        try{
            LilithWithoutUIAbroad.getInstance().changePwd(account, oldPWD, newPWD, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "changePwd: fail " + e);
        }
    }

    @Override
    public void forgetPwd(String account, String code, String pwd, ForgetPwdCallback callback) {
        try{
            LilithWithoutUIAbroad.getInstance().forgetPwd(account, code, pwd, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "forgetPwd: fail " + e);
        }
    }

    @Override
    public void setPwd(String account, String code, String pwd, SetPwdCallback callback) {
        try{
            LilithWithoutUIAbroad.getInstance().setPwd(account, code, pwd, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "setPwd: fail " + e);
        }
    }

    /**
     * Account activation and cancellation go only to Lilith0UI.
     */
    @Override
    public void activeAccount(CommonCallback callback) {
        try{
            Lilith0UI.getInstance().activeAccount(callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "activeAccount: fail " + e);
        }
    }

    @Override
    public void cancelAccount(String name, String idNumber, CommonCallback callback) {
        try{
            Lilith0UI.getInstance().cancelAccount(name, idNumber, callback);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "cancelAccount: fail " + e);
        }
    }

    /**
     * Forwards the same result to all three handlers in this order, so each can test whether
     * requestCode belongs to it. The captcha and third-party flows only see activity results if
     * the game forwards them through this method.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try{
            // All three forwards share one try block, so an exception here skips the two later
            // forwards.
            CaptchaManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            LilithWithoutUIAbroad.getInstance().onActivityResult(activity, requestCode, resultCode, data);
            Lilith0UI.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "onActivityResult: fail " + e);
        }
    }

    /**
     * Each call builds a new WithoutUIAbuseManager and starts it with onCreate. No reference is
     * kept here, so repeated calls create separate managers, and nothing in this class stops an
     * earlier one.
     */
    @Override
    public void setHeartBeatCallback(HeartBeatCallback heartBeatCallback) {
        try{
            WithoutUIAbuseManager withoutUIAbuseManager = new WithoutUIAbuseManager(heartBeatCallback);
            withoutUIAbuseManager.onCreate();
        }catch (Exception e){
            LLog.reportErrorLog(TAG, "setHeartBeatCallback: fail " + e);
        }
    }

}
