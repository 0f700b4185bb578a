/*
 * Exercises the Aliyun log clients directly against a fresh GameHost that setUp starts and
 * tearDown stops. AliLogerInteriorManager uploads to the interior logstore and to its errorlog and
 * cp variants. LoggerHttpHelper fetches a CP token from the host's server and posts reports
 * without one, and AliLogerCpManager and AliLogerCenter send CP logs that carry a security token.
 * AliReportDiagnoseManager uploads a diagnosis and reports success or failure to a listener. Every
 * check waits on the server's logs or on a Result listener, since uploads finish after the calls
 * return.
 */
package com.galnotra.sdk.logalihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.DiagnoseReporter;
import com.galnotra.sdk.base.report.ali.AliReportDiagnoseManager;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LoggerHttpHelper;
import com.galnotra.sdk.logalihelper.logInterface.InitCallbackListener;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCPCenter;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCenter;
import com.galnotra.sdk.withoutui.GameHost;
import com.galnotra.stub.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** The Aliyun log clients of the started SDK, sending to the stand-in server's SLS and CP token paths. */
@RunWith(RobolectricTestRunner.class)
public class AliLogerTest {
    private static final String INTERIOR = "/sls/lilith-sdk/client-sdk";
    /**
     * The CP logstore that token-based clients write to; it differs from INTERIOR plus -cp, which
     * the interior manager uses.
     */
    private static final String CP = "/sls/lilith-cp/cp-log";
    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // A new host per test, so each test reads only its own server's logs.
        host = new GameHost(false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** the logs at path once one of them holds text */
    private List<String> logsOnce(final String path, final String text) throws Exception {
        GameHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.server.logs(path).toString().contains(text);
            }
        });
        return host.server.logs(path);
    }

    /**
     * Absolute URL for a path on the host's server, using the port the server bound.
     */
    private String url(String path) {
        return "http://127.0.0.1:" + host.server.getPort() + path;
    }

    /**
     * One listener for init, report and diagnose callbacks: success stays null until a callback
     * arrives, so call() serves as the await condition and the Boolean then tells which callback
     * came.
     */
    private static class Result implements InitCallbackListener, DiagnoseReporter.ReportListener, Callable<Boolean> {
        Boolean success;

        @Override
        public void initFail() {
            success = false;
        }

        @Override
        public void initSuccess() {
            success = true;
        }

        @Override
        public void onReportFail() {
            success = false;
        }

        @Override
        public void onReportSuccess() {
            success = true;
        }

        @Override
        public Boolean call() {
            return success != null;
        }
    }

    @Test
    public void interiorAndSdkCpLogsReachTheirLogstores() throws Exception {
        AliLogerInteriorManager logs = AliLogerInteriorManager.getInstance();
        HashMap<String, String> price = new HashMap<>();
        price.put("price", "6");
        logs.uploadInteriorLog("init", false);
        // The error log goes to its own store, INTERIOR-errorlog.
        logs.uploadInteriorLog("report_error_log", "it broke", true);
        logs.cpReportLog("purchase", "open-1", "role-1", "server-1", "", price, true);
        // List values become info fields by position, so 7, the second value, lands as info2.
        logs.cpReportEvents("role_info", "open-1", "role-1", "server-1", Arrays.asList("level", "7"), false);
        // reportInstall is called twice but lands once: the four cp entries are purchase,
        // role_info, install and extra id.
        logs.reportInstall(host.activity);
        logs.reportInstall(host.activity);
        logs.reportExtraId(host.activity, "ad-1");

        JSONObject init = new JSONObject(logsOnce(INTERIOR, "init").get(0));
        assertEquals("init", init.getString("event_name"));
        // android_id is filled in by the manager, not passed by the caller.
        assertFalse(init.getString("android_id").isEmpty());
        assertTrue(logsOnce(INTERIOR + "-errorlog", "it broke").get(0).contains("report_error_log"));
        // ad-1 is in the last cp upload, so waiting for it means all four are there.
        List<String> cp = logsOnce(INTERIOR + "-cp", "ad-1");
        assertEquals(4, cp.size());
        JSONObject purchase = new JSONObject(cp.get(0));
        assertEquals("role-1", purchase.getString("role_id"));
        assertEquals("6", new JSONObject(purchase.getString("custom_content")).getString("price"));
        assertEquals("7", new JSONObject(new JSONObject(cp.get(1)).getString("custom_content")).getString("info2"));
        assertTrue(cp.get(2).contains("reportInstall"));
    }

    @Test
    public void cpLogsGoWithThePlayersStsToken() throws Exception {
        Result init = new Result();
        // Asks for a token with the app token of a fresh phone login; on success init.success
        // becomes true.
        LoggerHttpHelper.getInstance().loggerCPInit(host.activity, url("/api/sdk/log/cp_token"),
                host.loginByPhone("13800138000").getAppToken(), init);
        GameHost.await(init);
        assertTrue(init.success);

        AliLogerCpManager cp = AliLogerCpManager.getInstance(host.activity);
        // The map, list, string and no-param overloads plus the static error log give five
        // entries, each with a non-empty token; index 1 is the list call.
        cp.cpReportEvents("level_up", new HashMap<>(Collections.singletonMap("level", "8")));
        cp.cpReportEvents("chapter", Arrays.asList("2"));
        cp.cpReportEvents("note", "hello");
        cp.cpReportEvents("tap");
        AliLogerCpManager.cpReportErrorLog("oops");
        List<String> got = logsOnce(CP, "oops");
        assertEquals(5, got.size());
        for (String log : got) {
            assertFalse(new JSONObject(log).getString("x-acs-security-token").isEmpty());
        }
        assertEquals("chapter", new JSONObject(got.get(1)).getString("eventName"));

        Result report = new Result();
        // The report's type field is the last string argument, and its data field is
        // Base64-encoded JSON holding the game id.
        LoggerHttpHelper.getInstance().reportUnSecurityToken(host.activity, url("/api/sdk/log/cp_report"), "game-1", 3,
                "shop", "open_shop", report);
        GameHost.await(report);
        assertTrue(report.success);
        JSONObject sent = new JSONObject(host.server.logs("/api/sdk/log/cp_report").get(0));
        assertEquals("open_shop", sent.getString("type"));
        // Flag 0 is Base64.DEFAULT.
        assertEquals("game-1", new JSONObject(new String(Base64.decode(sent.getString("data"), 0))).getString("game_id"));
    }

    @Test
    public void aRefusedTokenOrReportIsAFailureAndLeavesTheCpClientUnset() throws Exception {
        // Cleared first, so the null check below shows that a refused token leaves the client
        // unset.
        AliLogerCPCenter.logCPLogClient = null;
        Result init = new Result();
        LoggerHttpHelper.getInstance().loggerCPInit(host.activity, url("/api/sdk/log/cp_token"), "not-a-token", init);
        GameHost.await(init);
        assertFalse(init.success);
        assertNull(AliLogerCPCenter.logCPLogClient);

        Result report = new Result();
        // An empty type makes the report fail through onReportFail.
        LoggerHttpHelper.getInstance().reportUnSecurityToken(host.activity, url("/api/sdk/log/cp_report"), "game-1", 3,
                "shop", "", report);
        GameHost.await(report);
        assertFalse(report.success);
    }

    @Test
    public void theCentersCpLogsGoThroughItsTokenClient() throws Exception {
        // Sets up the center's cp client straight from STS fields in a JSON literal; its security
        // token t-1 then appears in the uploaded log.
        AliLogerCenter.getInstance().loggerSecurityTokenInit(host.activity, "cp", new SLSCallbackInfo(new JSONObject(
                "{project:'lilith-cp',logstore:'cp-log',access_key_id:'STS.1',access_key_secret:'s',security_token:'t-1'}")));
        Log log = new Log();
        log.putContent("event_name", "guild_join");
        AliLogerCenter.getInstance().upLoadCPLogInfo(log);
        assertTrue(logsOnce(CP, "guild_join").get(0).contains("t-1"));
    }

    @Test
    public void aDiagnosisReportIsUploadedAndHeard() throws Exception {
        Result heard = new Result();
        // Invoked by method name with module, event, message and listener; the entry lands in
        // INTERIOR with the module field.
        new AliReportDiagnoseManager().invoke("reportDiagnose", "network", "diagnose_result", "all hosts reached", heard);
        GameHost.await(heard);
        assertTrue(heard.success);
        // the SDK's start logged "init" there too
        assertTrue(logsOnce(INTERIOR, "all hosts reached").toString().contains("\"module\":\"network\""));

        // A server started on a free port and stopped at once leaves an endpoint nothing listens
        // on, so pointing the SLS endpoint there makes the next upload fail.
        StandInServer down = StandInServer.start(0);
        down.stop();
        AppUtils.setConfigValues(Collections.singletonMap("lilith_sdk_sls_endpoint", "http://127.0.0.1:" + down.getPort()));
        Result failed = new Result();
        new AliReportDiagnoseManager().invoke("reportDiagnose", "network", "diagnose_result", "no host reached", failed);
        GameHost.await(failed);
        assertFalse(failed.success);
    }
}
