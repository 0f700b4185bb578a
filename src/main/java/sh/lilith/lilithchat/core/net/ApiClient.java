/*
 * Runs each post on one shared background thread and hands the result back on the main thread
 * through the callback. The host setting is prefixed to the path. A thrown exception gives the
 * callback null data with ERR_UNKNOWN; otherwise it gets the parsed answer's data, code and
 * message.
 */
package sh.lilith.lilithchat.core.net;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.HttpUtil;

import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sh.lilith.lilithchat.common.log.Logger;
import sh.lilith.lilithchat.sdk.SdkManager;

/**
 * Posts JSON to the chat server (the setting lilithchat_sdk_host) off the main thread. Answers are
 * JSON, failures {"error":{"code","message"}}, as the SDK's other servers answer.
 */
public class ApiClient {
    /**
     * One worker thread runs requests one at a time, in the order posted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void post(final String path, final String jsonBody, final ResponseCallback callback) {
        // Bound to the main looper, so the callback runs on the main thread whichever thread calls
        // post.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.Response response = null;
                try {
                    // With the empty default the URL is just the path, which has no protocol, so
                    // new URL throws and the failure branch is taken.
                    String host = AppUtils.getConfigValue(SdkManager.getInstance().getContext(), "lilithchat_sdk_host", "");
                    response = HttpUtil.postHttpRequestSync(new URL(host + path), jsonBody, null, false, 0);
                } catch (Exception e) {
                    Logger.error("request " + path + " failed: " + e);
                }
                // Parsing happens on the worker thread; only the callback runs on the main thread.
                final HttpUtil.JsonResponse answer = response == null ? null : HttpUtil.JsonResponse.parseData(response.getResponseMsg());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onResponse(null, LogConstants.ERR_UNKNOWN, "request failed: " + path);
                        } else {
                            callback.onResponse(answer.getData(), answer.getErrCode(), answer.getErrMsg());
                        }
                    }
                });
            }
        });
    }
}
