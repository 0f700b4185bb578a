/*
 * Deletes the logged-in user's account after checking a real name and ID number. cancelAccount
 * checks the name, then the ID number, then whether a user is logged in, and reports the first
 * problem it finds. If all checks pass, it registers the observer and sends the name, the ID
 * number, the uid as a string and the token to the AccountDeleter handler. The observer
 * unregisters itself and forwards the outcome to the stored callback.
 */
package com.galnotra.sdk.withoutui.domestic.impl;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.AccountDeleter;
import com.galnotra.sdk.DeleteAccountObserver;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.withoutui.interfaces.account.ICancelAccount;
import com.galnotra.sdk.withoutui.interfaces.callback.CommonCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;

import java.util.Map;

import org.json.JSONObject;

public class CancelAccountImpl extends BaseAccountImpl<CommonCallback> implements ICancelAccount {

    public static final String TAG = "CancelAccountImpl";

    /**
     * Removes itself on either result before calling back. Only the error code reaches the caller,
     * with an empty message.
     */
    public final DeleteAccountObserver deleteAccountObserver = new DeleteAccountObserver() {
        @Override
        public void onFail(int errCode, JSONObject jSONObject, Map<String, String> map) {
            SDKRuntime.getInstance().deleteObserver(CancelAccountImpl.this.deleteAccountObserver);
            LLog.reportErrorLog(CancelAccountImpl.TAG, "onFail: " + errCode);
            CancelAccountImpl.this.getCallback().onFail(errCode, "");
        }

        @Override
        public void onSuccess(Map<String, String> map, JSONObject jSONObject) {
            SDKRuntime.getInstance().deleteObserver(CancelAccountImpl.this.deleteAccountObserver);
            CancelAccountImpl.this.getCallback().onSuccess();
        }
    };

    @Override
    public void cancelAccount(String name, String idNumber, CommonCallback commonCallback) {
        // Stored before validation, so the observer has a callback whichever branch follows.
        setCallback(commonCallback);
        if (!InputValidator.isValidName(name)) {
            commonCallback.onFail(WithoutUIConstants.ERR_NAME_INVALID, "姓名不合法,请提交真实信息");
        } else if (!InputValidator.isValidIdNumber(idNumber)) {
            commonCallback.onFail(WithoutUIConstants.ERR_ID_INVALID, "身份证不合法,请提交真实信息");
        } else if (((UserManager) SDKRuntime.getInstance().getManager(0)).getUser() == null) {
            // 10020013 means no user is logged in, so there is no uid or token to send.
            commonCallback.onFail(10020013, "");
        } else {
            // Registered before the delete request so the result is not missed. The user is read
            // again just after, for its uid and token.
            SDKRuntime.getInstance().addObserver(this.deleteAccountObserver, 0);
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            ((AccountDeleter) SDKRuntime.getInstance().getHandler(11)).deleteAccount(name, idNumber, String.valueOf(user.getAppUid()), user.getAppToken());
        }
    }
}
