/*
 * Starts a local StandInServer, points every SDK host setting and the log uploads at it, builds a
 * Robolectric activity, and initialises the SDK on that activity. Tests drive asynchronous SDK
 * calls through await, which runs the main looper until a callback object reports completion or
 * ten seconds pass. The Login and Done callbacks store their outcome in public fields and are also
 * the Callable that await polls, so a test passes the same object to the SDK and to await. Other
 * helpers read the SDK's broadcasts to the app and complete a captcha round trip.
 */
package com.galnotra.sdk.withoutui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.captcha.CaptchaActivity;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.logger.LogManager;
import com.galnotra.sdk.withoutui.domestic.params.PhoneParams;
import com.galnotra.sdk.withoutui.interfaces.callback.BindCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ChangePwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SetPwdCallback;
import com.galnotra.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/** A game under test: the stand-in server, the SDK started on it, a screen, and callbacks that remember. */
public class GameHost {
    public final StandInServer server;
    public final Activity activity;

    /** more settings come as name, value, name, value... */
    public GameHost(boolean foreign, String... moreSettings) throws Exception {
        server = StandInServer.start(0);
        Map<String, String> settings = new HashMap<>();
        // Every host setting gets the same local base URL, so all SDK requests reach the one
        // server; the loop below runs after these puts, so extra settings can override any of
        // them.
        settings.put("lilith_sdk_account_host", "http://127.0.0.1:" + server.getPort());
        settings.put("support_host", "http://127.0.0.1:" + server.getPort());
        settings.put("lilith_sdk_i18n_cdn_host", "http://127.0.0.1:" + server.getPort());
        settings.put("lilithchat_sdk_host", "http://127.0.0.1:" + server.getPort());
        settings.put("lilith_sdk_diagnose_host", "http://127.0.0.1:" + server.getPort());
        settings.put("lilith_sdk_is_foreign", String.valueOf(foreign));
        // Arguments are read as pairs, and a trailing name with no value is dropped because the
        // loop stops once i + 1 reaches the length; for example ("a", "1", "b") adds only a=1.
        for (int i = 0; i + 1 < moreSettings.length; i += 2) {
            settings.put(moreSettings[i], moreSettings[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so init receives a live
        // activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the log servers: the SLS endpoint, and LogManager's https host, whose certificate the device trusts
        settings.put("lilith_sdk_sls_endpoint", "http://127.0.0.1:" + server.getPort());
        // This replaces the default socket factory for the whole process, so every later
        // HttpsURLConnection in the test run uses the test certificate, not only the log host.
        HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.tls().getSocketFactory());
        // startTls returns the port of the TLS listener. The override is set before init, so it is
        // already in place when the SDK first runs.
        LogManager.getInstance().setOverrideLogHost("127.0.0.1:" + server.startTls());
        LilithSDK.getInstance().init(activity, settings);
    }

    public void stop() {
        // Only the server is stopped; the SDK singleton and the default socket factory set in the
        // constructor stay in place for the next test.
        server.stop();
    }

    /**
     * The condition is checked before each idle, so an already finished callback returns at once.
     * Otherwise the loop fails with "timed out" once ten seconds have passed since entry.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, where results posted to the main thread
            // wait until the test idles it.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** the last broadcast of this type that the SDK's screens sent the game, or null */
    public static Intent broadcast(int type) {
        // Only intents with the SDK's required action count. The list is scanned from the end so
        // the newest match wins, and an intent without a "type" extra reads as -1.
        String action = Constants.BroadcastConstants.getRequiredAction(RuntimeEnvironment.getApplication());
        List<Intent> intents = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction()) && intents.get(i).getIntExtra("type", -1) == type) {
                return intents.get(i);
            }
        }
        return null;
    }

    /**
     * Because broadcast returns the newest match, an older broadcast of the same type that is
     * already recorded ends the wait at once.
     */
    public static Intent awaitBroadcast(final int type) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast(type) != null;
            }
        });
        return broadcast(type);
    }

    /** answers a captcha page the SDK opened, as the game forwards onActivityResult */
    public void passCaptcha() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peeking leaves the pending start in place for getNextStartedActivityForResult
                // below; consuming it here would lose the intent during polling.
                return Shadows.shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The captcha page is built from the exact intent the SDK started. Its result is whatever
        // it set by the end of setup, and it goes back to LLHAccount with the original request
        // code.
        Activity page = Robolectric.buildActivity(CaptchaActivity.class, started.intent).setup().get();
        ShadowActivity shadowPage = Shadows.shadowOf(page);
        Intent data = shadowPage.getResultIntent();
        LLHAccount.getInstance().onActivityResult(activity, started.requestCode, shadowPage.getResultCode(), data);
    }

    /** logs in by phone: the SMS code is read from the stand-in's inbox */
    public User loginByPhone(String phone) throws Exception {
        // The send must be acknowledged before server.lastCode is read, or the code could be
        // missing or an older one. The login outcome is not checked, so a failed login returns
        // null.
        Done sent = new Done();
        LLHAccount.getInstance().sendPhoneCode(phone, sent);
        await(sent);
        Login login = new Login();
        LLHAccount.getInstance().loginOrRegister(activity, new PhoneParams(phone, server.lastCode(phone)), login);
        await(login);
        return login.user;
    }

    public static class Login implements LoginCallback, Callable<Boolean> {
        public User user;
        public Integer code;
        /**
         * Kept on failure so tests can read details the server attached, such as an end time.
         */
        public Map<String, Object> extra;

        @Override
        public void onSuccess(User user) {
            this.user = user;
        }

        @Override
        public void onFail(int code, String msg, Map<String, Object> extra) {
            this.code = code;
            this.extra = extra;
        }

        @Override
        public Boolean call() {
            return user != null || code != null;
        }
    }

    /** the callbacks that end in onSuccess() or onFail(code, msg) */
    public static class Done implements SendCodeCallback, BindCallback, ChangePwdCallback, SetPwdCallback, CommonCallback,
            Callable<Boolean> {
        /**
         * Neither field is ever reset, so a Done serves one call only; reusing one would end the
         * next await at once.
         */
        public boolean success;
        public Integer code;

        @Override
        public void onSuccess() {
            success = true;
        }

        @Override
        public void onFail(int code, String msg) {
            this.code = code;
        }

        @Override
        public Boolean call() {
            return success || code != null;
        }
    }
}
