/*
 * Account parameters for third-party login: the caller fixes the login type at construction and
 * getType returns it unchanged.
 */
package com.galnotra.sdk.withoutui.domestic.params;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

public class DomesticThirdPartyParams implements IAccountParams {
    public final LoginType mLoginType;

    public DomesticThirdPartyParams(LoginType type) {
        this.mLoginType = type;
    }

    @Override
    public LoginType getType() {
        return mLoginType;
    }
}
