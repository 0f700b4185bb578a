/*
 * Turns the HTTP outcome of one friend-request query into a single result on the task's
 * ResultCallback. It reports through the static SDKRemoteAbroad notify helpers, using the task's
 * abroad instance.
 */
package com.galnotra.sdk.abroad;

import android.os.Bundle;

import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.common.util.HttpUtil.JsonResponse;

public class RequestsCallback implements HttpClient.HttpCallback {

    public final RequestsQueryTask task;

    public RequestsCallback(RequestsQueryTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(int err, Exception cause, Bundle extra) {
        // Every transport failure is reported as -2 with a fixed message. The err, cause and extra
        // values are not passed on.
        SDKRemoteAbroad.notifyNetworkError(task.abroad, task.callback, false, -2, "Network err", null);
    }

    @Override
    public void onSuccess(int code, String response, Bundle extra) {
        JsonResponse json = JsonResponse.parseData(response);
        // A reply that cannot be parsed maps to -1. A parsed reply flagged as failed passes on the
        // server's own code and message. Only a successful reply sends true and code 0, with the
        // parsed GameRequestResponse stored under a key of the same name.
        if(json == null) {
            SDKRemoteAbroad.notifyUnknownError(task.abroad, task.callback, false, -1, "Err unknown", null);
        } else if(!json.isSuccess()) {
            SDKRemoteAbroad.notifyServerError(task.abroad, task.callback, false, json.getErrCode(), json.getErrMsg(), null);
        } else {
            Bundle result = new Bundle();
            result.putSerializable("GameRequestResponse", GameRequestResponse.parse(json.getData()));
            SDKRemoteAbroad.notifySuccess(task.abroad, task.callback, true, 0, "Success", result);
        }
    }
}
