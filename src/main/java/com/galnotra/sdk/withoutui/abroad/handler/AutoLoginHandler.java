/*
 * Logs a returning user in silently and falls back to quick login when that is not possible or
 * fails. autoLogin stores the activity and callback, registers mLoginObserver and calls
 * doAutoLogin, which sends the cached user's uid and token through a TYPE_AUTO_LOGIN strategy.
 * Server results arrive on mLoginObserver, and its failures pass through CommonResultHandler and
 * then handleFailedResult. doQuickLogin tries TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN first and
 * TYPE_QUICK_LOGIN second. When a captcha is needed, tCaptchaManagerListener puts the ticket in
 * addParam and repeats whichever flow isAutoLogin names.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.abroad.utils.CommonResultHandler;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AutoLoginHandler extends BaseAccountImpl<LoginCallback> implements BaseLoginStrategy.LoginStrategyListener {
    public static final String TAG = "AutoLoginHandler";
    /**
     * Starts true and is cleared by doQuickLogin, so once the quick path has begun, a solved
     * captcha retries quick login instead of auto login.
     */
    public boolean isAutoLogin = true;
    public BaseLoginStrategy mStrategy;
    public User mAutoLoginUser;
    /**
     * Shared captcha parameters. The map is cleared on each solved captcha, so it holds only
     * captcha_ticket and captcha_randstr, and the same map is passed into the retry.
     */
    public final HashMap<String, String> addParam = new HashMap<>();
    public CaptchaManager.Listener tCaptchaManagerListener = new CaptchaManager.Listener() {

        @Override
        public void onFail(String provider, int code) {
            LLog.d(TAG, "captcha onFail");
            // On failure the captcha is restarted with the same arguments, and no failure reaches
            // the login callback from here.
            CaptchaManager.getInstance().startCaptcha(getActivity(), "qq", "", "", "", false, tCaptchaManagerListener);
        }

        @Override
        public void onSucc(String provider, String ticket, String randstr) {
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket + ", randStr = " + randstr);
            // The retry needs both values, so if either one is empty the captcha is shown again.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randstr)) {
                CaptchaManager.getInstance().startCaptcha(getActivity(), "qq", "", "", "", false, tCaptchaManagerListener);
                return;
            }
            addParam.clear();
            addParam.put("captcha_ticket", ticket);
            addParam.put("captcha_randstr", randstr);
            if (isAutoLogin) {
                doAutoLogin(addParam);
            } else {
                doQuickLogin(addParam);
            }
        }
    };
    public final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> map, JSONObject jsonObject) {
            LLog.d(TAG, "onLoginFail errCode = " + errCode + "request = " + map);
            // The result handler gets tCaptchaManagerListener so that it can start a captcha, and
            // handleFailedResult runs only when it returns true. The observer is not removed here,
            // so a retried request still reports to it.
            if (CommonResultHandler.handleAutoAndQuickLoginFail(getActivity(), errCode, map, false, tCaptchaManagerListener)) {
                handleFailedResult(errCode, map);
            }
        }

        @Override
        public void onSuccess(int requestCode, Map<String, String> request, JSONObject object) {
            // The observer unregisters before reading the user. The user comes from UserManager
            // rather than from the response, and if none is stored the failure is reported as
            // 10020002.
            SDKRuntime.getInstance().deleteObserver(mLoginObserver);
            User resultUser = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            if (resultUser == null) {
                getCallback().onFail(10020002, "", null);
            } else {
                getCallback().onSuccess(resultUser);
            }
        }
    };

    // 进入自动登录流程
    public void autoLogin(Activity activity, LoginCallback loginCallback) {
        // Both arguments are required; if either is null, the call returns without any callback.
        if (loginCallback == null) return;
        if (activity == null) return;
        setActivity(activity);

        setCallback(loginCallback);
        mAutoLoginUser = SDKRuntime.getInstance().getAutoLoginUser();
        // The observer is registered before doAutoLogin starts the request, so its result reaches
        // mLoginObserver.
        SDKRuntime.getInstance().addObserver(mLoginObserver, 0);
        doAutoLogin(null);
    }

    private void doQuickLogin(HashMap<String, String> addParam) {
        // Marks the quick path as active for later captcha retries, before any strategy is
        // created.
        isAutoLogin = false;
        if (addParam == null) {
            addParam = new HashMap<>();
        }
        // The listener below captures this map for its fallback request, so it needs an
        // effectively final copy.
        final HashMap<String, String> finalAddParam = addParam;
        BaseLoginStrategy.LoginStrategyListener googleService = new BaseLoginStrategy.LoginStrategyListener() {
            @Override
            public void onFail(int httpStatusCode, Map<String, String> request, BaseLoginStrategy baseLoginStrategy) {
                // Inside this listener, this is googleService itself, so the fallback quick-login
                // strategy reports to it as well. When that fallback fails, its type is
                // TYPE_QUICK_LOGIN, so it takes the else branch and the callback gets its status
                // code.
                if (baseLoginStrategy == null || baseLoginStrategy.getType() == LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN) {
                    BaseLoginStrategy quickLoginStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, this);
                    if (quickLoginStrategy == null) {
                        getCallback().onFail(10020012, "", null);
                        return;
                    }
                    quickLoginStrategy.startLogin(null, finalAddParam);
                } else {
                    getCallback().onFail(httpStatusCode, "", null);
                }
            }

            // Does nothing; this class reports success only from mLoginObserver.onSuccess.
            @Override
            public void onSuccess(int httpStatusCode, Map<String, String> request, BaseLoginStrategy baseLoginStrategy) {

            }
        };
        // This is the first attempt. If the factory returns null, TYPE_QUICK_LOGIN is created with
        // this handler as listener, and if that is null too the caller gets 10020012.
        BaseLoginStrategy quickStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN, googleService);
        if (quickStrategy == null) {
            quickStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, this);
            if (quickStrategy == null) {
                LLog.d(TAG, "quick strategy is close");
                getCallback().onFail(10020012, "", null);
                return;
            }
        }
        quickStrategy.startLogin(null, addParam);
    }

    /**
     * 自动登录失败，进入快速登陆
     */
    private void handleFailedResult(int errCode, Map<String, String> request) {
        // Without the original request the failing login type is unknown, so the flow goes
        // straight to quick login.
        if (request != null) {
            LoginType loginType = Constants.HttpsConstants.parseLoginTypeFromAttrs(request);
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                    // For these two codes the result depends on the stored user. If
                    // aboradHasBindAnyOne is true, the error is reported; otherwise, or when there
                    // is no user (after logging), the switch breaks to quick login. Example:
                    // errCode 113 with a user bound to nothing ends in doQuickLogin(null), while a
                    // code such as 500 is reported at once.
                    if (errCode == 113 || 11025 == errCode) {
                        // 这里要通知外面
                        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
                        if (user == null) {
                            LLog.re(TAG, "Auto login ERR_SERVER_VALID_FAILED But User is Null");
                        } else if (user.userInfo.aboradHasBindAnyOne()) {
                            getCallback().onFail(errCode, "", null);
                            return;
                        }
                    } else {
                        getCallback().onFail(errCode, "", null);
                        return;
                    }
                    break;
                // A failed quick login is reported with its own code in both branches.
                case TYPE_QUICK_LOGIN:
                    if (errCode == 139) {
                        getCallback().onFail(139, "", null);
                        return;
                    }
                    getCallback().onFail(errCode, "", null);
                    return;
                case TYPE_GOOGLE_PLAY_GAMES_SERVICES_LOGIN:
                    BaseLoginStrategy quickLoginStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_QUICK_LOGIN, this);
                    if (quickLoginStrategy == null) {
                        getCallback().onFail(10020012, "", null);
                        return;
                    }
                    // This retry passes no extra parameters, unlike doQuickLogin, and its failure
                    // goes to this handler's onFail.
                    quickLoginStrategy.startLogin();
                    return;
                // Any other login type ends here, with no callback and no quick login.
                default:
                    return;
            }
        } else {
            LLog.re(TAG, "request is null, go quick login");
        }
        doQuickLogin(null);
    }

    public void doAutoLogin(HashMap<String, String> addParam) {
        Log.d(TAG, "doAutoLogin: ");
        // With no cached auto-login user there is nothing to send, so quick login is used instead.
        if (mAutoLoginUser != null) {
            try {
                Map<String, String> loginParam = new HashMap<>();
                // The server receives the cached uid as player_id and the cached app token as
                // pass.
                loginParam.put("player_id", "" + mAutoLoginUser.getAppUid());
                loginParam.put("pass", mAutoLoginUser.getAppToken());
                Bundle bundle = new Bundle();
                LoginType loginType = mAutoLoginUser.getLoginType();
                if (loginType != null) {
                    // A value of -1 means unset, so type and auth_type go into the bundle only
                    // when they are set.
                    if (loginType.getLoginType() != -1) {
                        bundle.putString("type", "" + loginType.getLoginType());
                    }
                    if (loginType.getAuthType() != -1) {
                        bundle.putString("auth_type", "" + loginType.getAuthType());
                    }
                }
                bundle.putString("user_name", mAutoLoginUser.getName());
                bundle.putString("player_id", "" + mAutoLoginUser.getAppUid());
                // Captcha values are merged in after the credentials, so a duplicate key would
                // overwrite them.
                if (addParam != null) {
                    loginParam.putAll(addParam);
                }
                // The strategy is created with a null listener, so its result is observed only
                // through mLoginObserver, which autoLogin registered.
                mStrategy = LoginStrategyFactory.getInstance().createStrategy(getActivity(), LoginType.TYPE_AUTO_LOGIN, null);
                if (mStrategy == null) {
                    getCallback().onFail(10020003, "", null);
                    return;
                }
                mStrategy.setLoginInfo(loginParam).startLogin(bundle);

            } catch (Exception e) {
                // Any exception while building or starting the request becomes error 10020001.
                getCallback().onFail(10020001, "", null);
            }
        } else {
            doQuickLogin(null);
        }
    }

    /**
     * Listener for the TYPE_QUICK_LOGIN strategies created with this handler; it forwards each
     * failure code unchanged.
     */
    @Override
    public void onFail(int errCode, Map<String, String> request, BaseLoginStrategy baseLoginStrategy) {
        getCallback().onFail(errCode, "", null);
    }

    @Override
    public void onSuccess(int requestCode, Map<String, String> request, BaseLoginStrategy baseLoginStrategy) {

    }
}
