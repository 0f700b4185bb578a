package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/** Hears the answer of a request to the CP log token service. */
public interface HttpCallbackListener {
    /**
     * No reason is passed on failure.
     */
    void initFail();

    void initSuccess(JSONObject jsonObject);
}
