package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.util.HttpRequestListener;

import java.util.Map;

/** One request to the account server (its port, path and parameters) and the callback that hears its answer. */
public class HttpTask implements HttpRequestListener {
    /**
     * The callback is used with no null check, so it must never be null.
     */
    public final HttpClient.HttpCallback callback;
    public final int port;
    public final String path;
    public final Map<String, String> params;

    public HttpTask(HttpClient.HttpCallback callback, int port, String path, Map<String, String> params) {
        this.callback = callback;
        this.port = port;
        this.path = path;
        this.params = params;
    }

    @Override
    public void onSuccess(int responseCode, String response, Bundle extra) {
        callback.onSuccess(responseCode, response, extra);
    }

    /**
     * HttpUtil's onFail is passed on as onFailure, with the code, exception and extra unchanged.
     */
    @Override
    public void onFail(int responseCode, Exception e, Bundle extra) {
        callback.onFailure(responseCode, e, extra);
    }
}
