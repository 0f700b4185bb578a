/*
 * Activates an account from the uid and token held by AccountHelper and reports the result to a
 * CommonCallback. activeAccount stores the callback, registers the observer with SDKRuntime, and
 * then asks the AccountActivator handler to activate. The observer removes itself on either
 * outcome and forwards it to the stored callback, so the callback must be set before the request
 * goes out. The uid and token include those that LoginImpl or AutoLoginImpl save when a login
 * fails with code 11030.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import com.galnotra.sdk.ActivateObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.domestic.helper.AccountHelper;
import com.galnotra.sdk.withoutui.interfaces.account.IActiveAccount;
import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.AccountActivator;

import java.util.Map;

import org.json.JSONObject;

public class ActiveAccountImpl extends BaseAccountImpl<CommonCallback> implements IActiveAccount {

    public static final String TAG = "ActiveAccountImpl";

    /**
     * Unregisters itself before it forwards a result, so each activation is reported once.
     */
    public final ActivateObserver activateObserver = new ActivateObserver() {
        @Override
        public void onFail(int errCode, JSONObject jSONObject, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(ActiveAccountImpl.this.activateObserver);
            LLog.reportErrorLog(ActiveAccountImpl.TAG, "onFail: " + errCode);
            // Only the error code reaches the caller. The message is empty, and the error JSON and
            // map are dropped.
            ActiveAccountImpl.this.getCallback().onFail(errCode, "");
        }

        @Override
        public void onSuccess(Map<String, String> map, JSONObject jSONObject) {
            SDKRuntime.getInstance().deleteObserver(ActiveAccountImpl.this.activateObserver);
            ActiveAccountImpl.this.getCallback().onSuccess();
        }
    };

    @Override
    public void activeAccount(CommonCallback commonCallback) {
        setCallback(commonCallback);
        // Registered before activate is called, so a result reported during that call still
        // reaches the observer.
        SDKRuntime.getInstance().addObserver(this.activateObserver, 0);
        ((AccountActivator) SDKRuntime.getInstance().getHandler(12)).activate(AccountHelper.getInstance().getActiveAccountAppUid(), AccountHelper.getInstance().getActiveAccountAppToken());
    }
}
