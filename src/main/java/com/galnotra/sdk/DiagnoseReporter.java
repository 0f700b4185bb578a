/*
 * Runs a network diagnosis through the Diagnosis library, logs each step with LLog.tr under the
 * page "networkdiagnosis", and builds order numbers for results. It uploads a result on a worker
 * thread to the configured diagnose URL, then tells a ReportListener whether the server answered
 * with success.
 */
package com.galnotra.sdk;

import android.app.Activity;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LLog;

import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import i.h.a.c.Diagnosis;
import i.h.a.c.DiagnosisCallback;

/**
 * The network diagnosis of NetworkDiagnoseActivity: runs a diagnosis config with the diagnosis library, uploads
 * the result under an order number to the diagnosis host (the setting lilith_sdk_diagnose_host), and traces the
 * diagnosis' steps in the SDK's log.
 */
public class DiagnoseReporter {
    private static final String TAG = "DiagnoseReporter";
    private static final String PAGE = "networkdiagnosis";
    private static final DiagnoseReporter INSTANCE = new DiagnoseReporter();
    /**
     * Supplies the four random digits of createOrderNo.
     */
    private final SecureRandom random = new SecureRandom();

    /** hears whether the result reached the diagnosis host */
    public interface ReportListener {
        void onReportSuccess();

        void onReportFail();

        /**
         * onSuccess and onFailure only forward to the report methods, so either name reaches the
         * same code.
         */
        default void onSuccess() {
            onReportSuccess();
        }

        default void onFailure() {
            onReportFail();
        }
    }

    public static DiagnoseReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the config, then hands it to the library, whose callback gets the outcome; the activity
     * is not used.
     */
    public void startDiagnose(Activity activity, String config, DiagnosisCallback callback) {
        LLog.tr("diagnose_start", PAGE, config);
        Diagnosis.start(config, callback);
    }

    /**
     * These four step methods only trace to the log: event name, page and a tag-prefixed detail.
     */
    public void onDiagnoseProgress(Activity activity, int progress, String tag) {
        LLog.tr("diagnose_progress", PAGE, "tag=" + tag + " progress=" + progress);
    }

    public void onDiagnoseError(Activity activity, String message, String tag) {
        LLog.tr("diagnose_error", PAGE, "tag=" + tag + " " + message);
    }

    public void onDiagnoseSuccess(Activity activity, String orderNo, String result, String tag) {
        LLog.tr("diagnose_success", PAGE, "tag=" + tag + " order=" + orderNo);
    }

    public void onDiagnoseClose(Activity activity, String tag) {
        LLog.tr("diagnose_close", PAGE, "tag=" + tag);
    }

    /** the game's app id, the time and 4 random digits */
    public String createOrderNo(Activity activity) {
        // lilith_sdk_app_id (empty if unset), then a 14-digit yyyyMMddHHmmss time, then four
        // digits zero-padded, so 7 gives "0007".
        return AppUtils.getConfigValue(activity, "lilith_sdk_app_id", "")
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
                + String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    /** uploads a diagnosis' result; the listener hears on a worker thread */
    public void reportResult(String orderNo, String result, String ruleId, final ReportListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("order_no", orderNo);
        params.put("rule_id", ruleId);
        params.put("result", result);
        // The app id here comes from the SDK's parsed config, not from AppUtils as in
        // createOrderNo.
        params.put("app_id", SDKRuntime.getInstance().getConfigParmsInfo().getAppId());
        // Runs on the short-task executor, so the network call never blocks the caller.
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.Response response = null;
                try {
                    // The report URL is the diagnose host, then the diagnosis path, then
                    // "/report".
                    URL url = new URL(SDKRuntime.getInstance().getConfigParmsInfo().getDiagnoseUrl()
                            + Constants.HttpsConstants.getNetWorkDiagnosePath() + "/report");
                    // A failure here is logged and leaves response null, which counts as failed
                    // below.
                    response = HttpUtil.postHttpRequestSync(url, HttpUtil.buildRequestParams(params), null, false, 0);
                } catch (Exception e) {
                    LLog.w(TAG, "reportResult", e);
                }
                // Exactly one listener method runs: success needs a response whose JSON parses as
                // success; anything else, an error body included, is a failure.
                if (response != null && HttpUtil.JsonResponse.parseData(response.getResponseMsg()).isSuccess()) {
                    listener.onReportSuccess();
                } else {
                    listener.onReportFail();
                }
            }
        });
    }
}
