/*
 * Caches one login strategy per handled login type, so repeated requests for a type reuse the same
 * instance. getCacheStrategy asks getLoginStrategy for a new strategy on the first request for a
 * type and stores it in that type's field. Later requests for the same type return the stored
 * object.
 */
package com.galnotra.sdk.withoutui.interfaces.impl;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.account.IThirdParty;
import com.galnotra.sdk.withoutui.interfaces.callback.ICallback;

public abstract class ThirdAccountImpl<T extends ICallback> extends BaseAccountImpl<T> implements IThirdParty {
    public BaseLoginStrategy qqLoginStrategy = null;
    public BaseLoginStrategy wechatLoginStrategy = null;
    public BaseLoginStrategy weiboLoginStrategy = null;
    public BaseLoginStrategy mobileLoginStrategy = null;
    /**
     * The activity is used only when a strategy is built, so for a type already cached a later
     * call's activity is ignored. Any type outside the four handled cases returns null. A null
     * result from getLoginStrategy is stored as null, so the next call builds again.
     */
    public BaseLoginStrategy getCacheStrategy(Activity activity, LoginType type) {
        switch (type) {
            case TYPE_QQ_LOGIN:
                return null == qqLoginStrategy ? (qqLoginStrategy = getLoginStrategy(activity, type)) : qqLoginStrategy;
            case TYPE_WECHAT_LOGIN:
                return null == wechatLoginStrategy ? (wechatLoginStrategy = getLoginStrategy(activity, type)) : wechatLoginStrategy;
            case TYPE_MOBILE_LOGIN:
                return null == mobileLoginStrategy ? (mobileLoginStrategy = getLoginStrategy(activity, type)) : mobileLoginStrategy;
            case TYPE_WEIBO_LOGIN:
                return null == weiboLoginStrategy ? (weiboLoginStrategy = getLoginStrategy(activity, type)) : weiboLoginStrategy;
            default:
                return null;
        }
    }
}
