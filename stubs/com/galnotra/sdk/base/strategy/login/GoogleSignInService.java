/*
 * Stand-in for Google sign-in (service 6), which this build does not carry: the device's Google
 * account is connected once ThirdPartyLoginStrategy has signed in with it, until it signs out.
 */
package com.galnotra.sdk.base.strategy.login;

import com.galnotra.sdk.RemoteCallback;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.common.constant.LoginType;

public class GoogleSignInService extends ServiceInvoker {

    @Override
    public Object invoke(String method, Object... params) {
        if ("isConnected".equals(method)) {
            return ThirdPartyLoginStrategy.isSignedIn(LoginType.TYPE_GOOGLE_LOGIN);
        } else if ("signOut".equals(method)) {
            // Signing out forgets the stored id, so signing in again makes a new one. Google gives
            // the same account the same id again.
            ThirdPartyLoginStrategy.signOut(LoginType.TYPE_GOOGLE_LOGIN);
            ((RemoteCallback) params[0]).onCallback(true, 0, null);
        }
        return super.invoke(method, params);
    }
}
