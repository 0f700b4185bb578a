/*
 * Asks the server whether an email address already has an account uid and a password, and reports
 * both flags to the caller. checkAccount checks the address, registers mCheckObserver and starts
 * the check. The observer unregisters itself on each outcome and turns the response into onSuccess
 * or onFail.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.AccountCheckHandler;
import com.galnotra.sdk.CheckObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.Constant;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.withoutui.interfaces.callback.CheckAccountCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.Map;

import org.json.JSONObject;

public class CheckHandler extends BaseAccountImpl<CheckAccountCallback> {
    public static final String TAG = "CheckHandler";

    public void checkAccount(String email, CheckAccountCallback callback) {
        if (callback == null) return;
        setCallback(callback);
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }
        // The observer is registered before the check starts.
        SDKRuntime.getInstance().addObserver(mCheckObserver, 0);
        ((AccountCheckHandler) SDKRuntime.getInstance().getHandler(15)).checkAccount(email, 0);
    }

    public final CheckObserver mCheckObserver = new CheckObserver() {
        @Override
        public void checkFail(int type, int errorCode, Map<String, String> request, JSONObject object) {
            try {
                LLog.reportTraceDebugLog(TAG, "errCode = " + errorCode);
                SDKRuntime.getInstance().deleteObserver(mCheckObserver);
                // 903: account has neither uid nor password yet
                if (errorCode == 903) {
                    // That state is reported as a success with both flags false, not as an error.
                    getCallback().onSuccess(false, false);
                } else {
                    getCallback().onFail(errorCode, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void checkSuccess(int type, int code, Map<String, String> map, JSONObject jsonObject) {
            try {
                // A missing response body is reported as ERR_UNKNOWN.
                if (jsonObject == null) {
                    LLog.re(TAG, "response is null");
                    SDKRuntime.getInstance().deleteObserver(mCheckObserver);
                    getCallback().onFail(Constant.LogConstants.ERR_UNKNOWN, "");
                    return;
                }
                LLog.reportTraceDebugLog(TAG, String.valueOf(jsonObject));
                SDKRuntime.getInstance().deleteObserver(mCheckObserver);
                // Each flag is true only when its key exists and holds true. For example, a body
                // with just has_app_uid set to true gives onSuccess(true, false).
                boolean hasAppUid = jsonObject.has("has_app_uid") && jsonObject.getBoolean("has_app_uid");
                boolean hasPass = jsonObject.has("has_pass") && jsonObject.getBoolean("has_pass");
                getCallback().onSuccess(hasAppUid, hasPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
