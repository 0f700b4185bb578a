package sh.lilith.lilithchat.core.net;

import org.json.JSONObject;

/** The chat server's answer to a request, on the main thread: errCode 0 and the answer, or the error. */
public interface ResponseCallback {
    /**
     * jsonObject is null when the request failed before any answer came.
     */
    void onResponse(JSONObject jsonObject, int errCode, String errMsg);
}
