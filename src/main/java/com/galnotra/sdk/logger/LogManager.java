/*
 * Stores SDK logs, crashes, batched reports and single event records in a local SQLite helper,
 * then uploads them over HTTP to log hosts picked from debug, domestic and override settings.
 * onCreate must run first: it keeps the application, opens the database, starts three background
 * handler threads, chains an uncaught-exception handler, and half a second later starts the first
 * upload rounds and schedules both timers every 30 minutes. The event methods add device fields to
 * a JSON row, insert it under a numeric type, then post a task that sends up to 10 rows of that
 * type one by one and deletes each row that gets a 200. The log timer batches crashes before logs,
 * halves any batch of 3 KB or more, posts it gzipped, deletes the rows it sent, then starts a
 * report batch. The setters and the listener shape hosts and extra fields, and only calls made
 * after they are set see them.
 */
package com.galnotra.sdk.logger;

import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; its fields are written by the setters on the caller's
 * thread and read later on the handler threads, the timer threads and the install thread, with no
 * lock around those reads.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    /**
     * Each release host has a backup: getLogHost returns one of the two primaries and
     * getLogRetryHost the matching backup, and the failed-request paths alternate between the
     * pair.
     */
    private static final String RELEASE_LOG_HOST = "stats.vendor.example";
    private static final String RELEASE_LOG_BACKUP_HOST = "stats2.vendor.example";
    private static final String RELEASE_LOG_DOMESITC_HOST = "stats-home.vendor.example";
    private static final String RELEASE_LOG_DOMESTIC_BACKUP_HOST = "stats-home2.vendor.example";
    private static final String DEBUG_LOG_HOST = "stats.vendor.example";
    /**
     * Request paths: client_log takes log and report batches (and event sends under an override
     * host), sdk_client_log the backup URL and event sends under the independent host, install the
     * install GET, extra_id the ad id GET.
     */
    private static final String FILE_CLIENT_LOG = "/log/client_log";
    private static final String FILE_BACKUP_LOG = "/log/sdk_client_log";
    private static final String FILE_INSTALL_LOG = "/log/lilith_install";
    private static final String FILE_EXTRAID_LOG = "/log/extra_id_log";


    /**
     * Base for event sends; getLLHReportUrlByType appends a slash and one of the action names
     * below. Debug and release hold the same value, so setDebug does not change this base.
     */
    private static final String RELEASE_LLH_REPORT_URL = "https://events.vendor.example/log/sdk_client_log";
    private static final String DEBUG_LLH_REPORT_URL = "https://events.vendor.example/log/sdk_client_log";

    /**
     * Each action name is used twice: as the "source" field stored in the row and as the last path
     * segment of the send URL. Types map as 3 init, 4 get_version, 5 begin_login, 6 end_login, 7
     * download, 8 pre_purchase, 9 purchase_fail, 11 purchase_success, 10 client_error.
     */
    private static String LLH_REPORT_ACTION_INIT = "init";
    private static String LLH_REPORT_ACTION_GET_VERSION = "get_version";
    private static String LLH_REPORT_ACTION_BEGIN_LOGIN = "begin_login";
    private static String LLH_REPORT_ACTION_END_LOGIN = "end_login";
    private static String LLH_REPORT_ACTION_DOWNLOAD = "download";
    private static String LLH_REPORT_ACTION_PRE_PAY = "pre_purchase";
    private static String LLH_REPORT_ACTION_FAIL = "purchase_fail";
    private static String LLH_REPORT_ACTION_PAY_SUCCESS = "purchase_success";
    private static String LLH_REPORT_ACTION_ERROR_LOG = "client_error";



    /**
     * Milliseconds: 5 seconds to connect and 10 seconds to read, applied to both the GET and POST
     * paths.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * 1,800,000 ms is 30 minutes; both timers first fire after one full interval, so the earliest
     * upload at start comes from the immediate posts in onCreate.
     */
    private static final long LOG_POST_INTERVAL = 1800000;
    /**
     * Response code the POST path returns when an IOException is thrown, so the listener callback
     * still fires with a non-success code rather than receiving nothing.
     */
    private static final int ERR_NETWORK = -2;
    /**
     * sLLHReportLock wraps each LLHReportTimerTask run, sLLHDeleteLock wraps the query, send and
     * delete in startReportTask, and sLogLock keeps the log task from running on the timer thread
     * and the log handler at once.
     */
    private static final Lock sLLHReportLock = new ReentrantLock();
    private static final Lock sLLHDeleteLock = new ReentrantLock();
    private static final Lock sLogLock = new ReentrantLock();
    /**
     * A non-empty overrideLogHost replaces both the primary and retry host and the event base;
     * cpIndependentNewHost only touches event URLs and is applied after the override, so it wins
     * there.
     */
    private String overrideLogHost = null;
    private String cpIndependentNewHost = null;
    private boolean mIsDomestic = false;
    private boolean mIsDebug = false;
    /**
     * Read only in onCreate, so disableInstallReport has an effect only when called before it.
     */
    private boolean mDisableInstallReport = false;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile LogManager sInstance = null;
    private LogProcessListener mLogProcessListener;
    private String mChannelId;
    /**
     * Each java.util.Timer owns one thread; onDestory cancels both, and a cancelled Timer rejects
     * any later schedule.
     */
    private final Timer mLogTimer = new Timer();
    private final Timer mLLHReportTimer = new Timer();
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    /**
     * Both tasks take a count of 15, the largest number of rows in one log batch. A TimerTask may
     * be scheduled only once, so a second onCreate on this singleton makes schedule throw, which
     * the delayed runnables catch.
     */
    private final LogTimerTask mLogTimerTask = new LogTimerTask(15);
    private final LLHReportTimerTask mLLHReportTimerTask = new LLHReportTimerTask(15);

    /**
     * Null until onCreate; every public entry point checks it and turns into a no-op, false or
     * null before that.
     */
    private LogSQLiteHelper mSQLiteHelper;
    /**
     * mLogHandler runs the log task on demand, mReportHandler runs report batches and the ad id
     * send, mLLHReportHandler runs event sends; onDestory sets all three to null so later posts
     * return early.
     */
    private Handler mLogHandler, mReportHandler,mLLHReportHandler;
    private HandlerThread mLogHandlerThread, mReportHandlerThread,mLLHReportHandlerThread;
    private LogIPCheckHelper logIPCheckHelper;
    /**
     * Last result of isReportNeeded, written on every call.
     */
    private boolean isInstallReportNeeded;

    /**
     * Private so getInstance is the only way to get the manager.
     */
    private LogManager() {
    }

    /**
     * Default form: values unquoted and both keys and values URL-encoded as UTF-8.
     */
    public static String buildRequestParams(Map<String, String> params) {
        return buildRequestParams(params, false, true);
    }

    /**
     * Joins the map as key=value pairs split by "&", in the map's own iteration order. Null keys
     * are skipped and a null value leaves the key alone with no "=". late wraps each value in
     * double quotes, encode runs key and value through UTF-8 URL encoding. Example with encode on:
     * {"a": "x y", "b": null} gives "a=x+y&b" or "b&a=x+y", depending on order. A null map gives
     * null and an empty map gives "".
     */
    public static String buildRequestParams(Map<String, String> params, boolean late, boolean encode) {
        if (params == null) {
            return null;
        }
        Set<String> keySet = params.keySet();
        if (keySet == null) {
            return null;
        }
        // True until the first kept pair is written, so "&" goes only between pairs and never
        // before the first or after a skipped null key.
        boolean isUsed = true;
        StringBuilder builder = new StringBuilder();
        for (String key : keySet) {
            if (key == null) {
                continue;
            }
            if (isUsed) {
                isUsed = false;
            } else {
                builder.append("&");
            }

            // Java guarantees UTF-8 support, so the catch below does not fire in practice; if it
            // did, the key would simply be missing.
            if (encode) {
                try {
                    builder.append(URLEncoder.encode(key, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                builder.append(key);
            }
            String value = params.get(key);
            if (value != null) {
                builder.append("=");
                if (late) {
                    builder.append("\"");
                }

                if (encode) {
                    try {
                        builder.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.append(value);
                }

                if (late) {
                    builder.append("\"");
                }
            }
        }

        return builder.toString();
    }

    /**
     * Lazy double-checked creation; the first caller builds the instance and later callers skip
     * the lock.
     */
    public static LogManager getInstance() {
        if (sInstance == null) {
            synchronized (LogManager.class) {
                if (sInstance == null) {
                    sInstance = new LogManager();
                }
            }
        }

        return sInstance;
    }
    /**
     * Runs on whichever thread made the request, so listener callbacks arrive off the main thread.
     */
    private void callbackInstallResponse(Response response) {
        if (response != null && mLogProcessListener != null) {
            mLogProcessListener.onInstallResponse(response.getResponseCode(), response.getResponseMsg());
        }
    }

    private void callbackResponse(Response response, LogItem.Builder item) {
        if (response != null && mLogProcessListener != null) {
            mLogProcessListener.onResponse(response.getResponseCode(), response.getResponseMsg(), item);
        }
    }

    /**
     * Plain http URL on the host and port that LogConstants supplies, with the backup path; null
     * when the URL cannot be formed.
     */
    private final URL getBackupLogURL() {
        URL url = null;
        try {
            url = new URL("http", LogConstants.getBackupHost(), LogConstants.getBackupPort(), FILE_BACKUP_LOG);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Passes the fields collected so far to the listener so it can add to or replace them; the
     * returned map is a new one that the caller merges back.
     */
    private Map<String, String> getExtraInstallArguments(Map<String, String> p) {
        Map<String, String> params = new HashMap<String, String>();
        if (mLogProcessListener != null) {
            Map<String, String> args = mLogProcessListener.buildingInstallArgs(p);
            if (args != null) {
                params.putAll(args);
            }
        }

        // Put after the listener's entries, so a channel_id from setChannelId overrides any the
        // listener returned.
        if (!TextUtils.isEmpty(mChannelId)) {
            params.put("channel_id", mChannelId);
        }

        return params;
    }

    /**
     * Listener fields for event rows; insertLLHReport copies only game_id, sdk_version and open_id
     * out of this map.
     */
    private Map<String, String> getExtraLLHReportArguments() {
        Map<String, String> params = new HashMap<String, String>();
        if (mLogProcessListener != null) {
            Map<String, String> args = mLogProcessListener.buildingLLHReportArgs();
            if (args != null) {
                params.putAll(args);
            }
        }


        return params;
    }

    /**
     * Extra fields for one log or report batch; as with installs, a set channel id replaces any
     * channel_id the listener gave.
     */
    private Map<String, String> getExtraLogArguments(LogItem.Builder item) {
        Map<String, String> params = new HashMap<String, String>();
        if (mLogProcessListener != null) {
            Map<String, String> args = mLogProcessListener.buildingLogItem(item);
            if (args != null) {
                params.putAll(args);
            }
        }

        if (!TextUtils.isEmpty(mChannelId)) {
            params.put("channel_id", mChannelId);
        }

        return params;
    }

    /**
     * Picks the base first: the default event URL, then the override host with the client_log
     * path, then the independent host with the backup path, the later choice winning. The type
     * then adds its action segment; for type 5 with no overrides the result is the default base
     * plus "/begin_login". Host fields are read at call time, so the URL reflects settings at the
     * moment a send task is posted.
     */
    private URL getLLHReportUrlByType(int type) {
        URL reportURL = null;
        try {
            reportURL = mIsDebug ? new URL(DEBUG_LLH_REPORT_URL) : new URL(RELEASE_LLH_REPORT_URL);
            if (overrideLogHost != null && !overrideLogHost.isEmpty()) {
                reportURL = new URL("https://"+ overrideLogHost + FILE_CLIENT_LOG);
            }
            if (cpIndependentNewHost != null && !cpIndependentNewHost.isEmpty()) {
                reportURL = new URL("https://"+ cpIndependentNewHost + FILE_BACKUP_LOG);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Type numbers here must match the ones the report methods insert with and the ones
        // queryLLHReportByType reads; 10 and 11 are not in numeric order.
        switch (type) {
            case 3:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_INIT);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_GET_VERSION);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_BEGIN_LOGIN);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_END_LOGIN);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_DOWNLOAD);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_PRE_PAY);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_FAIL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_PAY_SUCCESS);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    reportURL = new URL(reportURL + "/" + LLH_REPORT_ACTION_ERROR_LOG);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            // Any other type keeps the base URL with no action segment.
            default:
                break;
        }


        return reportURL;
    }

    /**
     * Reads the body line by line and joins the lines with no separator, so a multi-line reply
     * comes back as one line; decoding uses the platform default charset. A read error gives null,
     * and closing the reader also closes the connection's stream.
     */
    private String handleInputStream(InputStream in) {
        if (in == null) {
            return null;
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder builder = new StringBuilder();
        try {
            String str;
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
        } catch (IOException e) {
            LLog.w(TAG, "warning:", e);
            return null;
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                LLog.w(TAG, "warning:", e);
            }
        }

        return builder.toString();
    }

    /**
     * Returns true when no Android id is stored or the stored one differs from the current one,
     * and it stores the current id in the same step; it returns false only when the stored id is
     * non-empty and equal. Because the id is stored before any send, a second call for the same
     * device returns false whether or not the first send worked.
     */
    private boolean hasReportExtraId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(String.format(Locale.US,
                "%s.lilith.logger.extra", new Object[]{context.getPackageName()}),
                Context.MODE_PRIVATE);
        if (sp.contains("llh_android_id")) {
            String aid = sp.getString("llh_android_id", "");
            // An empty stored value never counts as a match, so the record is rewritten and true
            // comes back.
            if (!TextUtils.isEmpty(aid) && aid.equals(DeviceInfo.getAndroidId(context))) {
                return false;
            } else {
                // commit writes to disk before returning, on the calling thread.
                sp.edit().putString("llh_android_id", DeviceInfo.getAndroidId(context)).commit();
                return true;
            }
        } else {
            sp.edit().putString("llh_android_id", DeviceInfo.getAndroidId(context)).commit();
            return true;
        }
    }

    /**
     * An install report is needed when there is no stored version, the app version changed, or the
     * channel differs. With the same version: stored channel empty means needed only if the
     * current channel is set; stored "a" and current "b" or none gives true; stored "a" and
     * current "a" gives false. A stored version of 11 against a current 12 always gives true.
     */
    private boolean isReportNeeded(Context context) {
        if (context == null) {
            isInstallReportNeeded = false;
            return false;
        }

        SharedPreferences sp = context.getSharedPreferences(String.format(Locale.US, "%s.lilith.logger.install", new Object[]{context.getPackageName()}), Context.MODE_PRIVATE);
        if (sp.contains("lilith_logger_version_code")) {
            int versionCodeRecord = sp.getInt("lilith_logger_version_code", 0);
            int versionCode = DeviceInfo.getVersionCode(context);
            if (versionCodeRecord == versionCode) {
                String cid = sp.getString("lilith_logger_channel_id", null);
                String channelId = mChannelId;
                if (TextUtils.isEmpty(cid)) {
                    if (TextUtils.isEmpty(channelId)) {
                        isInstallReportNeeded = false;
                        return false;
                    } else {
                        isInstallReportNeeded = true;
                        return true;
                    }
                } else {
                    // equals against a null current channel is false, so a cleared channel also
                    // counts as a change.
                    isInstallReportNeeded = !cid.equals(channelId);
                    return isInstallReportNeeded;
                }
            } else {
                isInstallReportNeeded = true;
                return true;
            }
        } else {
            isInstallReportNeeded = true;
            return true;
        }
    }

    /**
     * Gives null for a null URL, an empty body, a negative retry count, no active network, a body
     * of 3 KB or more, or a non-2xx reply once retries run out. An IOException on any attempt ends
     * the chain with an ERR_NETWORK Response instead of retrying.
     */
    private Response postHttpRequestSync(URL url, String params, Bundle extra, boolean compress, int retry) {
        if (url == null || TextUtils.isEmpty(params) || retry < 0) {
            return null;
        }

        if (DeviceInfo.getNetworkInfo(ApplicationHolder.getInstance().get()) == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        int responseCode = 0;


        HttpURLConnection connection = null;
        try {
            // Integer division on the character count: 3071 characters gives 2 and is sent, 3072
            // gives 3 and is dropped. The count is taken before any gzip, matching the check
            // LogTimerTask makes before calling.
            long postBodySize = params.length() / 1024;
            if (postBodySize >= 3) {
                LLog.d(TAG, "上报数据 body size > 3kb");
                return null;
            }
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            // Supplying the header keeps the connection from adding its own gzip request, so the
            // reply is read as the server sends it.
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);

            // The body has to be written before getResponseCode; the writer's close ends the body,
            // and the connect call that follows does nothing more once the stream is open.
            OutputStream out = connection.getOutputStream();
            if (compress) {
                writeStringToStreamWithGzip(params, out);
            } else {
                writeStringToStream(params, out);
            }

            connection.connect();

            responseCode = connection.getResponseCode();

            long interval = System.currentTimeMillis() - startTime;
            LLog.d(TAG, "HttpsRequest received,responseCode=" + responseCode + ",interval=" + interval);

            // if the response code is not 200 (OK), the post progress will be considered failed
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String msg = handleInputStream(connection.getInputStream());
                return new Response(responseCode, msg, extra, null);
            } else {
                // Each failed attempt calls itself with one fewer retry. From the primary it moves
                // to the retry host and from the retry host back to the primary; any other host is
                // tried again as is. With retry 3 starting on the primary the attempts go primary,
                // backup, primary, backup, four in all. With an override or debug both hosts are
                // equal, so every attempt hits the same host.
                if (retry > 0) {
                    URL retryURL = null;
                    if (getLogHost().equals(url.getHost())) {
                        retryURL = new URL(url.getProtocol(), getLogRetryHost(), url.getPort(), url.getFile());
                    } else if (getLogHost().equals(url.getHost()) || getLogRetryHost().equals(url.getHost())) {
                        retryURL = new URL(url.getProtocol(), getLogHost(), url.getPort(), url.getFile());
                    } else {
                        retryURL = url;
                    }
                    return postHttpRequestSync(retryURL, params, extra, compress, retry - 1);
                }

                LLog.d(TAG, "Failed sending log items, response code = " + responseCode);
                return null;
            }
        } catch (IOException e) {
            return new Response(ERR_NETWORK, null, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Skips null or empty keys and values, so a device field that comes back empty leaves no key
     * at all, which the google_aid check below relies on.
     */
    private void putInfoToMap(Map<String, String> map, String key, String value) {
        if (map == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        map.put(key, value);
    }

    /**
     * isReportNeeded runs on the calling thread; the send runs on a new thread of its own that no
     * handler manages. The install record is written only after a 200 or 206, so a failed or
     * skipped send leaves the check true and the report is tried again on the next onCreate.
     */
    private void reportInstall(final Context context) {
        if (!isReportNeeded(context)) {
            return;
        }

        final Thread t = new Thread() {
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                putInfoToMap(map, "device_brand", DeviceInfo.getDeviceBrand());
                putInfoToMap(map, "device_model", DeviceInfo.getDeviceModel());
                putInfoToMap(map, "language", DeviceInfo.getLocalLanguage(context));
                putInfoToMap(map, "os_name", "android");
                putInfoToMap(map, "app_version", DeviceInfo.getVersionName(context));
                putInfoToMap(map, "package_name", context == null ? "" : DeviceInfo.getCbtTagName(context));
                putInfoToMap(map, "os_version", DeviceInfo.getOSVersion());
                // Epoch seconds, unlike the UTC time string that event rows and the ad id send
                // use.
                putInfoToMap(map, "event_time", "" + (int) (System.currentTimeMillis() / 1000L));
                putInfoToMap(map, "device_carrier", DeviceInfo.getDeviceCarrier(context));
                putInfoToMap(map, "device_type", DeviceInfo.getDeviceType(context));
                putInfoToMap(map, "android_id", DeviceInfo.getAndroidId(context));
                putInfoToMap(map, "google_aid", DeviceInfo.getGoogleAdId(context));
                putInfoToMap(map, "mac_address", DeviceInfo.getMacAddress(context));
                putInfoToMap(map, "imei", DeviceInfo.getDeviceId(context));
                putInfoToMap(map, "serial_number", DeviceInfo.getSerialNumber(context));
                putInfoToMap(map, "imsi", DeviceInfo.getIMSI(context));
                putInfoToMap(map, "device_name", DeviceInfo.getDeviceModel());
                putInfoToMap(map, "device_memory", DeviceInfo.getTotalMemorySize() + "kb");
                putInfoToMap(map, "cpu_core_number", DeviceInfo.getCPUCoreNumber());
                putInfoToMap(map, "cpu_max_freq", DeviceInfo.getMaxCpuFreq());
                putInfoToMap(map, "resolution", DeviceInfo.getResolution(context));
                putInfoToMap(map, "real_resolution", DeviceInfo.getRealResolution(context));
                putInfoToMap(map, "density_dpi", DeviceInfo.getDensityDpi(context));
                putInfoToMap(map, "cpu_mode", DeviceInfo.getCPUModelHardWare());

                URL url = null;
                try {
                    url = new URL("https://" + getLogHost() + FILE_INSTALL_LOG);

                    // When no ad id was collected, a google_aid_new entry, if one is in the map,
                    // is moved under google_aid.
                    if (!map.containsKey("google_aid")) {
                        LLog.re(TAG,"google_aid is null");
                        if (map.containsKey("google_aid_new")) {
                            String google_id = map.remove("google_aid_new");
                            putInfoToMap(map, "google_aid", google_id);
                        } else {
                            LLog.re(TAG,"google_aid_new is null");
                        }
                    }

                    // The listener sees the fields built so far; its returned entries and the
                    // channel id replace any same-named keys.
                    Map<String, String> others = getExtraInstallArguments(map);
                    if (others != null) {
                        map.putAll(others);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (url == null) {
                    return;
                }

                // Fields travel as a URL-encoded query string; a retry count of 2 allows up to
                // three attempts.
                Response response = getHttpRequestSync(url, map, null, 2);
                callbackInstallResponse(response);
                if (response != null && response.isSuccess()) {
                    writeInstallRecord(context);
                }
            }
        };
        t.start();
    }

    /**
     * Adds "sender": "cp" to the object and posts it gzipped through HttpUtil with 3 retries.
     * Returns true only on a success reply; a null URL, no reply or any exception gives false.
     */
    private boolean reportToServer(URL url, JSONObject reportsObject, List<LogItem> reports) {
        final int retry = 3;
        LLog.d(TAG, "reportToServer,url:" + url + ",reportsObject:" + reportsObject);
        if (reportsObject != null) {
            try {
                reportsObject.put("sender", "cp");

                if (url == null) {
                    return false;
                }
                HttpUtil.Response res = HttpUtil.postHttpRequestSync(url, reportsObject.toString(), null, true, retry);
                if (res != null) {
                    if (res.isSuccess()) {
                        LLog.d(TAG, "Finish sending report items...");
                        return true;
                    } else {
                        LLog.d(TAG, "Failed sending report items, response code = " + (res == null ? "" : res.getResponseCode()));
                        return false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * The URL is built on the caller's thread, so host settings are taken when the task is posted.
     * On the handler thread it reads up to 10 rows of the type and sends each on its own, deleting
     * a row only after a 200; unsent rows wait for the next round.
     */
    private void startLLHReportTask(final int type) {
        if (mLLHReportHandler == null) {
            Log.d(TAG,"reportHandler is null and type =  " + type);
            return;
        }

        final URL reportURl;
        reportURl = getLLHReportUrlByType(type);
        if (reportURl == null) {
            Log.d(TAG,"reportURl is null");
            return;
        } else {
            Log.d(TAG,"report url = " + reportURl);
        }

        mLLHReportHandler.post(new Runnable() {
            public void run() {
                if (mSQLiteHelper == null) {
                    Log.d(TAG,"SQLiteHelper is null");
                    return;
                }
                Response response;
                // Each row is a map that holds seq_id, the row key, and the whole map is sent, so
                // seq_id also goes out as a parameter.
                List reports = mSQLiteHelper.queryLLHReportByType(type, 10);
                if (reports == null || reports.isEmpty()) {
                    return;
                }
                LLog.d(TAG, "Begin sending report items, count = " + reports.size());
                for(int i = 0; i < reports.size(); i++) {
                    Map params = (Map) reports.get(i);
                    Log.d(TAG,"send report to server and the report =" + params);
                    String seq_id = (String) params.get("seq_id");

                    // Error logs go as an uncompressed form-style POST body, so they meet the 3 KB
                    // body limit; every other type goes as a GET query string.
                    if (type == 10) { //post请求
                        String bodyStr = buildRequestParams(params);
                        response = postHttpRequestSync(reportURl, bodyStr, null, false, 3);
                    } else { //get请求
                        if (type == 3) {
                            Log.d(TAG,"going to report init");
                        }
                        response = getHttpRequestSync(reportURl, params, null, 3);
                    }

                    // Only 200 counts here; a 206 leaves the row in place, so it is sent again on
                    // a later round.
                    if (response != null && response.getResponseCode() == 200) {
                        Log.d(TAG,"report log success");
                        Set<Long> deletedIds = new HashSet<Long>();
                        // deleteByIds takes a set, so a single row goes in a one-element set.
                        deletedIds.add(Long.parseLong(seq_id));
                        if (mSQLiteHelper.deleteByIds(deletedIds)) {
                            Log.d(TAG,"deleteID success and id = " + seq_id);
                        } else {
                            Log.d(TAG,"deleteID fail and id = " + seq_id);
                        }
                    } else if (response != null) {
                        Log.d(TAG, "report result:" + response.responseMsg);
                    }
                }
            }
        });
    }

    /**
     * Sends up to count report rows, newest first when bDesc, as one JSON object built by
     * LogItem.Builder, and deletes those rows by id only when reportToServer returns true. The
     * lock is held from query through delete, and the early return below still releases it.
     */
    private void startReportTask(final int count, final boolean bDesc) {
        if (mReportHandler == null) {
            return;
        }
        mReportHandler.post(new Runnable() {
            public void run() {
                if (mSQLiteHelper == null) {
                    return;
                }

                List<LogItem> reports;
                sLLHDeleteLock.lock();
                try {
                    if (bDesc) {
                        reports = mSQLiteHelper.queryReportsDesc(count);
                    } else {
                        reports = mSQLiteHelper.queryReports(count);
                    }

                    if (reports != null && !reports.isEmpty()) {
                        LLog.d(TAG, "Begin sending report items, count = " + reports.size());

                        LogItem.Builder item = new LogItem.Builder(ApplicationHolder.getInstance().get()).appendAll(reports);
                        JSONObject reportsObject = item.buildObject(getExtraLogArguments(item));
                        // Report batches go to the same path as log batches, on the current
                        // primary host.
                        URL url = new URL("https://" + getLogHost() + FILE_CLIENT_LOG);

                        if (reportsObject == null) {
                            return;
                        }
                        if (reportToServer(url, reportsObject, reports)) {
                            mSQLiteHelper.deleteByIds(item.getIds());
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    sLLHDeleteLock.unlock();
                }
            }
        });
    }

    /**
     * Records the current version and, when set, the channel, which isReportNeeded compares
     * against on later starts. An empty channel leaves any earlier stored channel in place.
     */
    private void writeInstallRecord(Context context) {
        if (context == null) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(String.format(Locale.US, "%s.lilith.logger.install",
                new Object[]{context.getPackageName()}), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lilith_logger_version_code", DeviceInfo.getVersionCode(context));

        String channelId = mChannelId;
        if (!TextUtils.isEmpty(channelId)) {
            editor.putString("lilith_logger_channel_id", channelId);
        }

        // Synchronous write on the install thread, done before the thread ends.
        editor.commit();
    }

    /**
     * Uses the platform default charset; closing the writer also closes the connection's output
     * stream, which ends the request body.
     */
    private void writeStringToStream(String string, OutputStream out) {
        if (TextUtils.isEmpty(string) || out == null) {
            return;
        }

        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out));
        try {
            writer.write(string);
            writer.flush();
        } catch (IOException e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                LLog.w(TAG, "warning:", e);
            }
        }
    }

    /**
     * flush alone does not finish a gzip stream; the close in finally writes the trailer and
     * closes the connection's output stream, so it is what completes the body.
     */
    private void writeStringToStreamWithGzip(String string, OutputStream out) {
        if (TextUtils.isEmpty(string) || out == null) {
            return;
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(out)));
            writer.write(string);
            writer.flush();
        } catch (IOException e) {
            LLog.w(TAG, "warning:", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LLog.w(TAG, "warning:", e);
                }
            }
        }
    }

    /**
     * Only a call made before onCreate stops the install report.
     */
    public void disableInstallReport() {
        mDisableInstallReport = true;
    }

    /**
     * Same checks and same primary/backup alternation as the POST path, but an IOException gives
     * null instead of an ERR_NETWORK Response, so install and event callers cannot tell a network
     * error from a rejected request.
     */
    public Response getHttpRequestSync(URL url, Bundle extra, int retry) {
        if (url == null || retry < 0) {
            return null;
        }

        if (DeviceInfo.getNetworkInfo(ApplicationHolder.getInstance().get()) == null) {
            return null;
        }

        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept-Encoding", "");
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();

            responseCode = connection.getResponseCode();

            // if the response code is not 200 (OK), the post progress will be considered failed
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                String response = handleInputStream(connection.getInputStream());
                return new Response(responseCode, response, extra, null);
            } else {
                if (retry > 0) {
                    URL retryURL = null;
                    if (getLogHost().equals(url.getHost())) {
                        retryURL = new URL(url.getProtocol(), getLogRetryHost(), url.getPort(), url.getFile());
                    } else if (getLogHost().equals(url.getHost()) || getLogRetryHost().equals(url.getHost())) {
                        retryURL = new URL(url.getProtocol(), getLogHost(), url.getPort(), url.getFile());
                    } else {
                        retryURL = url;
                    }
                    return getHttpRequestSync(retryURL, extra, retry - 1);
                }

                LLog.d(TAG, "Failed sending log items, response code = " + responseCode);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Adds the encoded query with "?" or with "&" when the URL already has a query. An empty or
     * null map leaves the URL unchanged; a malformed result turns into null, which the GET path
     * returns as null.
     */
    private Response getHttpRequestSync(URL url, Map<String, String> params, Bundle extra, int retry) {
        if (url == null) {
            return null;
        }

        String query = buildRequestParams(params);
        if (!TextUtils.isEmpty(query)) {
            try {
                url = url.getQuery() == null ? new URL(url.toString() + "?" + query) : new URL(url.toString() + "&" + query);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                url = null;
            }
        }

        return getHttpRequestSync(url, extra, retry);
    }

    /**
     * Precedence: a non-empty override host, then the debug host, then the domestic or
     * international primary.
     */
    public final String getLogHost() {
        if (overrideLogHost != null && !overrideLogHost.isEmpty()) {
            return overrideLogHost;
        }
        if (mIsDebug) {
            return "stats.vendor.example";
        }

        if (mIsDomestic) {
            return RELEASE_LOG_DOMESITC_HOST;
        } else {
            return RELEASE_LOG_HOST;
        }
    }

    /**
     * Same precedence as getLogHost; with an override or debug set both return the same host, so
     * retries go to the same server.
     */
    public final String getLogRetryHost() {
        if (overrideLogHost != null && !overrideLogHost.isEmpty()) {
            return overrideLogHost;
        }
        if (mIsDebug) {
            return "stats.vendor.example";
        }

        if (mIsDomestic) {
            return RELEASE_LOG_DOMESTIC_BACKUP_HOST;
        } else {
            return RELEASE_LOG_BACKUP_HOST;
        }
    }

    /**
     * The id is passed through to the helper; false before onCreate.
     */
    public boolean insertCrash(long id, String crash) {
        if (mSQLiteHelper != null) {
            return mSQLiteHelper.insertCrash(id, crash);
        } else {
            return false;
        }
    }

    /**
     * Adds device fields to the caller's object, so the caller's JSON is changed in place.
     * sdk_version is first set to the app version name and replaced when the listener supplies
     * one. The row is keyed by the current time in ms; any exception, including a null object,
     * gives false. Needs ApplicationHolder filled, which onCreate does.
     */
    public boolean insertLLHReport(JSONObject object, int type) {
        if (mSQLiteHelper == null) {
            Log.d(TAG,"going to insertLLHReport but SQLiteHelper is null");
            return false;
        }

        boolean result = false;
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("device_brand", DeviceInfo.getDeviceBrand());
            object.put("device_carrier", DeviceInfo.getDeviceCarrier(context));
            object.put("device_model", DeviceInfo.getDeviceModel());
            object.put("device_type", DeviceInfo.getDeviceType(context));
            object.put("lang", DeviceInfo.getLocalLanguage(context));
            object.put("os_type", "android");
            object.put("os_version", DeviceInfo.getOSVersion());
            object.put("app_version", "" + DeviceInfo.getVersionName(context));
            object.put("package_name", context == null ? "" : DeviceInfo.getCbtTagName(context));
            // A UTC time string here, where the install report sends epoch seconds.
            object.put("event_time", Utils.getUTCTimeStr());
            object.put("android_id", DeviceInfo.getAndroidId(context) == null ? "" : DeviceInfo.getAndroidId(context));
            object.put("google_aid", DeviceInfo.getGoogleAdId(context)== null ? "" : DeviceInfo.getGoogleAdId(context));
            object.put("mac_address", DeviceInfo.getMacAddress(context));
            String imei = DeviceInfo.getDeviceId(context);
            object.put("imei", imei == null ? "" :imei);
            object.put("imsi", DeviceInfo.getIMSI(context) == null ? "" : DeviceInfo.getIMSI(context));
            object.put("sdk_version", DeviceInfo.getVersionName(context));
            object.put("cpu", DeviceInfo.getCPUModel() != null ? DeviceInfo.getCPUModel() : "");
            Map<String, String> others = getExtraLLHReportArguments();
            Log.d(TAG,"insertLLHReport and getExtraLLHReportArguments.  others:" + others);
            if (others.containsKey("game_id")) {
                object.put("game_id", others.get("game_id"));
            }
            if (others.containsKey("sdk_version")) {
                object.put("sdk_version", others.get("sdk_version"));
            }
            if (others.containsKey("open_id")) {
                object.put("open_id", others.get("open_id"));
            }

            result = mSQLiteHelper.insert(System.currentTimeMillis(), object.toString(), type, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Every log also becomes an error event (type 10), inserted and sent before the log row itself
     * is stored; an empty log skips the event but is still stored.
     */
    public boolean insertLog(long id, String log) {

        boolean result = false;
        if (mSQLiteHelper != null) {
            reportErrorLog(log);
            result = mSQLiteHelper.insertLog(id, log);
        }
        return result;
    }

    public boolean insertReport(long id, String report) {
        if (mSQLiteHelper != null) {
            return mSQLiteHelper.insertReport(id, report);
        } else {
            return false;
        }
    }

    /**
     * Order matters: the holder and database come first because the handler tasks and the delayed
     * runnables read them. The ad id lookup runs once on a short-lived thread to keep it off the
     * main thread. Both first upload rounds are posted 500 ms later to the main looper, and the
     * install report starts last.
     */
    public void onCreate(final Application application) {
        Log.d(TAG,"start to init logmanager: onCreate");
        LLog.d(TAG, "process name = " + Utils.getRunningProcessName(application));
        ApplicationHolder.getInstance().set(application);
        mSQLiteHelper = new LogSQLiteHelper(application, "lilith_sdk_log_db", null, 2);

        // DEFAULT (0) plus BACKGROUND (10) gives priority 10, so all three worker threads run at
        // background priority.
        mLogHandlerThread = new HandlerThread("lilith_sdk_log_logger", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
        mLogHandlerThread.start();
        mLogHandler = new Handler(mLogHandlerThread.getLooper());

        mReportHandlerThread = new HandlerThread("lilith_sdk_log_report", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
        mReportHandlerThread.start();
        mReportHandler = new Handler(mReportHandlerThread.getLooper());

        mLLHReportHandlerThread = new HandlerThread("lilith_sdk_log_llh_report", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
        mLLHReportHandlerThread.start();
        mLLHReportHandler = new Handler(mLLHReportHandlerThread.getLooper());

        // Saved before replacing it so mExceptionHandler can hand each crash on.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(mExceptionHandler);

        Thread initGoogleAid = new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfo.getGoogleAdId(application);
            }
        });
        initGoogleAid.start();

        // Runs one log upload at once and schedules the timer, whose first run then comes 30
        // minutes later; an exception from schedule is caught here.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                try {
                    postLogsImmediately();
                    mLogTimer.schedule(mLogTimerTask, LOG_POST_INTERVAL, LOG_POST_INTERVAL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                try {
                    postLLHReportsImmediately();
                    mLLHReportTimer.schedule(mLLHReportTimerTask, LOG_POST_INTERVAL, LOG_POST_INTERVAL);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);

        if (!mDisableInstallReport) {
            reportInstall(application);
        }
    }

    /**
     * Handlers are set to null before their threads quit, so posts made afterwards return early;
     * quit discards messages still queued. Cancelled timers cannot be scheduled again on this
     * singleton.
     */
    public void onDestory() {
        ApplicationHolder.getInstance().clear();
        mLogHandler = null;
        mLogHandlerThread.quit();
        mReportHandler = null;
        mReportHandlerThread.quit();
        mLLHReportHandler = null;
        mLLHReportHandlerThread.quit();
        mLogTimer.cancel();
        mLLHReportTimer.cancel();
        LLog.postWriteTask();
    }

    /**
     * Runs the timer task on the event handler thread; that task only posts one send task per type
     * back to the same queue.
     */
    public void postLLHReportsImmediately() {
        if (mLLHReportHandler == null) {
            return;
        }
        mLLHReportHandler.post(new Runnable() {
            public void run() {
                mLLHReportTimerTask.run();
            }
        });
    }

    /**
     * The log task can run here on the log handler thread and on the timer thread; sLogLock keeps
     * the two runs from overlapping.
     */
    public void postLogsImmediately() {
        if (mLogHandler == null) {
            return;
        }

        mLogHandler.post(new Runnable() {
            public void run() {
                mLogTimerTask.run();
            }
        });
    }

    /**
     * The query methods return null before onCreate.
     */
    public List<LogItem> queryCrashes(int count) {
        return mSQLiteHelper != null ? mSQLiteHelper.queryCrashes(count) : null;
    }

    public List<LogItem> queryLogs(int count) {
        return mSQLiteHelper != null ? mSQLiteHelper.queryLogs(count) : null;
    }

    public List<LogItem> queryLogsOrCrashes(int count) {
        return mSQLiteHelper != null ? mSQLiteHelper.queryLogsOrCrashes(count) : null;
    }

    public List<LogItem> queryReports(int count) {
        return mSQLiteHelper != null ? mSQLiteHelper.queryReports(count) : null;
    }

    public List<LogItem> queryReportsDesc(int count) {
        return mSQLiteHelper != null ? mSQLiteHelper.queryReportsDesc(count) : null;
    }

    /**
     * Sends empty open id and role info.
     */
    public void report(String type, List<String> info, boolean immediate) {
        report(type, "", "", info, immediate);
    }

    /**
     * Stores one report row with the type, device fields, role and open id, network type and up to
     * five info strings. With immediate set, the newest row is sent at once; otherwise a batch of
     * the ten newest goes once the helper counts ten or more rows of type 2. Any exception stops
     * the call with nothing sent.
     */
    public void report(String type, String openId, String roleInfo, List<String> info, boolean immediate) {
        if (TextUtils.isEmpty(type) || mSQLiteHelper == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);


            Context context = ApplicationHolder.getInstance().get();
            // Both locals come from the same holder value.
            Application application = ApplicationHolder.getInstance().get();

            //上报deviceInfo
            object.put("device_name", DeviceInfo.getDeviceModel());
            object.put("device_memory", DeviceInfo.getTotalMemorySize() + "kb");
            object.put("cpu_core_number", DeviceInfo.getCPUCoreNumber());
            object.put("cpu_max_freq", DeviceInfo.getMaxCpuFreq());
            object.put("resolution", DeviceInfo.getResolution(application.getApplicationContext()));
            object.put("real_resolution", DeviceInfo.getRealResolution(application.getApplicationContext()));
            object.put("density_dpi", DeviceInfo.getDensityDpi(application.getApplicationContext()));
            object.put("role_info", TextUtils.isEmpty(roleInfo) ? "" : roleInfo);
            object.put("open_id", TextUtils.isEmpty(openId) ? "" : openId);


            if (application != null) {
                object.put("net_type", DeviceInfo.getNetworkType(application));
            }
            if (info != null && !info.isEmpty()) {
                int size = info.size();
                // Only the first five entries become info1 to info5; a list of 7 loses its last
                // two.
                for (int i = 0; i < 5; i++) {
                    if (size > i) {
                        object.put(String.format(Locale.US, "info%d", new Object[]{Integer.valueOf(i + 1)}), info.get(i));
                    } else {
                        break;
                    }
                }
            }

            if (!mSQLiteHelper.insertReport(System.currentTimeMillis(), object.toString())) {
                return;
            }
            if (immediate) {
                startReportTask(1, true);
            } else {
                // With 9 stored rows no batch starts; the tenth insert triggers a batch of 10.
                long count = mSQLiteHelper.queryCountByType(2);
                if (count >= 10L) {
                    startReportTask(10, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * end_time is sent only when result is true; a failed download has just its start time.
     */
    public void reportDownload(String fileName, int fileSize, String startDownloadTime, String endDownloadTime, boolean result) {

        Log.d(TAG,"start to reportDownload");
        Context context = ApplicationHolder.getInstance().get();
        JSONObject object = new JSONObject();
        try {
            object.put("source",LLH_REPORT_ACTION_DOWNLOAD);
            object.put("file_name", fileName == null ? "" : fileName);
            object.put("file_size", fileSize);
            object.put("start_time", startDownloadTime == null ? "" : startDownloadTime);
            if (result) {
                object.put("end_time", endDownloadTime == null ? "" : endDownloadTime);
            }
            object.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG,object.toString());
        // Type 7 is the download type that getLLHReportUrlByType turns into the download path.
        if (insertLLHReport(object,7)) {
            Log.d(TAG,"insert reportDownload success");
            startLLHReportTask(7);
        } else {
            Log.d(TAG,"insert reportDownload failed");
        }
    }

    /**
     * Each of these report methods follows the same steps: set "source", insert with its type
     * number, and post a send for that type only when the insert worked.
     */
    public void reportPrePay() {
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source",LLH_REPORT_ACTION_PRE_PAY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (insertLLHReport(object,8)) {
            startLLHReportTask(8);
        }
    }

    public void reportPayFailed() {
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source", LLH_REPORT_ACTION_FAIL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (insertLLHReport(object, 9)) {
            startLLHReportTask(9);
        }
    }

    public void reportPaySuccess() {
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source", LLH_REPORT_ACTION_PAY_SUCCESS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (insertLLHReport(object, 11)) {
            startLLHReportTask(11);
        }
    }

    public void reportInit() {
        Context context = ApplicationHolder.getInstance().get();
        JSONObject object = new JSONObject();
        try {
            object.put("source",LLH_REPORT_ACTION_INIT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (insertLLHReport(object,3)) {
            startLLHReportTask(3);
        }
    }

    public void reportGetVersion() {
        Context context = ApplicationHolder.getInstance().get();
        JSONObject object = new JSONObject();
        try {
            object.put("source",LLH_REPORT_ACTION_GET_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (insertLLHReport(object,4)) {
            startLLHReportTask(4);
        }
    }

    /**
     * A null login id is stored as an empty string.
     */
    public void reportBeginLogin(int loginType, String loginId) {
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source",LLH_REPORT_ACTION_BEGIN_LOGIN);
            object.put("login_type", loginType);
            object.put("login_id", loginId == null ? "":loginId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (insertLLHReport(object,5)) {
            startLLHReportTask(5);
        }
    }

    public void reportEndLogin(int loginType, String loginId, boolean isFirstLogin) {
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source", LLH_REPORT_ACTION_END_LOGIN);
            object.put("login_type", loginType);
            object.put("login_id", loginId == null ? "" : loginId);
            object.put("first_login", isFirstLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (insertLLHReport(object, 6)) {
            startLLHReportTask(6);
        }
    }

    /**
     * Null or empty text is ignored; anything else becomes a type 10 row sent by POST.
     */
    public void reportErrorLog(String errorLog) { //参数校验
        if (errorLog == null || errorLog.isEmpty()) {
            return;
        }
        JSONObject object = new JSONObject();
        Context context = ApplicationHolder.getInstance().get();
        try {
            object.put("source", LLH_REPORT_ACTION_ERROR_LOG);
            object.put("content", errorLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (insertLLHReport(object, 10)) {
            startLLHReportTask(10);
        }
    }

    /**
     * Runs at most once per Android id through hasReportExtraId, whose record is written before
     * the send. The device fields are added on the report handler thread; a null adid goes out as
     * a bare key with no value.
     */
    public void reportExtraId(final Context context, String adid) {
        if (context == null) {
            LLog.w(TAG, "reportExtraId context is null");
            return;
        }
        // only reported once per android id
        if (!hasReportExtraId(context)) {
            return;
        }
        final Map<String, String> info = new HashMap<String, String>();
        info.put("adid", adid);
        info.put("source", "ad_install_extra_info");
        synchronized (this) {
            mReportHandler.post(new Runnable() {
                public void run() {
                    URL url = null;
                    try {
                        url = new URL("https://" + getLogHost() + FILE_EXTRAID_LOG);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    if (url == null) {
                        return;
                    }
                    putInfoToMap(info, "device_brand", DeviceInfo.getDeviceBrand());
                    putInfoToMap(info, "device_carrier", DeviceInfo.getDeviceCarrier(context));
                    putInfoToMap(info, "device_model", DeviceInfo.getDeviceModel());
                    putInfoToMap(info, "device_type", DeviceInfo.getDeviceType(context));
                    putInfoToMap(info, "language", DeviceInfo.getLocalLanguage(context));
                    putInfoToMap(info, "os_name", "android");
                    putInfoToMap(info, "os_version", DeviceInfo.getOSVersion());
                    putInfoToMap(info, "app_version", "" + DeviceInfo.getVersionName(context));
                    putInfoToMap(info, "package_name", context != null ? DeviceInfo.getCbtTagName(context) : "");
                    putInfoToMap(info, "event_time", Utils.getUTCTimeStr());
                    putInfoToMap(info, "android_id", DeviceInfo.getAndroidId(context));
                    putInfoToMap(info, "google_aid", DeviceInfo.getGoogleAdId(context));
                    putInfoToMap(info, "mac_address", DeviceInfo.getMacAddress(context));
                    putInfoToMap(info, "imei", DeviceInfo.getDeviceId(context));
                    putInfoToMap(info, "imsi", DeviceInfo.getIMSI(context));
                    // Only game_id and sdk_version are taken from the listener here, unlike the
                    // install report, which merges all of its fields.
                    Map<String, String> others = getExtraInstallArguments(info);
                    if (others.containsKey("game_id")) {
                        putInfoToMap(info, "game_id", others.get("game_id"));
                    }
                    if (others.containsKey("sdk_version")) {
                        putInfoToMap(info, "sdk_version", others.get("sdk_version"));
                    }
                    // Up to three GET attempts; the outcome is only logged and not retried later,
                    // since the id record is already written.
                    Response response = getHttpRequestSync(url, info, null, 2);
                    if (response != null && response.responseCode == 200) {
                        Log.d(TAG, "report extra id successful");
                    }
                }
            });
        }
    }

    /**
     * Applies only to event URLs, where it takes precedence over the override host; each send task
     * reads it when posted.
     */
    public void setCPIndependentNewLogHost(String hostURL) {
        cpIndependentNewHost = hostURL;
    }

    /**
     * Must be set before onCreate for the install check to see it; log batches and installs add it
     * as channel_id.
     */
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    /**
     * Switches both getLogHost and getLogRetryHost to the debug host unless an override is set.
     */
    public void setDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public void setIsDomestic(boolean isDomestic) {
        mIsDomestic = isDomestic;
    }

    public void setLogProcessListener(LogProcessListener listener) {
        mLogProcessListener = listener;
    }

    /**
     * Affects log, report, install and ad id hosts, and the event base unless an independent host
     * is set.
     */
    public void setOverrideLogHost(String hostURL){
        overrideLogHost = hostURL;
    }

    /**
     * Callbacks run on the background threads that build or send each request, never on the main
     * thread.
     */
    public interface LogProcessListener {
        public Map<String, String> buildingInstallArgs(Map<String, String> map);

        Map<String, String> buildingLLHReportArgs();

        Map<String, String> buildingLogItem(LogItem.Builder item);

        void onInstallResponse(int responseCode, String responseMsg);

        void onResponse(int responseCode, String responseMsg, LogItem.Builder item);
    }

    /**
     * Result of one HTTP call: code, body text, the caller's bundle and any exception; isSuccess
     * accepts 200 and 206.
     */
    private static final class Response {
        private int responseCode;
        private String responseMsg;
        private Bundle extra;
        private Exception exception;

        public Response(int responseCode, String responseMsg, Bundle extra, Exception exception) {
            this.responseCode = responseCode;
            this.responseMsg = responseMsg;
            this.extra = extra;
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }

        public Bundle getExtra() {
            return extra;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }

        public boolean isSuccess() {
            return responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }

        public void setExtra(Bundle extra) {
            this.extra = extra;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public void setResponseMsg(String responseMsg) {
            this.responseMsg = responseMsg;
        }
    }
    /**
     * Posts one send task per event type, with the error-log type last; mCount is only checked to
     * be positive and does not limit the rows per type.
     */
    private final class LLHReportTimerTask extends TimerTask {
        private int mCount = 15;

        LLHReportTimerTask(int count) {
            mCount = count;
        }

        public void run() {
            sLLHReportLock.lock();
            try {
                LLog.d(TAG, "Timer log task starting...");
                if (mCount <= 0 || mSQLiteHelper == null) {
                    return;
                }
                startLLHReportTask(3);
                startLLHReportTask(4);
                startLLHReportTask(5);
                startLLHReportTask(6);
                startLLHReportTask(7);
                startLLHReportTask(8);
                startLLHReportTask(9);
                startLLHReportTask(11);

                startLLHReportTask(10);

            } finally {
                sLLHReportLock.unlock();
            }
        }
    }

    /**
     * Builds one log batch of up to mCount rows, sends it, deletes the sent rows on success, then
     * starts a report batch of ten oldest rows.
     */
    private final class LogTimerTask extends TimerTask {
        private int mCount = 15;

        LogTimerTask(int count) {
            mCount = count;
        }

        public void run() {
            sLogLock.lock();
            try {
                LLog.d(TAG, "Timer log task starting...");
                if (mCount <= 0 || mSQLiteHelper == null) {
                    return;
                }

                List<LogItem> items = new ArrayList<LogItem>();
                // Crashes are taken first and logs only fill what is left: 4 crashes leave room
                // for 11 logs.
                List<LogItem> crashes = mSQLiteHelper.queryCrashes(mCount);
                if (!(crashes == null || crashes.isEmpty())) {
                    items.addAll(crashes);
                }

                int remaining = mCount - items.size();
                if (remaining > 0) {
                    List<LogItem> logs = mSQLiteHelper.queryLogs(remaining);
                    if (!(logs == null || logs.isEmpty())) {
                        items.addAll(logs);
                    }
                }

                if (items.isEmpty()) {
                    return;
                }
                LogItem.Builder item = new LogItem.Builder(ApplicationHolder.getInstance().get()).appendAll(items);

                String bodyStr = item.buildString(getExtraLogArguments(item));
                // a batch over the 3 KB the log host takes goes out in parts, the oldest half first
                while (bodyStr != null && bodyStr.length() >= 3 * 1024 && items.size() > 1) {
                    // With 15 items the batch drops to 7, then 3, then 1, stopping at the first
                    // size under 3072 characters; the rows left out stay stored for later rounds.
                    items = new ArrayList<LogItem>(items.subList(0, items.size() / 2));
                    item = new LogItem.Builder(ApplicationHolder.getInstance().get()).appendAll(items);
                    bodyStr = item.buildString(getExtraLogArguments(item));
                }

                LLog.d(TAG, "Begin sending log items, count = " + items.size());
                URL url = null;

                try {
                    url = new URL("https://" + getLogHost() + FILE_CLIENT_LOG);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                if (url == null) {
                    return;
                }

                if (TextUtils.isEmpty(bodyStr)) {
                    return;
                }

                long size = bodyStr.length();
                if (size >= 3 * 1024) {
                    LLog.d(TAG, "上报 size > 3kb");
                    // a lone item over 3 KB can never be posted: it leaves, so that the items after it go out
                    mSQLiteHelper.deleteByIds(item.getIds());
                    return;
                }

                // Gzipped POST with 3 retries; the 3 KB check inside uses the same uncompressed
                // length checked above.
                Response response = postHttpRequestSync(url, bodyStr, null, true, 3);
                // The listener hears about every reply that produced a Response, including
                // ERR_NETWORK, but not a null result.
                callbackResponse(response, item);
                if (response != null && (response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
                    mSQLiteHelper.deleteByIds(item.getIds());
                    LLog.d(TAG, "Finish sending log items...");
                } else {
                    LLog.d(TAG, "Failed sending log items, response code = " + (response == null ? "" : response.getResponseCode()));
                }

                // Runs after every log attempt, success or not, sending up to ten report rows
                // oldest first.
                startReportTask(10, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sLogLock.unlock();
            }
        }
    }

    /**
     * Records the crash through LLog.crash, then passes it to the handler saved in onCreate so the
     * platform's normal crash handling still runs; a null thread is recorded as id 0 with an empty
     * name.
     */
    private final Thread.UncaughtExceptionHandler mExceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
            long id = 0;
            String name = "";
            if (t != null) {
                id = t.getId();
                name = t.getName();
            }
            LLog.crash(id, name, e);

            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    };
}
