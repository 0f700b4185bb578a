/*
 * Splits switch-account updates into separate failure and finish hooks, which do nothing by
 * default for subclasses to override.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

public abstract class UILessSDKObserver extends SDKObserver {
    protected void onSwitchAccountFailed(LoginType loginType, int rsp) {
    }

    protected void onSwitchAccountFinish(long uid, String sid, LoginType loginType) {
    }

    @Override
    protected void onUpdate(int mask, Object[] arg) {
        // Base handling runs first, for every mask.
        super.onUpdate(mask, arg);
        switch (mask) {
            case MASK_SWITCH_ACCOUNT:
                // Failure arrives as [false, LoginType, Integer code]. Any other first element
                // goes to the finish branch, which expects [Long uid, String sid, LoginType].
                if (arg[0] instanceof Boolean && !((Boolean) arg[0])) {
                    onSwitchAccountFailed((LoginType) arg[1], (Integer) arg[2]);
                } else {
                    onSwitchAccountFinish((Long) arg[0], (String) arg[1], (LoginType) arg[2]);
                }
                break;
        }
    }

}
