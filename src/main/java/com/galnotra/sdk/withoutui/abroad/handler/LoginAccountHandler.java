/*
 * Drives email login, by password or by code, and third-party channel login, then reports the
 * logged-in User or an error code through a LoginCallback. Email requests build a parameter map,
 * remember it in mInfo and the strategy in mStrategy, register mLoginObserver, and call login on
 * the handler at index 0. Third-party login picks a lazily cached strategy per channel in
 * initThirdChannelStrategy and starts it, and the strategy reports back through this class as its
 * listener. On failure CommonResultHandler gets tCaptchaManagerListener, and a captcha success
 * resends the remembered mInfo with the captcha fields added.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.withoutui.abroad.utils.CommonResultHandler;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.LoginStrategyFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginAccountHandler extends BaseAccountImpl<LoginCallback> implements BaseLoginStrategy.LoginStrategyListener {

    public static final String TAG = "EmailLoginHandler";

    /**
     * The strategy of the current request; the captcha retry sends its request with this same
     * strategy.
     */
    public BaseLoginStrategy mStrategy;
    /**
     * Each channel has one cached strategy, created on first selection and reused when the same
     * channel is selected again.
     */
    public BaseLoginStrategy fb_loginStrategy;
    public BaseLoginStrategy google_loginStrategy;
    public BaseLoginStrategy twitter_loginStrategy;
    public BaseLoginStrategy tiktok_loginStrategy;
    public BaseLoginStrategy line_loginStrategy;
    public BaseLoginStrategy steamLoginStrategy;
    /**
     * Parameters of the latest email login request, kept so the captcha retry and the 11027
     * failure path can reuse them.
     */
    public Map<String, String> mInfo = new HashMap<>();

    public LoginAccountHandler(){ }

    /**
     * Selects the third-party strategy at construction, so thirdLogin can start it.
     */
    public LoginAccountHandler(Activity activity, LoginType loginType){
        initThirdChannelStrategy(activity, loginType);
    }

    public void emailLogin(Activity activity, String account, String code, String pwd, boolean isOptIn, LoginCallback callback){
        setActivity(activity);
        setCallback(callback);
        if(TextUtils.isEmpty(account) || !account.contains("@")){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "", null);
            return;
        }

        // At least one of code or password must be present; with both empty the call fails with
        // 10021002 before any request.
        if(TextUtils.isEmpty(code) && TextUtils.isEmpty(pwd)){
            callback.onFail(10021002, "", null);
            return;
        }

        // When both are non-empty the password path wins and the code is ignored.
        if(!TextUtils.isEmpty(pwd)){
            sendPwdLoginRequest(account, pwd);
        }else if(!TextUtils.isEmpty(code)){
            sendCodeLoginRequest(account, code, isOptIn);
        }
    }

    /**
     * If no channel strategy has been chosen, the observer is registered but no login is started.
     */
    public void thirdLogin(Activity activity, LoginCallback callback){
        if(callback == null){ return; }
        setActivity(activity);
        setCallback(callback);
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);

        if (mStrategy != null) {
            mStrategy.startThirdLogin(0);
        }
    }

    public BaseLoginStrategy getLoginStrategy(){
        return mStrategy;
    }

    /**
     * Each supported LoginType maps to a value passed to LoginType.parseValue; for example
     * TYPE_GOOGLE_LOGIN becomes parseValue(9, -1). A type that matches no branch leaves mStrategy
     * unchanged.
     */
    public void initThirdChannelStrategy(Activity activity, LoginType loginType){
        if(loginType == LoginType.TYPE_FACEBOOK_LOGIN){
            LoginType type = LoginType.parseValue(2, -1);
            if(fb_loginStrategy == null){
                fb_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = fb_loginStrategy;
        }else if(loginType == LoginType.TYPE_GOOGLE_LOGIN){
            LoginType type = LoginType.parseValue(9, -1);
            if(google_loginStrategy == null){
                google_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = google_loginStrategy;
        }else if(loginType == LoginType.TYPE_TWITTER_LOGIN){
            LoginType type = LoginType.parseValue(11, -1);
            if(twitter_loginStrategy == null){
                twitter_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = twitter_loginStrategy;
        }else if(loginType == LoginType.TYPE_TIKTOK_LOGIN){
            LoginType type = LoginType.parseValue(15, -1);
            if(tiktok_loginStrategy == null){
                tiktok_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = tiktok_loginStrategy;
        }else if(loginType == LoginType.TYPE_LINE_LOGIN){
            LoginType type = LoginType.parseValue(10, -1);
            if(line_loginStrategy == null){
                line_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = line_loginStrategy;
        }else if(loginType == LoginType.TYPE_STEAM_LOGIN){
            LoginType type = LoginType.parseValue(16, -1);
            if(steamLoginStrategy == null){
                steamLoginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, type, this);
            }
            mStrategy = steamLoginStrategy;
        }
    }

    /**
     * A successful strategy step only records the strategy and its info; nothing is reported to
     * the caller here.
     */
    @Override
    public void onSuccess(int code, Map<String, String> info, BaseLoginStrategy loginStrategy) {
        this.mStrategy = loginStrategy;
        this.mInfo = info;
    }

    @Override
    public void onFail(int code, Map<String, String> info, BaseLoginStrategy loginStrategy) {
        LLog.e(TAG, "pre login failed " + code);
        SDKRuntime.getInstance().deleteObserver(mLoginObserver);
        getCallback().onFail(code, "", null);
    }

    /**
     * The code is sent trimmed as "pass" without hashing, and the opt-in flag is sent as
     * is_subscribe 1 or 0. The strategy for this path is created with a null listener, unlike the
     * password path.
     */
    private void sendCodeLoginRequest(String account, String code, boolean isOptIn){
        Map<String, String> loginInfo = new HashMap<>();
        loginInfo.put("account", account.trim());
        loginInfo.put("player_id", account.trim());
        loginInfo.put("pass", code.trim());
        loginInfo.put("auth_type", String.valueOf(0));
        loginInfo.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        loginInfo.put("is_subscribe", String.valueOf(isOptIn ? 1 : 0));

        BaseLoginStrategy loginStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_EMAIL_LOGIN, null);

        // After this, mInfo holds exactly this request's fields, which the captcha retry and the
        // 11027 path read.
        mInfo.clear();
        mInfo = loginInfo;
        mStrategy = loginStrategy;

        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        LoginHandler loginManager = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginManager.login(loginInfo, null, loginStrategy);
    }

    private void sendPwdLoginRequest(String account, String pwd){
        Map<String, String> info = new HashMap<>();
        // Sets the local variable and mStrategy in one step, with this handler as the strategy's
        // listener.
        BaseLoginStrategy loginStrategy = mStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_EMAIL_LOGIN, this);
        info.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        info.put("player_id", account.trim());
        info.put("account", account.trim());
        // The password is never sent as typed: the literal "PassHandler" is appended and the
        // result is passed through PasswordHasher.hash.
        info.put("pass", PasswordHasher.hash(pwd + "PassHandler"));
        info.put("auth_type", String.valueOf(0));

        mInfo.clear();
        mInfo = info;

        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        LoginHandler loginManager = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
        loginManager.login(info, null, loginStrategy);
    }

    /**
     * A captcha failure, or a success with an empty ticket or randStr, starts the captcha again
     * with this same listener.
     */
    public CaptchaManager.Listener tCaptchaManagerListener = new CaptchaManager.Listener() {
        @Override
        public void onFail(String provider, int code) {
            LLog.d(TAG, "captcha onFail");
            CaptchaManager.getInstance().startCaptcha(getActivity(), "qq", "", "", "", false, tCaptchaManagerListener);
        }

        @Override
        public void onSucc(String provider, String ticket, String randStr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randStr);
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                CaptchaManager.getInstance().startCaptcha(getActivity(), "qq", "", "", "", false, tCaptchaManagerListener);
            } else {
                // Copies mInfo so the captcha fields stay out of the remembered map. A password
                // login retried this way sends type, player_id, account, pass and auth_type plus
                // captcha_ticket and captcha_randstr.
                Map<String, String> info = new HashMap<>(mInfo);
                info.put("captcha_ticket", ticket);
                info.put("captcha_randstr", randStr);

                // Registered again because mLoginObserver removed itself when the earlier attempt
                // failed.
                SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
                LoginHandler loginManager = (LoginHandler) SDKRuntime.getInstance().getHandler(0);
                loginManager.login(info, null, mStrategy);
            }
        }
    };

    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onFail(int code, Map<String, String> extendInfo, JSONObject response) {
            LLog.e(TAG, "onFail: " + code);
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            // For 11027, the response and the remembered mInfo go to
            // thirdLoginNeedWrapWithIdAndToken, and the normal failure handling below still runs.
            if (code == 11027) {
                thirdLoginNeedWrapWithIdAndToken(extendInfo, response, mInfo);
            }

            // A false result ends here without calling the caller; only a true result reaches
            // onFail below.
            if (!CommonResultHandler.handleAutoAndQuickLoginFail(getActivity(), code, extendInfo, false, tCaptchaManagerListener)) {
                return;
            }

            getCallback().onFail(code, "", null);
        }

        @Override
        public void onSuccess(int requestCode, Map<String, String> extendInfo, JSONObject response) {
            LLog.d(TAG, "onSuccess: ");
            // The result is read from UserManager, not from the response; if no user is cached,
            // the success is reported as failure 10020002.
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager( 0 );
            User user = userManager.getUser();
            if(user == null){
                getCallback().onFail(10020002, "", null);
                return;
            }

            getCallback().onSuccess(user);
        }
    };

}
