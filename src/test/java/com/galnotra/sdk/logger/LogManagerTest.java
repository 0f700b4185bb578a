/*
 * Drives the logger through a started GameHost under Robolectric. Reports, logs and crashes go
 * into LogManager's store, and the tests then idle the SDK's log loopers by hand so the posting
 * work runs. The bodies the host's server recorded for each path are then parsed as JSON and
 * checked. Each test builds its own host and tears it down after. Two tests point the log host at
 * a server that was started and stopped at once, so its sends fail and the stored rows stay to be
 * queried.
 */
package com.galnotra.sdk.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galnotra.sdk.withoutui.GameHost;
import com.galnotra.stub.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** LogManager as the started SDK runs it: its reports stored, then posted to the stand-in log server. */
@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {
    /**
     * Built anew in setUp; its server records every body posted, grouped by path.
     */
    private GameHost host;
    /**
     * Fetched when JUnit builds the test object, which it does once for each test method; every
     * call below goes through it.
     */
    private final LogManager logs = LogManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // the SDK's crash handler hands a crash on to the handler before it: none, not that of an earlier start
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The first test expects this start alone to have posted an install log.
        host = new GameHost(true);
    }

    @After
    public void tearDown() {
        // Pairs with the host built in setUp, so each test stops what it started.
        host.stop();
    }

    /** runs what was handed to the log threads of the SDK */
    private static void idleLogThreads() {
        // The list can include loopers whose threads have ended. The isAlive check skips those,
        // and the name prefix limits the idling to the SDK's log threads.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("lilith_sdk_log") && looper.getThread().isAlive()) {
                // Runs the tasks already queued on that looper, so work that postLogsImmediately
                // or report handed over has run by the time this returns.
                Shadows.shadowOf(looper).idle();
            }
        }
    }

    /**
     * Waits until the server holds at least one body for the path, then parses only the latest;
     * earlier bodies on the same path are ignored.
     */
    private JSONObject received(final String path) throws Exception {
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.server.logs(path).isEmpty();
            }
        });
        List<String> got = host.server.logs(path);
        return new JSONObject(got.get(got.size() - 1));
    }

    @Test
    public void reportsAreStoredThenPostedToTheLogPaths() throws Exception {
        JSONObject install = received("/log/lilith_install");
        assertEquals("android", install.getString("os_name"));

        // Stores one row of each kind: a begin-login report, a plain log, a role report and a
        // crash.
        logs.reportBeginLogin(1, "player-1");
        assertTrue(logs.insertLog(System.currentTimeMillis(), "{\"log\":\"it broke\"}"));
        logs.report("role_info", "open-1", "role-1", Arrays.asList("level", "7"), true);
        assertTrue(logs.insertCrash(System.currentTimeMillis(), "{\"crash\":\"NullPointerException\"}"));
        // Exactly the one crash inserted above is counted before anything is posted.
        assertEquals(1, logs.queryCrashes(10).size());
        // Asks for the post now, but the sending only runs when idleLogThreads drains the log
        // loopers.
        logs.postLogsImmediately();
        idleLogThreads();

        // begin_login and client_error each go to their own path. The role report, the crash and
        // the plain log are looked for among the content items on the shared client_log path.
        JSONObject login = received("/log/client_log/begin_login");
        assertEquals("1", login.getString("login_type"));
        assertEquals("player-1", login.getString("login_id"));
        assertTrue(received("/log/client_log/client_error").getString("content").contains("it broke"));
        boolean report = false;
        boolean crash = false;
        boolean log = false;
        for (String body : host.server.logs("/log/client_log")) {
            JSONArray content = new JSONObject(body).getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                JSONObject item = content.getJSONObject(i);
                // The flags are OR-ed over every body and item, so each row may arrive in any
                // batch. The 7 from the list given to report is expected under info2.
                report |= "role_info".equals(item.optString("type")) && "7".equals(item.optString("info2"))
                        && "open-1".equals(item.optString("open_id"));
                crash |= "NullPointerException".equals(item.optString("crash"));
                log |= "it broke".equals(item.optString("log"));
            }
        }
        assertTrue(report);
        assertTrue(crash);
        assertTrue(log);
        // After a successful post no report, log or crash rows are left to query.
        assertTrue(logs.queryReports(10).isEmpty());
        assertTrue(logs.queryLogsOrCrashes(10).isEmpty());
    }

    @Test
    public void anUncaughtCrashIsKeptAndPostedWithTheLogs() throws Exception {
        // Because setUp cleared the earlier default handler, the SDK's handler is the one this
        // crash reaches.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("the worker broke");
            }
        }, "game-worker");
        worker.start();
        // join returns only after the thread has ended, which is after its uncaught handler ran,
        // so the crash row is already stored.
        worker.join();
        assertEquals(1, logs.queryCrashes(10).size());
        logs.postLogsImmediately();
        idleLogThreads();
        JSONObject crash = null;
        for (String body : host.server.logs("/log/client_log")) {
            JSONArray content = new JSONObject(body).getJSONArray("content");
            for (int i = 0; i < content.length(); i++) {
                // Here only a crash item carries thread_name; if several match, the last one found
                // is kept.
                if (content.getJSONObject(i).has("thread_name")) {
                    crash = content.getJSONObject(i);
                }
            }
        }
        assertNotNull(crash);
        assertEquals("game-worker", crash.getString("thread_name"));
        assertEquals(worker.getId(), crash.getLong("thread_id"));
        assertTrue(crash.getString("crash").contains("IllegalStateException: the worker broke"));
    }

    @Test
    public void logsOverThreeKilobytesGoOutInParts() throws Exception {
        // Rows 0 to 9 are 311 characters each (8 for the opening, 1 digit, 300 x's, 2 for the
        // closing) and rows 10 to 14 are 312, so there are 4,670 characters in all.
        char[] text = new char[300];
        Arrays.fill(text, 'x');
        for (int i = 0; i < 15; i++) {
            assertTrue(logs.insertLog(System.currentTimeMillis(), "{\"log\":\"" + i + new String(text) + "\"}"));
        }
        // Five rounds of posting and idling, so the rows can go out in several batches one after
        // another.
        for (int i = 0; i < 5; i++) {
            logs.postLogsImmediately();
            idleLogThreads();
        }
        // Asking for all 15 rows and getting none back shows every part was sent.
        assertTrue(logs.queryLogsOrCrashes(15).isEmpty());
    }

    @Test
    public void anIntegerSettingAskedForAsALongIsALong() {
        // An Integer never equals a Long, so this passes only if the integer setting comes back
        // converted to Long.
        Long max = Utils.getConfigValue(RuntimeEnvironment.getApplication(), "status_bar_notification_info_maxnum", Long.class, 0L);
        assertEquals(Long.valueOf(999), max);
    }

    @Test
    public void aFailedSendKeepsItsRowsAndTheNextSendGoesOut() throws Exception {
        // Started and stopped at once, so its port has nothing listening and sends to it fail.
        StandInServer down = StandInServer.start(0);
        down.stop();
        logs.setOverrideLogHost("127.0.0.1:" + down.getPort());
        // The send fails while the log host points at the dead port, and the row stays stored.
        logs.report("purchase", Arrays.asList("gem-pack"), true);
        idleLogThreads();
        assertEquals(1, logs.queryReports(10).size());

        // startTls returns the port, which points the log host back at the host's own server.
        logs.setOverrideLogHost("127.0.0.1:" + host.server.startTls());
        logs.report("purchase", Arrays.asList("gold-pack"), true);
        idleLogThreads();
        assertTrue(received("/log/client_log").toString().contains("gold-pack"));
        // The older gem-pack row is still stored after gold-pack went out, so a later success
        // neither resends nor drops it.
        assertTrue(logs.queryReports(10).get(0).getText().contains("gem-pack"));
        assertEquals(1, logs.queryReports(10).size());
    }

    @Test
    public void theSameReportWithinTheHourIsDropped() throws Exception {
        // the log host is down, so that the stored reports stay to be counted
        StandInServer down = StandInServer.start(0);
        down.stop();
        logs.setOverrideLogHost("127.0.0.1:" + down.getPort());
        // Two identical open_shop reports and one with a different list: only the repeat is
        // dropped, which leaves two rows.
        logs.report("open_shop", Arrays.asList("main"), false);
        logs.report("open_shop", Arrays.asList("main"), false);
        logs.report("open_shop", Arrays.asList("side"), false);
        int stored = 0;
        for (LogItem item : logs.queryReports(20)) {
            // Only rows mentioning open_shop are counted, since the 20 queried may hold other
            // reports.
            stored += item.getText().contains("open_shop") ? 1 : 0;
        }
        assertEquals(2, stored);
    }
}
