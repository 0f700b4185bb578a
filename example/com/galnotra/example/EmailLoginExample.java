/*
 * Runs an email login end to end under Robolectric. It starts a StandInServer, points the SDK's
 * account and log hosts at it, initializes LilithSDK with a built Activity, and calls
 * LLHAccount.loginOrRegister. The callback writes one line into a one-slot array. The test polls
 * that slot while idling the main looper, prints it and what the server recorded for
 * /log/lilith_install, then stops the server.
 */
package com.galnotra.example;

import android.app.Activity;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.logger.LogManager;
import com.galnotra.sdk.withoutui.LLHAccount;
import com.galnotra.sdk.withoutui.abroad.bean.EmailLoginParams;
import com.galnotra.sdk.withoutui.interfaces.callback.LoginCallback;
import com.galnotra.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * A game, played by Robolectric: it starts the stand-in server and the SDK, then logs in by email
 * through LLHAccount and prints the user it gets back.
 * Run: mvn test -Dtest=EmailLoginExample
 */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginExample {

    @Test
    public void logInByEmail() throws Exception {
        StandInServer server = StandInServer.start(0);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        Map<String, String> settings = new HashMap<>();
        settings.put("lilith_sdk_account_host", "http://127.0.0.1:" + server.getPort());
        // the log servers too: the Aliyun endpoint, and LogManager's https host, whose certificate the device trusts
        settings.put("lilith_sdk_sls_endpoint", "http://127.0.0.1:" + server.getPort());
        // Installed before init, so every HttpsURLConnection the SDK opens, LogManager's included,
        // uses the socket factory from StandInServer.tls() for the server's TLS port.
        HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.tls().getSocketFactory());
        LogManager.getInstance().setOverrideLogHost("127.0.0.1:" + server.startTls());
        LilithSDK.getInstance().init(game, settings);

        // An anonymous class may capture only effectively final locals, so the callback writes
        // into this array.
        final String[] result = new String[1];
        LLHAccount.getInstance().loginOrRegister(game, new EmailLoginParams("player@example.com", null, "secret1", false),
                new LoginCallback() {
                    @Override
                    public void onSuccess(User user) {
                        result[0] = "logged in: " + user + ", token " + user.getAppToken();
                    }

                    @Override
                    public void onFail(int code, String msg, Map<String, Object> extra) {
                        result[0] = "login failed: " + code;
                    }
                });
        // Polls for up to 10000 ms, idling the main looper so callbacks posted to it run; if
        // neither callback fires, null is printed.
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        System.out.println(result[0]);
        System.out.println("the log server received: " + server.logs("/log/lilith_install"));
        server.stop();
    }
}
