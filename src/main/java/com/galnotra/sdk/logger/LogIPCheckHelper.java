/*
 * Picks a backup log server from a list of host:port entries. The list comes from a remote HTTPS
 * endpoint, or from a bundled raw resource when no stream comes back, and is parsed into host and
 * port pairs. checkProxyConnects then probes each pair on a background thread with a synchronous
 * HEAD request. It passes the pair with the lowest returned value to LogConstants.setBackupServer.
 */
package com.galnotra.sdk.logger;

import android.content.Context;
import android.util.Pair;

import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LogIPCheckHelper {
    static private final String TAG = "LogIPCheckHelper";
    private volatile Pair<String, Integer> mProxyAddress;

    /**
     * Returns an empty list, not null, when no line parses. Lines without a colon, and lines whose
     * port is not an integer, are dropped.
     */
    private List<Pair<String, Integer>> getAndParseIpList(Context context) {
        List<Pair<String, Integer>> result = new ArrayList<>();
        InputStream is = null;
        try {
            URL url = new URL("https", "203.0.113.10", 8088, "");
            is = HttpUtil.getServerListFromUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // fall back to the bundled list when the remote one is unavailable
        if(is == null) {
            is = context.getResources().openRawResource(R.raw.local_log_ips);
        }
        
        BufferedReader br = null;
        try
        {
            br = new BufferedReader(new InputStreamReader(is));

            String line = null;
            while (null != (line = br.readLine()))
            {
                // Only the first two colon-separated parts are used, so "example.host:8080" gives
                // host "example.host" and port 8080. Any further parts are ignored.
                String[] lines = line.trim().split(":");
                if(lines.length >= 2) {
                    String host = lines[0];
                    try {
                        int port = Integer.parseInt(lines[1]);
                        result.add(new Pair<String, Integer>(host, port));
                    }catch (NumberFormatException e) {
                        LLog.w(TAG, "warning:", e);
                    }
                }
            }
        }catch (IOException e) {
            LLog.w(TAG, "warning:", e);
        }finally {
            if(br != null) {
                try {
                    br.close();
                }catch (IOException e) {
                    LLog.w(TAG, "warning:", e);
                }
            }
        }
        return result;
    }

    public void checkProxyConnects(final Context context) {
        // The probes block on the network, so each call starts a new thread, and the chosen server
        // is set later, asynchronously.
        new Thread() {
            @Override
            public void run() {
                List<Pair<String, Integer>> proxyCfgs = getAndParseIpList(context);
                if(proxyCfgs == null || proxyCfgs.isEmpty()) {
                    return;
                }

                Pair<String, Integer> addr = null;
                // Starts at 5000, so only a proxy whose probe returns less than that can be
                // chosen. On equal values the earlier entry wins, because the test is strictly
                // less-than.
                long responseCode = 5000L;
                for(int i = 0; i < proxyCfgs.size(); i++) {
                    Pair<String, Integer> proxy = proxyCfgs.get(i);
                    long code = HttpUtil.getInstance().headHttpRequestSync(proxy);
                    if(code < responseCode) {
                        addr = proxy;
                        responseCode = code;
                    }
                }
                if(addr != null) {
                    LogConstants.setBackupServer(addr.first, addr.second);
                }
            }
        }.start();

    }
}
