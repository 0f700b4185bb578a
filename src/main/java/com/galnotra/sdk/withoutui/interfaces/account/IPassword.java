package com.galnotra.sdk.withoutui.interfaces.account;

import com.galnotra.sdk.withoutui.interfaces.callback.ChangePwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.ForgetPwdCallback;
import com.galnotra.sdk.withoutui.interfaces.callback.SetPwdCallback;

/**
 * changePwd needs the old password. forgetPwd and setPwd need a verification code instead, sent
 * first with sendEmailCode or sendPhoneCode. setPwd is for accounts that have no password yet.
 */
public interface IPassword {

    /**
     * change password, you should pass old password.
     *
     * @param account user account.
     * @param oldPwd old password user remember.
     * @param newPwd new password user set.
     * @param callback result callback.
     */
    void changePwd(String account, String oldPwd, String newPwd, ChangePwdCallback callback);

    /**
     * reset password, you cant't know old password, only set new password.
     *
     * @param account user account under change password.
     * @param code account's verification code.
     * @param newPwd new password setting.
     * @param callback result callback.
     */
    void forgetPwd(String account, String code, String newPwd, ForgetPwdCallback callback);

    /**
     * Set password, set the game account password, for some game account have not passwd.
     *
     * @param account user account under change password.
     * @param code account's verification code.
     * @param newPwd new password setting.
     * @param callback result callback.
     */
    void setPwd(final String account, final String code, final String newPwd, SetPwdCallback callback);
}
