package com.galnotra.sdk.withoutui.abroad.bean;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

/** The email account of the current user and the code mailed to it, to log it in again. */
public class AbroadResetAccountParams implements IAccountParams {
    public final String mAccount;
    public final String mCode;

    /**
     * Both values are stored as given, with no format check.
     */
    public AbroadResetAccountParams(String account, String code) {
        mAccount = account;
        mCode = code;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getCode() {
        return mCode;
    }

    @Override
    public LoginType getType() {
        // Always the email type, whatever the account string holds.
        return LoginType.TYPE_EMAIL_LOGIN;
    }
}
