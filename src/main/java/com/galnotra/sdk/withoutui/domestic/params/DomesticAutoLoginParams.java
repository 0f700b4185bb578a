/*
 * Account parameters for automatic login: they carry no data and always report the auto-login
 * type.
 */
package com.galnotra.sdk.withoutui.domestic.params;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

public class DomesticAutoLoginParams implements IAccountParams {
    @Override
    public LoginType getType() {
        return LoginType.TYPE_AUTO_LOGIN;
    }
}
