/*
 * Holds the two values unchanged for a phone-number login; nothing checks their format.
 */
package com.galnotra.sdk.withoutui.domestic.params;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.withoutui.interfaces.bean.IAccountParams;

/** A mainland phone number and the SMS code sent to it. */
public class PhoneParams implements IAccountParams {
    public final String mPhoneNum;
    public final String mVerificationCode;

    public PhoneParams(String phoneNum, String verificationCode) {
        mPhoneNum = phoneNum;
        mVerificationCode = verificationCode;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public String getVerificationCode() {
        return mVerificationCode;
    }

    /**
     * Always the mobile login type, which is what sets it apart from the email params.
     */
    @Override
    public LoginType getType() {
        return LoginType.TYPE_MOBILE_LOGIN;
    }
}
