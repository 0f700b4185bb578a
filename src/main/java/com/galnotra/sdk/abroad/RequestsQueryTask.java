/*
 * Runnable that performs the friend-request query for SDKRemoteAbroad.queryFriendRequests. It
 * checks for a logged-in user, builds the form parameters and posts them, and RequestsCallback
 * turns the reply into the caller's result. The fields are set once here and read later by
 * RequestsCallback through its task reference.
 */
package com.galnotra.sdk.abroad;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.HttpTask;
import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;

import java.util.HashMap;
import java.util.Map;

public class RequestsQueryTask implements Runnable {

    public final SDKRemoteAbroad abroad;
    public final ResultCallback callback;
    public final String reqId;
    public final int    page;

    public RequestsQueryTask(SDKRemoteAbroad abroad, ResultCallback callback, String reqId, int page) {
        this.abroad = abroad;
        this.callback = callback;
        this.reqId = reqId;
        this.page = page;
    }

    @Override
    public void run() {
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = userManager.getUser();
        // Without a user no request is made, and the caller gets code 4 at once.
        if(user == null) {
            SDKRemoteAbroad.notifyNotLoggedIn(abroad, callback, false, 4, "No user logged in", null);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("req_id", reqId);
        // Numbers are sent as decimal strings, so page 3 becomes "3".
        params.put("page", "" + page);
        params.put("app_uid", "" + user.getAppUid());
        params.put("app_token", user.getAppToken());

        // Runtime-wide parameters are added to the same map before the request is built, so they
        // travel with the query fields.
        SDKRuntime.getInstance().addCommonParams(params);

        HttpTask task = new HttpTask(new RequestsCallback(this), Constants.HttpsConstants.getPort(),
                "/v2/api/sdk/relation/get_requests", params);

        SDKRuntime.getInstance().getHttpClient().post("/v2/api/sdk/relation/get_requests", params, task);
    }
}
