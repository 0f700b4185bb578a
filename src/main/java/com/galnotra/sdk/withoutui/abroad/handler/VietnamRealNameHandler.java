/*
 * Validates a Vietnam-market identity request, submits it through runtime handler 14 and reports
 * the outcome through an observer. identityForVi stores the callback and rejects an ID number that
 * is not all digits of length 9 or 12 with code 10021002. Otherwise it registers mIdentifyObserver
 * and submits. Both observer branches unregister it first, so a submission produces one callback;
 * success reports the user from manager 0, or code 10020002 when no user is set.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import com.galnotra.sdk.RealNameResultListener;
import com.galnotra.sdk.RealNameSubmitter;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.withoutui.interfaces.callback.IdentifyCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;

import java.util.Map;

public class VietnamRealNameHandler extends BaseAccountImpl<IdentifyCallback> {

    /**
     * One shared observer instance, registered only while a submission is pending, because each
     * branch removes it before reporting.
     */
    public final RealNameResultListener mIdentifyObserver = new RealNameResultListener() {
        @Override
        public void onFail(int type, int code, Map<String, String> extend) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            // The result code is passed through with an empty message; type and extend are not
            // read.
            getCallback().onFail(code, "");
        }

        @Override
        public void onSuccess(int type,int code, Map<String, String> extend) {
            SDKRuntime.getInstance().deleteObserver(mIdentifyObserver);
            User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
            // A success result with no current user is still reported to the caller as a failure.
            if (user == null) {
                getCallback().onFail(10020002,"");
            } else {
                getCallback().onSuccess(user);
            }
        }
    };

    /**
     * 针对越南市场身份认证接口
     */
    public void identityForVi(String realName, String birthday, String idNumber,
                              String sex, String idPlace, String idDate,
                              String email, String phone,
                              IdentifyCallback callback) {
        if (callback == null) {
            return;
        }
        // The observer reaches the caller through getCallback, so a later call replaces the
        // callback a pending submission will use.
        setCallback(callback);

        // 证件号须为 9 位或 12 位数字
        if (!ParamsUtils.isNumeric(idNumber) || !((idNumber.length() == 9 || idNumber.length() == 12))) {
            // For example, an ID number of 8 digits, or 12 characters containing a letter, ends
            // here without registering the observer.
            callback.onFail(10021002, "");
            return;
        }

        // The observer is registered before submit, so it is already in place however soon the
        // result arrives.
        SDKRuntime.getInstance().addObserver(mIdentifyObserver, 0);
        ((RealNameSubmitter) SDKRuntime.getInstance().getHandler(14)).submit(realName, birthday, idNumber, sex, idPlace, idDate, email, phone);
    }
}
