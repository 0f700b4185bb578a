/*
 * Shared helper for domestic login flows. It keeps the app uid and token of a locked account for
 * later reads through its getters, and runs a captcha until a complete result comes back.
 * handleFailResult routes a login failure code. For 11030 it stores the lock's uid and token and
 * reports the lock end time. For 11027 and 11028 it starts a captcha whose result goes to the
 * supplied callback while the observer stays registered. Any other code unregisters the observer
 * and reports the failure.
 */
package com.galnotra.sdk.withoutui.domestic.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.LockedAccount;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountHelper {
    public static final class Holder {
        public static AccountHelper INSTANCE = new AccountHelper();
    }

    public static AccountHelper getInstance() {
        return Holder.INSTANCE;
    }

    public String mAppUid;

    public String mAppToken;

    // 验证失败或结果不完整时重新发起验证
    public void captcha(final Activity activity, final CaptchaCallback captchaCallback) {
        // Inside the anonymous listener, this is the listener itself, so each failure or
        // incomplete result restarts the captcha with the same listener. captchaCallback is called
        // only once both ticket and randStr are non-empty.
        CaptchaManager.getInstance().startCaptcha(activity, "qq", "", "", new CaptchaManager.Listener() {
            @Override
            public void onSucc(String provider, String ticket, String randStr) {
                if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                    CaptchaManager.getInstance().startCaptcha(activity, "qq", "", "", this);
                } else {
                    captchaCallback.onResult(ticket, randStr);
                }
            }

            @Override
            public void onFail(String provider, int code) {
                CaptchaManager.getInstance().startCaptcha(activity, "qq", "", "", this);
            }
        });
    }

    public interface CaptchaCallback {
        void onResult(String ticket, String randStr);
    }

    public void initActiveAccountAppUidAndToken(String appUid, String appToken) {
        mAppUid = appUid;
        mAppToken = appToken;
    }

    public String getActiveAccountAppUid() {
        return mAppUid;
    }

    public String getActiveAccountAppToken() {
        return mAppToken;
    }

    public void clearActiveAccountAppUidAndToken() {
        // Clearing stores empty strings, so the getters return "" after a clear but null before
        // any init.
        mAppUid = "";
        mAppToken = "";
    }

    public void handleFailResult(final Activity activity, int code, final JSONObject json, LoginObserver observer, final CaptchaCallback callback, LoginCallback loginCallback) {
        switch (code) {
            case 11030:
                SDKRuntime.getInstance().deleteObserver(observer);
                Gson gson = new Gson();
                // The whole failure JSON is parsed into LockedAccount; getLockInfo() is
                // dereferenced below, so the response must carry lock info.
                LockedAccount loginBean = gson.fromJson(json.toString(), LockedAccount.class);
                Long appUid = loginBean.getAppUid();
                String appToken = loginBean.getAppToken();
                // appUid is a Long, so String.valueOf stores the text "null" when the response has
                // no uid.
                AccountHelper.getInstance().initActiveAccountAppUidAndToken(String.valueOf(appUid), appToken);
                String endTime = loginBean.getLockInfo().getEndTime();

                Map<String, Object> extend = new HashMap<String, Object>();
                extend.put("endTime", endTime);
                // For a locked account, extend carries only the lock end time, and the message is
                // empty.
                loginCallback.onFail(code, "", extend);
                break;
            case 11028:
            case 11027:
                // The observer is not removed here, and loginCallback is not called; the captcha
                // result goes only to callback.
                AccountHelper.getInstance().captcha(activity, callback);
                break;

            default:
                SDKRuntime.getInstance().deleteObserver(observer);
                // Every other code reports with a null extend.
                loginCallback.onFail(code, "", null);
                break;
        }
    }
}
