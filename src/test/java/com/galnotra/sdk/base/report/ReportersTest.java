/*
 * Checks the reporters a started GameHost sets up. The tests drive LilithSDK through play() or
 * single calls, then read what reached the host's server paths or the recording
 * AdWordsConversionReporter and MobileAppTracker classes. play() runs a phone login, a role
 * report, an event, a revenue report and a paid PayActivity purchase. The received helpers poll
 * the server logs until the expected text appears rather than reading them at once. setUp clears
 * both recording classes, and tearDown stops the host each test assigns. The tests cover the
 * common log endpoint, the two Aliyun logstores, the AdWords and MAT reporters when configured,
 * which reporters exist without their settings, and a report with null params.
 */
package com.galnotra.sdk.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.galnotra.sdk.BaseReportHandler;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.report.ali.AliExpediteReporter;
import com.galnotra.sdk.base.report.ali.AliReporter;
import com.galnotra.sdk.base.strategy.pay.GoogleBillingService;
import com.galnotra.sdk.withoutui.GameHost;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The reporters the started SDK creates, fed by its login, pay screen and the game's LilithSDK calls. */
@RunWith(RobolectricTestRunner.class)
public class ReportersTest {
    /**
     * Logstore paths on the host's server: INTERIOR receives the SDK's own lifecycle events, and
     * CP receives the role info and the game's reported events.
     */
    private static final String INTERIOR = "/sls/lilith-sdk/client-sdk";
    private static final String CP = "/sls/lilith-sdk/client-sdk-cp";
    private final LilithSDK sdk = LilithSDK.getInstance();
    private GameHost host;
    /**
     * Uid of the phone login in play(); reports give open_id as this uid, a hyphen and the game
     * id, for example uid-game-1.
     */
    private long uid;

    @Before
    public void setUp() {
        AdWordsConversionReporter.reset();
        MobileAppTracker.reset();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** a game's session: a login by phone, the role, an event, a revenue and a paid purchase */
    private void play() throws Exception {
        // game-1 is the game id that ends each report's open_id.
        host = new GameHost(true, "lilith_sdk_app_id", "game-1");
        uid = host.loginByPhone("13800138000").getAppUid();
        sdk.reportWithRoleInfo(new RoleInfo("role-1", "Ann", 7, "s1"));
        // The common reporter turns event_value1 into info1, while the expedite reporter keeps
        // event_value1 and adds the token immediate, as aliReportersSendEachEventToTheirLogstores
        // checks.
        sdk.report("level_up", "immediate", Collections.singletonMap("event_value1", "8"));
        // Params are null here, yet revenue, currency and item id still reach the CP logstore as
        // revenue, currency and token.
        sdk.reportWithRevenue("Purchase", "gem100", "USD", 4.99, null);
        // The paid purchase through the pay screen produces the pre_purchase and purchase_success
        // events.
        GoogleBillingService.addProduct("gem100", "100 gems", 100);
        GoogleBillingService.answerNextPurchasePaid();
        Robolectric.buildActivity(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("pay_item_id", "gem100").putExtra("pay_value", 100)).setup();
    }

    /** what reached path once one of them holds text */
    private List<String> received(final String path, final String text) throws Exception {
        // Polls until the joined bodies at path contain text, then returns all logs there, earlier
        // ones included.
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.logs(path).toString().contains(text);
            }
        });
        return host.server.logs(path);
    }

    private JSONObject event(String path) throws Exception {
        // Each event has its own path under /log/client_log; the first body there is parsed once
        // any body contains source.
        List<String> got = received("/log/client_log/" + path, "source");
        return new JSONObject(got.get(0));
    }

    /** the reports in the bodies of /log/client_log once one of them holds text */
    private List<JSONObject> clientReports(String text) throws Exception {
        List<JSONObject> reports = new ArrayList<>();
        for (String body : received("/log/client_log", text)) {
            // Each body holds its report as the first element of a content array; any further
            // elements are not read.
            reports.add(new JSONObject(body).getJSONArray("content").getJSONObject(0));
        }
        return reports;
    }

    private void awaitMeasured(final int count) throws Exception {
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least count, so extra measurements cannot stall the wait; the test then
                // compares the whole list.
                return MobileAppTracker.measured().size() >= count;
            }
        });
    }

    @Test
    public void commonReporterSendsEachEventToTheLogServer() throws Exception {
        play();
        assertEquals("init", event("init").getString("source"));
        // A phone login reports login_type 8.
        assertEquals("8", event("begin_login").getString("login_type"));
        JSONObject end = event("end_login");
        assertEquals(String.valueOf(uid), end.getString("login_id"));
        assertEquals("true", end.getString("first_login"));
        assertEquals("pre_purchase", event("pre_purchase").getString("source"));
        assertEquals("purchase_success", event("purchase_success").getString("source"));
        boolean role = false;
        boolean levelUp = false;
        // Waits for the role report separately, since clientReports below waits only for level_up
        // text and the two may arrive in different bodies.
        received("/log/client_log", "\"type\":\"role_info\"");
        for (JSONObject report : clientReports("level_up")) {
            assertEquals(uid + "-game-1", report.getString("open_id"));
            // The |= keeps each flag set once any report matches, so the order of reports does not
            // matter.
            role |= "role_info".equals(report.getString("type")) && report.getString("role_info").contains("role-1");
            // The level_up report carries the role info set earlier, with role_level 7 from the
            // RoleInfo.
            levelUp |= "level_up".equals(report.getString("type")) && "8".equals(report.getString("info1"))
                    && new JSONObject(report.getString("role_info")).getInt("role_level") == 7;
        }
        assertTrue(role);
        assertTrue(levelUp);
    }

    @Test
    public void aliReportersSendEachEventToTheirLogstores() throws Exception {
        play();
        List<String> interior = received(INTERIOR, "purchase_success");
        for (String name : new String[]{"init", "begin_login", "end_login", "pre_purchase"}) {
            assertTrue(name, interior.toString().contains("\"event_name\":\"" + name + "\""));
        }
        // The last interior entry carries the role set in play().
        assertTrue(interior.get(interior.size() - 1).contains("role-1"));
        // CP holds, in order: the role_info event, the level_up report with info1, the expedite
        // copy with event_value1 and the token, and the revenue report with the item id as token.
        List<String> cp = received(CP, "Purchase");
        JSONObject role = new JSONObject(cp.get(0));
        assertEquals("role_info", role.getString("event_name"));
        assertEquals(uid + "-game-1", role.getString("open_id"));
        assertEquals("s1", role.getString("server_id"));
        assertEquals("8", new JSONObject(new JSONObject(cp.get(1)).getString("custom_content")).getString("info1"));
        JSONObject expedite = new JSONObject(new JSONObject(cp.get(2)).getString("custom_content"));
        assertEquals("8", expedite.getString("event_value1"));
        assertEquals("immediate", expedite.getString("token"));
        JSONObject revenue = new JSONObject(new JSONObject(cp.get(3)).getString("custom_content"));
        assertEquals("4.99", revenue.getString("revenue"));
        assertEquals("USD", revenue.getString("currency"));
        assertEquals("gem100", revenue.getString("token"));
    }

    @Test
    public void adwordsReporterReportsTheInstallLaunchReferrerAndTheListedEvents() throws Exception {
        // No config keys here; the AdWords settings go to sdk.init below, together with the
        // launched activity.
        host = new GameHost(true);
        // The launch intent's URL carries a gclid, and the whole URL is reported as the referrer.
        Activity launched = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/launch?gclid=g-1"))).setup().get();
        Map<String, String> settings = new HashMap<>();
        // Points the SLS endpoint at the host's server, so the other reporters send there.
        settings.put("lilith_sdk_sls_endpoint", "http://127.0.0.1:" + host.server.getPort());
        settings.put("lilith_sdk_adwords_conversion_id", "AW-1");
        settings.put("lilith_sdk_adwords_install_label", "install");
        settings.put("lilith_sdk_adwords_launch_label", "launch");
        settings.put("lilith_sdk_adwords_purchase_label", "buy");
        sdk.init(launched, settings);
        // Only listed events reach AdWords: tutorial_complete gives a tutorial conversion,
        // level_up gives remarketing with level taken from event_value1, Purchase gives the buy
        // conversion plus remarketing, and not_listed gives nothing.
        sdk.report("tutorial_complete", "", null);
        sdk.report("level_up", "", Collections.singletonMap("event_value1", "8"));
        sdk.report("not_listed", "", null);
        sdk.reportWithRevenue("Purchase", "gem100", "USD", 4.99, Collections.singletonMap("event_value1", "gem100"));

        // The install conversion is reported as not repeatable, before usage, referrer and the
        // launch conversion; the events follow in call order.
        assertEquals(Arrays.asList(
                "conversion AW-1 install 0.00 repeatable=false",
                "usage AW-1",
                "referrer https://game.example/launch?gclid=g-1",
                "conversion AW-1 launch 0.00 repeatable=true",
                "conversion AW-1 tutorial-label 0.00 repeatable=true",
                "remarketing AW-1 {action_type=level_up, level=8}",
                "conversion AW-1 buy 4.99 USD repeatable=true",
                "remarketing AW-1 {action_type=Purchase, currency=USD, item=gem100, value=4.99}"),
                AdWordsConversionReporter.reported());
    }

    @Test
    public void matReporterMeasuresTheSessionAndEvents() throws Exception {
        // Both MAT keys are set, so the tracker is created, measuring init with those keys and
        // then a session.
        host = new GameHost(true, "lilith_sdk_mat_advertiser_id", "adv-1", "lilith_sdk_mat_conversion_key", "key-1");
        sdk.report("level_up", "", Collections.singletonMap("event_value1", "8"));
        sdk.reportWithRevenue("Purchase", "gem100", "USD", 4.99, null);
        // Four entries: init, session and the two events.
        awaitMeasured(4);
        assertEquals(Arrays.asList(
                "init adv-1 key-1",
                "session",
                "event level_up revenue=0.0 currency=null attributes=[8, null, null, null, null]",
                "event Purchase revenue=4.99 currency=USD attributes=[null, null, null, null, null]"),
                MobileAppTracker.measured());
    }

    @Test
    public void aReporterIsLeftOutWithoutItsSettings() throws Exception {
        // Only the advertiser id is given, without the conversion key, so no MAT reporter is
        // created.
        host = new GameHost(true, "lilith_sdk_mat_advertiser_id", "adv-1");
        List<Class<?>> created = new ArrayList<>();
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            created.add(reporter.getClass());
        }
        // Without AdWords or MAT settings, only the common reporter and the two Ali reporters are
        // created, in this order.
        assertEquals(Arrays.<Class<?>>asList(CommonReporter.class, AliReporter.class, AliExpediteReporter.class), created);
        sdk.report("tutorial_complete", "", null);
        assertTrue(AdWordsConversionReporter.reported().isEmpty());
        assertTrue(MobileAppTracker.measured().isEmpty());
    }

    @Test
    public void aReportWithNoParamsGoesOutWithNoValues() throws Exception {
        host = new GameHost(true);
        sdk.report("tap", "immediate", null);
        JSONObject tap = clientReports("tap").get(0);
        assertEquals("tap", tap.getString("type"));
        // Null params give an empty info1 rather than a missing key.
        assertEquals("", tap.getString("info1"));
        List<String> cp = received(CP, "immediate");
        // Two CP entries: the tap event and the expedite copy, whose custom_content holds only the
        // token.
        assertEquals(2, cp.size());
        assertTrue(cp.get(0).contains("\"event_name\":\"tap\""));
        assertEquals("{\"token\":\"immediate\"}", new JSONObject(cp.get(1)).getString("custom_content"));
    }
}
