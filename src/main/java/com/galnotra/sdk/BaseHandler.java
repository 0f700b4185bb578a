package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.Constant.LogConstants;
import com.galnotra.sdk.common.util.HttpRequestListener;
import com.galnotra.sdk.common.util.HttpUtil;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

/** A numbered handler: it sends one kind of request to the account server and reports the answer. */
public abstract class BaseHandler {

    public interface ResultListener {
        /** code is the server's error code, 0 on success; data is the answer's JSON, when there is one */
        void onResult(boolean success, int code, JSONObject data);
    }

    /**
     * The listener hears once per request. It gets the answer's success and code, or on any HTTP
     * failure, false with ERR_UNKNOWN and null data.
     */
    protected void request(final String path, Map<String, String> params, final ResultListener listener) {
        SDKRuntime.getInstance().getHttpClient().post(path, params, new HttpRequestListener() {
            @Override
            public void onSuccess(int responseCode, String response, Bundle extra) {
                HttpUtil.JsonResponse json = HttpUtil.JsonResponse.parseData(response);
                // An answer without data is treated as an HTTP failure. So null data only ever
                // comes with success false.
                if (json.getData() == null) {
                    onFail(responseCode, null, extra);
                    return;
                }
                listener.onResult(json.isSuccess(), json.getErrCode(), json.getData());
            }

            @Override
            public void onFail(int responseCode, Exception e, Bundle extra) {
                LLog.re("BaseHandler", path + " failed: " + responseCode + " " + e);
                listener.onResult(false, LogConstants.ERR_UNKNOWN, null);
            }
        });
    }

    /** adds the uid and token of the logged-in user, whom the request is for */
    protected static void putCurrentUser(Map<String, String> params) {
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        // A uid already in params wins, so a request for another account keeps its own uid and
        // token. With no one logged in, nothing is added.
        if (user != null && !params.containsKey("app_uid")) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }
    }

    protected static void notifyObservers(int mask, Object... args) {
        SDKRuntime.getInstance().notifyObservers(mask, args);
    }
}
