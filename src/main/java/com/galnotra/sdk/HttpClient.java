package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.HttpRequestListener;
import com.galnotra.sdk.common.util.HttpUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts form requests to the account server (the setting lilith_sdk_account_host) on a worker
 * thread and answers on the main thread.
 */
public class HttpClient {

    /** hears the answer of a request: the HTTP status and body, or the failure */
    public interface HttpCallback {
        void onFailure(int code, Exception cause, Bundle extra);

        void onSuccess(int code, String response, Bundle extra);
    }

    /**
     * With one worker thread, the posts run one at a time, in the order they were made.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A GET of path on host (params as the query) made on the calling thread, whose callback hears on it too. A
     * host that names its own port, as a setting that points at a local server does, is reached on that port.
     */
    public void get(String host, int port, String path, Map<String, String> params, Bundle extra, HttpCallback callback) {
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        HttpTask task = new HttpTask(callback, port, path, params);
        // Only port 443, given or taken from the host, goes the https way below. Every other port
        // goes through HttpUtil's host and port call.
        if (port != 443) {
            HttpUtil.getHttpRequestAsync(host, port, path, params, extra, task);
            return;
        }
        // the host on the https port is asked over https, with the TLS context that HttpUtil's instance makes
        HttpUtil.getInstance();
        String query = LogConstants.buildRequestParams(params);
        try {
            // When the query is empty, only the path is used, so the URL never ends in a bare "?".
            HttpUtil.getHttpRequestAsync(new URL("https", host, port, TextUtils.isEmpty(query) ? path : path + "?" + query), extra, task, 0);
        } catch (MalformedURLException e) {
            // A malformed URL is reported through the same task, as ERR_UNKNOWN, on the calling
            // thread.
            task.onFail(LogConstants.ERR_UNKNOWN, e, extra);
        }
    }

    public void post(final String path, final Map<String, String> params, final HttpRequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.Response response = null;
                Exception error = null;
                try {
                    String host = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_account_host", "");
                    // Any exception here, including a bad URL built from the host setting, is
                    // caught and becomes a failure on the main thread.
                    response = HttpUtil.postHttpRequestSync(new URL(host + path), HttpUtil.buildRequestParams(params), null, false, 0);
                } catch (Exception e) {
                    error = e;
                }
                // These final copies exist because the Runnable below can capture only final or
                // effectively final locals.
                final HttpUtil.Response result = response;
                final Exception exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null response is a failure. The exception is null when
                        // postHttpRequestSync returned null without throwing.
                        if (result == null) {
                            listener.onFail(LogConstants.ERR_UNKNOWN, exception, null);
                        } else {
                            // Every HTTP status reaches onSuccess, so the listener must check the
                            // code itself.
                            listener.onSuccess(result.getResponseCode(), result.getResponseMsg(), result.getExtra());
                        }
                    }
                });
            }
        });
    }
}
