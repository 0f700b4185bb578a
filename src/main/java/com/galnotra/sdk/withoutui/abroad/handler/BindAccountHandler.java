/*
 * Links another sign-in method to the logged-in account. Email binding checks the input, hashes
 * the password and sends the request through the email bind handler. Third-party binding picks a
 * cached strategy for the chosen LoginType and calls startBind. Both paths register mBindObserver
 * first. On success it unregisters, records the bound type on the stored user and calls the
 * BindCallback. A strategy failure in onFail also unregisters it and reports the status code.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.BindObserver;
import com.galnotra.sdk.EmailBindHandler;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindAccountHandler extends BaseAccountImpl<BindCallback> implements BaseLoginStrategy.LoginStrategyListener {

    /**
     * One strategy per channel, each created on first use and reused for the life of this handler.
     */
    public BaseLoginStrategy fb_loginStrategy = null;
    public BaseLoginStrategy google_loginStrategy = null;
    public BaseLoginStrategy twitter_loginStrategy = null;
    public BaseLoginStrategy tiktok_loginStrategy = null;
    public BaseLoginStrategy line_loginStrategy = null;
    public BaseLoginStrategy steamLoginStrategy = null;
    /**
     * Strategy of the channel chosen most recently; onSuccess also replaces it with the strategy
     * it reports.
     */
    public BaseLoginStrategy mStrategy;
    public Map<String, String> mInfo = new HashMap<>();
    /**
     * The type being bound. mBindObserver reads it on success to add it to the user's bound types.
     */
    public LoginType mLoginType;

    public BindAccountHandler() {

    }

    /**
     * Picks the channel strategy up front, without setting a callback or registering the observer.
     */
    public BindAccountHandler(Activity activity, LoginType type) {
        initThirdChannelStrategy(activity, type);
    }

    public void bindEmail(String email, String pwd, boolean checked, BindCallback callback) {
        if (callback == null) return;
        setCallback(callback);
        // Only a non-empty address containing '@' passes; any other value fails with
        // ERR_EMAIL_ACCOUNT_INVALID.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            callback.onFail(40000008, "");
            return;
        }
        // Binding needs the current user's uid and token, so it fails with ERR_USER_IS_NULL when
        // nobody is logged in.
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        if (user == null) {
            callback.onFail(WithoutUIConstants.ERR_USER_IS_NULL, "");
            return;
        }
        mLoginType = LoginType.TYPE_EMAIL_LOGIN;
        Map<String, String> params = new HashMap<>();
        // The email is sent as player_id, and type and auth_type come from TYPE_EMAIL_LOGIN.
        params.put("player_id", email);
        params.put("type", String.valueOf(mLoginType.getLoginType()));
        params.put("auth_type", String.valueOf(mLoginType.getAuthType()));
        params.put("app_uid", String.valueOf(user.getAppUid()));
        // The password is trimmed and a fixed suffix is appended before hashing, so leading or
        // trailing spaces do not change the value sent.
        params.put("pass", PasswordHasher.hash(pwd.trim() + "PassHandler"));
        params.put("app_token", user.getAppToken());
        // The checked flag is sent as 1 or 0.
        params.put("is_subscribe", String.valueOf(checked ? 1 : 0));
        // The observer is registered before the bind request starts.
        SDKRuntime.getInstance().addObserver(mBindObserver, 0);
        ((EmailBindHandler) SDKRuntime.getInstance().getHandler(1)).bind(params, null);
    }

    public void bindThirdAccount(Activity activity, LoginType type, BindCallback callback) {
        if (callback == null) return;
        setCallback(callback);
        mLoginType = type;
        initThirdChannelStrategy(activity, type);
        SDKRuntime.getInstance().addObserver(mBindObserver, 0);
        // startBind is called only when a strategy has been picked for the type.
        if (mStrategy != null) {
            mStrategy.startBind();
        }
    }

    public BaseLoginStrategy getLoginStrategy() {
        return mStrategy;
    }

    /**
     * Each supported type is mapped through LoginType.parseValue with a fixed code and auth type
     * -1. The channel's strategy is created once, with this handler as listener, and then made
     * current.
     */
    public void initThirdChannelStrategy(Activity activity, LoginType loginType) {
        if (loginType == LoginType.TYPE_FACEBOOK_LOGIN) {
            LoginType facebookLoginType = LoginType.parseValue(2, -1);
            if (fb_loginStrategy == null) {
                fb_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, facebookLoginType, this);
            }
            mStrategy = fb_loginStrategy;
        } else if (loginType == LoginType.TYPE_GOOGLE_LOGIN) {
            LoginType googleLoginType = LoginType.parseValue(9, -1);
            if (google_loginStrategy == null) {
                google_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, googleLoginType, this);
            }
            mStrategy = google_loginStrategy;
        } else if (loginType == LoginType.TYPE_TWITTER_LOGIN) {
            LoginType twitterLoginType = LoginType.parseValue(11, -1);
            if (twitter_loginStrategy == null) {
                twitter_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, twitterLoginType, this);
            }
            mStrategy = twitter_loginStrategy;
        } else if (loginType == LoginType.TYPE_TIKTOK_LOGIN) {
            LoginType tiktokLoginType = LoginType.parseValue(15, -1);
            if (tiktok_loginStrategy == null) {
                tiktok_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, tiktokLoginType, this);
            }
            mStrategy = tiktok_loginStrategy;
        } else if (loginType == LoginType.TYPE_LINE_LOGIN) {
            LoginType lineLoginType = LoginType.parseValue(10, -1);
            if (line_loginStrategy == null) {
                line_loginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, lineLoginType, this);
            }
            mStrategy = line_loginStrategy;
        } else if (loginType == LoginType.TYPE_STEAM_LOGIN) {
            LoginType steamLoginType = LoginType.parseValue(16, -1);
            if (steamLoginStrategy == null) {
                steamLoginStrategy = LoginStrategyFactory.getInstance().createStrategy(activity, steamLoginType, this);
            }
            mStrategy = steamLoginStrategy;
        }
    }

    public final BindObserver mBindObserver = new BindObserver() {
        @Override
        public void onFail(int errCode, Map<String, String> request, JSONObject object) {
            // The observer removes itself first in both outcomes, so one bind request produces one
            // result.
            SDKRuntime.getInstance().deleteObserver(mBindObserver);
            getCallback().onFail(errCode, "");
        }

        @Override
        public void onSuccess(int requestCode, Map<String, String> request, JSONObject object) {
            SDKRuntime.getInstance().deleteObserver(mBindObserver);
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            // The bound type is recorded locally only when a user is present, but the callback
            // reports success either way.
            if (user != null) {
                user.userInfo.addBoundLoginType(mLoginType);
            }
            getCallback().onSuccess();
        }
    };

    @Override
    public void onFail(int httpStatusCode, Map<String, String> request, BaseLoginStrategy baseLoginStrategy) {
        // The strategy failed before a bind result came back, so the observer is dropped here.
        SDKRuntime.getInstance().deleteObserver(mBindObserver);
        getCallback().onFail(httpStatusCode, "");
    }

    @Override
    public void onSuccess(int requestCode, Map<String, String> info, BaseLoginStrategy baseLoginStrategy) {
        // Keeps the strategy that reported and its info; the caller is told nothing here, only by
        // mBindObserver.
        mStrategy = baseLoginStrategy;
        mInfo = info;
    }
}
