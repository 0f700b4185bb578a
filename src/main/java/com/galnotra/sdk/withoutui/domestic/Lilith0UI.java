/*
 * Single entry point for domestic account features without UI. Each public method returns silently
 * when a required argument is null, and otherwise delegates to one of the implementation objects
 * it owns. bind, third-party login and resetLogin also record the login strategy their
 * implementation has cached for the params type. onActivityResult forwards Activity results to the
 * strategy recorded last, so those results reach it only if the host passes them here.
 */
package com.galnotra.sdk.withoutui.domestic;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.domestic.impl.ActiveAccountImpl;
import com.galnotra.sdk.withoutui.domestic.impl.AutoLoginImpl;
import com.galnotra.sdk.withoutui.domestic.impl.BindImpl;
import com.galnotra.sdk.withoutui.domestic.impl.CancelAccountImpl;
import com.galnotra.sdk.withoutui.domestic.impl.IdentifyImpl;
import com.galnotra.sdk.withoutui.domestic.impl.LoginImpl;
import com.galnotra.sdk.withoutui.domestic.impl.ResetLoginImpl;
import com.galnotra.sdk.withoutui.domestic.impl.SendCodeImpl;
import com.galnotra.sdk.withoutui.domestic.impl.ThirdPartyLoginImpl;
import com.galnotra.sdk.withoutui.domestic.params.DomesticAutoLoginParams;
import com.galnotra.sdk.withoutui.domestic.params.DomesticThirdPartyParams;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;
import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;

public class Lilith0UI {
    /**
     * The implementation objects are created once with the singleton and reused for every call, so
     * any state they keep carries over between requests.
     */
    public final ActiveAccountImpl activeAccountImpl = new ActiveAccountImpl();
    public final AutoLoginImpl autoLoginImpl = new AutoLoginImpl();
    public final BindImpl bindImpl = new BindImpl();
    public final CancelAccountImpl cancelAccountImpl = new CancelAccountImpl();
    public final IdentifyImpl identifyImpl = new IdentifyImpl();
    public final LoginImpl loginImpl = new LoginImpl();
    public final ResetLoginImpl resetLoginImpl = new ResetLoginImpl();
    public final SendCodeImpl sendCodeImpl= new SendCodeImpl();
    public final ThirdPartyLoginImpl thirdPartyLoginImpl = new ThirdPartyLoginImpl();

    /**
     * The nested holder is initialized the first time getInstance reads it, so the instance is
     * created lazily and exactly once by JVM class initialization.
     */
    public static final class Holder {
        public static Lilith0UI INSTANCE = new Lilith0UI();
    }

    public static Lilith0UI getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 激活账号
     */
    public void activeAccount(CommonCallback callback) {
        // With no callback there is nowhere to report, so the call is dropped without any notice.
        if (callback == null) {
            return;
        }
        activeAccountImpl.activeAccount(callback);
    }

    /**
     * 账号绑定
     */
    public void bind(Activity activity, IAccountParams params, BindCallback callback) {
        if (activity == null || params == null || callback == null) {
            return;
        }
        bindImpl.bind(activity, params, callback);
        // The strategy is looked up after bind has been started, keyed by params.getType(), and
        // replaces any strategy recorded by an earlier flow.
        loginStrategy = bindImpl.getCacheStrategy(activity, params.getType());
    }

    /**
     * 账号注销
     */
    public void cancelAccount(String name, String idNumber, CommonCallback callback) {
        if (callback == null) {
            return;
        }
        cancelAccountImpl.cancelAccount(name, idNumber, callback);
    }

    /**
     * 玩家实名
     */
    public void identify(Activity activity, IIdentifyParams domesticIdentifyParams, IdentifyCallback callback) {
        if (activity == null || domesticIdentifyParams == null || callback == null) {
            return;
        }
        identifyImpl.identify(activity, domesticIdentifyParams, callback);
    }

    /**
     * 无UI版本初始化微博
     */
    public void initWeibo(Activity activity) {
        // Only the call is needed here: the returned strategy is discarded and loginStrategy is
        // left unchanged.
        thirdPartyLoginImpl.getLoginStrategy(activity, LoginType.TYPE_WEIBO_LOGIN);
    }

    /**
     * 快速登陆，自动注册
     */
    public void loginOrRegister(Activity activity, IAccountParams params, LoginCallback callback) {
        if (activity == null || params == null || callback == null) {
            return;
        }
        // Dispatch is on the concrete params class; params of any other IAccountParams type match
        // no branch, and the callback is never called.
        if (params instanceof DomesticAutoLoginParams) {
            autoLoginImpl.loginOrRegister(activity, params, callback);
        } else if (params instanceof PhoneParams) {
            loginImpl.loginOrRegister(activity, params, callback);
        } else if (params instanceof DomesticThirdPartyParams) {
            thirdPartyLoginImpl.loginOrRegister(activity, params, callback);
            // Only this branch records a strategy; auto and phone login keep whatever strategy an
            // earlier flow left.
            loginStrategy = thirdPartyLoginImpl.getCacheStrategy(activity, params.getType());
        }
    }

    /**
     * Null until bind, third-party login or resetLogin first runs; afterwards it holds the
     * strategy of the most recent of those calls.
     */
    public BaseLoginStrategy loginStrategy;
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // With no strategy recorded, the result is dropped; the activity argument is not used.
        if (loginStrategy != null) {
            loginStrategy.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 重设登陆参数
     */
    public void resetLogin(Activity activity, IAccountParams params, LoginCallback callback) {
        if (activity == null || params == null || callback == null) {
            return;
        }
        resetLoginImpl.resetLogin(activity, params, callback);
        // As in bind, the strategy is recorded after the reset request has been handed off.
        loginStrategy = resetLoginImpl.getCacheStrategy(activity, params.getType());
    }

    /**
     * 发送手机验证码
     * @param callback 回调函数
     */
    public void sendPhoneCode(final String phoneNo, SendCodeCallback callback) {
        // Only the callback is checked here; phoneNo is passed on as given, even when null.
        if (callback == null) {
            return;
        }
        sendCodeImpl.sendPhoneCode(phoneNo, callback);
    }
}
