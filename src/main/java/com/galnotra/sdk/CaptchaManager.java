/*
 * Starts CaptchaActivity for a result and keeps the caller's listener and provider in this
 * singleton until the result comes back. onActivityResult then hands a ticket and randstr, or the
 * result code, to that listener once and clears it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.captcha.CaptchaActivity;

/**
 * Asks the player to pass a captcha when the account server wants one (11027, 11028). The
 * captcha page answers through the game's onActivityResult, which hands it to onActivityResult here.
 */
public class CaptchaManager {
    /**
     * The request code that onActivityResult matches; other results are ignored.
     */
    public static final int REQUEST_CODE_CAPTCHA = 9101;
    private static final CaptchaManager INSTANCE = new CaptchaManager();

    public interface Listener {
        void onSucc(String provider, String ticket, String randstr);

        void onFail(String provider, int code);
    }

    /**
     * One captcha at a time: a second startCaptcha before the result replaces this listener, and
     * the first one never hears.
     */
    private Listener listener;
    private String provider;

    public static CaptchaManager getInstance() {
        return INSTANCE;
    }

    public void startCaptcha(Activity activity, String provider, String appId, String bizState, Listener listener) {
        // Defaults to an empty language and portrait.
        startCaptcha(activity, provider, appId, bizState, "", false, listener);
    }

    public void startCaptcha(Activity activity, String provider, String appId, String bizState, String lang,
                             boolean landscape, Listener listener) {
        // With no activity or listener, nothing starts and no callback fires.
        if (activity == null || listener == null) {
            return;
        }
        this.listener = listener;
        this.provider = provider;
        Intent intent = new Intent(activity, CaptchaActivity.class);
        intent.putExtra("provider", provider);
        intent.putExtra("app_id", appId);
        intent.putExtra("biz_state", bizState);
        intent.putExtra("lang", lang);
        intent.putExtra("landscape", landscape);
        activity.startActivityForResult(intent, REQUEST_CODE_CAPTCHA);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving after the listener was already served, are
        // ignored.
        if (requestCode != REQUEST_CODE_CAPTCHA || listener == null) {
            return;
        }
        Listener current = listener;
        // Cleared before the callback, so a repeated result is dropped and a captcha started from
        // inside the callback keeps its own listener.
        listener = null;
        // Only RESULT_OK with data counts as passed; a cancel, such as RESULT_CANCELED (0),
        // reaches onFail with that code.
        if (resultCode == Activity.RESULT_OK && data != null) {
            current.onSucc(provider, data.getStringExtra("ticket"), data.getStringExtra("randstr"));
        } else {
            current.onFail(provider, resultCode);
        }
    }
}
