/*
 * Stand-in for Aliyun's log producer (LogProducerClient). addLog queues the log; a sender thread
 * POSTs its fields as JSON to <endpoint>/sls/<project>/<logstore> (the stand-in server's SLS path)
 * with the access key id and, for an STS client, the security token, then tells the callback.
 */
package com.aliyun.sls.android.producer;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogProducerClient {
    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    /** one sender thread for all clients, so logs leave in the order they were added */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) throws LogProducerException {
        if (config == null) {
            throw new LogProducerException("no config");
        }
        this.config = config;
        this.callback = callback;
    }

    public LogProducerResult addLog(final Log log) {
        if (log == null || log.getContent().isEmpty()) {
            return LogProducerResult.LOG_PRODUCER_INVALID;
        }
        final byte[] body = new JSONObject(log.getContent()).toString().getBytes(StandardCharsets.UTF_8);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                send(body);
            }
        });
        return LogProducerResult.LOG_PRODUCER_OK;
    }

    private void send(byte[] body) {
        int result;
        String requestId = null;
        String error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(config.endpoint + "/sls/" + config.project + "/"
                    + config.logstore).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            // This stub sends only the access key id and signs nothing, unlike Aliyun's SDK, which
            // signs each request with the access key secret.
            connection.setRequestProperty("Authorization", "LOG " + config.accessKeyId);
            if (config.securityToken != null) {
                connection.setRequestProperty("x-acs-security-token", config.securityToken);
            }
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            requestId = connection.getHeaderField("x-log-requestid");
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                in.close();
            }
            result = code == 200 ? 0 : code == 401 || code == 403 ? 6 : 7;
            error = code == 200 ? null : "HTTP " + code;
        } catch (Exception e) {
            result = LogProducerResult.LOG_PRODUCER_SEND_NETWORK_ERROR.code;
            error = e.toString();
        }
        if (callback != null) {
            callback.onCall(result, requestId, error, body.length, body.length);
        }
    }
}
