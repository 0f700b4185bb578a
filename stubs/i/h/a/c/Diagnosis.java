/*
 * Stand-in for the network-diagnosis library (obfuscated i.h.a.*), which is not to be had. It runs a diagnosis
 * config {"hosts":["host:port", ...]} on its own thread: it opens a TCP connection to each host in turn, reports
 * the progress, then the result {"results":[{"host","reachable","millis"}, ...]}. A config it cannot read, or one
 * without hosts, is an error.
 */
package i.h.a.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public final class Diagnosis {
    public static final int ERR_CONFIG = 1;
    private static final int TIMEOUT_MILLIS = 3000;

    private Diagnosis() {
    }

    public static void start(final String config, final DiagnosisCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    diagnose(new JSONObject(config).getJSONArray("hosts"), callback);
                } catch (JSONException e) {
                    callback.onError(ERR_CONFIG, "bad diagnosis config: " + e.getMessage());
                }
            }
        }, "diagnosis").start();
    }

    private static void diagnose(JSONArray hosts, DiagnosisCallback callback) throws JSONException {
        if (hosts.length() == 0) {
            callback.onError(ERR_CONFIG, "the diagnosis config lists no host");
            return;
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < hosts.length(); i++) {
            String host = hosts.getString(i);
            int colon = host.lastIndexOf(':');
            long start = System.nanoTime();
            boolean reachable;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(colon < 0 ? host : host.substring(0, colon),
                        colon < 0 ? 443 : Integer.parseInt(host.substring(colon + 1))), TIMEOUT_MILLIS);
                reachable = true;
            } catch (Exception e) {
                reachable = false;
            }
            results.put(new JSONObject().put("host", host).put("reachable", reachable)
                    .put("millis", (System.nanoTime() - start) / 1000000));
            callback.onProgress((i + 1) * 100 / hosts.length());
        }
        callback.onComplete(new JSONObject().put("results", results));
    }
}
