/*
 * Sends the heartbeat with the caller's parameters and passes the server's answer to the observers
 * under MASK_HEARTBEAT, without saving anything.
 */
package com.galnotra.sdk;

import java.util.Map;

import org.json.JSONObject;

/** Handler 9: the anti-addiction heartbeat; the server answers the user's "online_limit". */
public class HeartbeatHandler extends BaseHandler {

    public void sendHeartbeat(final Map<String, String> params) {
        request("/api/sdk/account/heartbeat", params, new ResultListener() {
            @Override
            public void onResult(boolean success, int code, JSONObject data) {
                // The request map goes out beside the answer, so observers can match a reply to
                // what was sent.
                notifyObservers(SDKObserver.MASK_HEARTBEAT, success, code, params, data);
            }
        });
    }
}
