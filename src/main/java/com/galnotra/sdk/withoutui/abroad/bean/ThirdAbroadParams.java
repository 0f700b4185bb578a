/*
 * Holds a login type that the caller fixes at construction, and getType returns it unchanged for a
 * third-party abroad login.
 */
package com.galnotra.sdk.withoutui.abroad.bean;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

public class ThirdAbroadParams implements IAccountParams {

    public LoginType mLoginType;

    public ThirdAbroadParams(LoginType loginType) {
        this.mLoginType = loginType;
    }

    @Override
    public LoginType getType() {
        return this.mLoginType;
    }


}
