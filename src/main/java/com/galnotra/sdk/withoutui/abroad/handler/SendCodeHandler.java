/*
 * Sends an email verification code and reports whether sending worked. sendCode checks the
 * address, registers mVerifyCodeObserver and calls sendVerifyCode on the service at index 16. The
 * observer removes itself on either outcome and forwards only replies with request code 306 to the
 * callback.
 */
package com.galnotra.sdk.withoutui.abroad.handler;

import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.withoutui.interfaces.callback.SendCodeCallback;
import com.galnotra.sdk.withoutui.interfaces.impl.BaseAccountImpl;
import com.galnotra.sdk.withoutui.interfaces.constants.WithoutUIConstants;
import com.galnotra.sdk.VerifyCodeService;

import java.util.Map;

import org.json.JSONObject;

public class SendCodeHandler extends BaseAccountImpl<SendCodeCallback> {

    public void sendCode(String account, SendCodeCallback callback){
        // A null callback makes the call a no-op, since the outcome is reported only through it.
        if(callback == null) { return; }

        setCallback(callback);
        // Only a non-empty string containing "@" is accepted; "ab" fails with
        // ERR_EMAIL_ACCOUNT_INVALID before any request.
        if( TextUtils.isEmpty(account) || !account.contains("@") ){
            callback.onFail(WithoutUIConstants.ERR_EMAIL_ACCOUNT_INVALID, "");
            return;
        }

        SDKRuntime.getInstance().addObserver(mVerifyCodeObserver, 0);
        VerifyCodeService verifyCodeManager = (VerifyCodeService) SDKRuntime.getInstance().getHandler( 16 );
        verifyCodeManager.sendVerifyCode(account, 0);
    }

    public final VerifyCodeObserver mVerifyCodeObserver = new VerifyCodeObserver() {
        @Override
        public void sendSuccess(int requestCode, int loginType, Map<String, String> info, JSONObject response) {
            try{
                SDKRuntime.getInstance().deleteObserver(mVerifyCodeObserver);
                // A reply with any other request code still unregisters the observer but leaves
                // the callback unanswered.
                if( requestCode == 306){
                    getCallback().onSuccess();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void sendFail(int requestCode, int errCode, Map<String, String> info, JSONObject response) {
            SDKRuntime.getInstance().deleteObserver(mVerifyCodeObserver);
            if( requestCode == 306){
                getCallback().onFail(errCode, "");
            }
        }
    };
}
