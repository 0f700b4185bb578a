/*
 * Holds one email login's values, fixed at construction, and reports itself as an email login
 * through IAccountParams.
 */
package com.galnotra.sdk.withoutui.abroad.bean;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

/** An email account: with its password, or with the code mailed to it (then the password is null). */
public class EmailLoginParams implements IAccountParams {
    public final String mAccount;
    public final String mCode;
    public final String mPassword;
    /**
     * Whether the player opted in to news; carried as given, with no default.
     */
    public final boolean mSubscribe;

    public EmailLoginParams(String account, String code, String password, boolean subscribe) {
        mAccount = account;
        mCode = code;
        mPassword = password;
        mSubscribe = subscribe;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getCode() {
        return mCode;
    }

    public String getPassword() {
        return mPassword;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    /**
     * Always email, whichever of code or password is set.
     */
    @Override
    public LoginType getType() {
        return LoginType.TYPE_EMAIL_LOGIN;
    }
}
