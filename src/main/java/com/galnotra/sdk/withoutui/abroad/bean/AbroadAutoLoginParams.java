/*
 * Carries the login type for an auto-login request. It starts as TYPE_AUTO_LOGIN, setLoginType can
 * change it, and getType returns the current value.
 */
package com.galnotra.sdk.withoutui.abroad.bean;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

public class AbroadAutoLoginParams implements IAccountParams {

    public LoginType mLoginType = LoginType.TYPE_AUTO_LOGIN;

    @Override
    public LoginType getType() {
        return mLoginType;
    }

    public void setLoginType(LoginType mLoginType) {
        this.mLoginType = mLoginType;
    }
}
