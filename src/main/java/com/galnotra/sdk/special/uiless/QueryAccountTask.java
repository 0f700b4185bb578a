/*
 * Carries the state of one account lookup from the login callback to the HTTP layer: the request
 * parameters, the login extras, the strategy and the callback. When run, it posts the parameters
 * to the query_appuid endpoint through the SDK HTTP client. A new AccountQueryCallback bound to
 * this task handles the response, so later steps reach the activity through task.loginCallback.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.HttpTask;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

public class QueryAccountTask implements Runnable {

    public final Map accountParams;

    /**
     * The strategy's original extra map, kept alongside the request parameters built from it.
     */
    public final Map loginParams;

    public final BaseLoginStrategy strategy;

    public final LoginCallback loginCallback;

    public QueryAccountTask(
            LoginCallback loginCallback,
            Map accountParams,
            Map loginParams,
            BaseLoginStrategy strategy) {
        this.loginCallback = loginCallback;
        this.accountParams = accountParams;
        this.loginParams = loginParams;
        this.strategy = strategy;
    }

    public void run() {
        AccountQueryCallback accountQueryCallback =
                new AccountQueryCallback(this);
        SDKRuntime.getInstance().getHttpClient()
                .post(
                        "/api/sdk/account/query_appuid",
                        accountParams,
                        new HttpTask(
                                accountQueryCallback,
                                Constants.HttpsConstants.getPort(),
                                "/api/sdk/account/query_appuid",
                                accountParams));
    }
}
