package com.galnotra.sdk.withoutui.interfaces.constants;

import com.galnotra.sdk.common.constant.ErrorConstants;

/**
 * Adds no-UI error codes 40000001 to 40000009 to those inherited from ErrorConstants.
 */
public interface WithoutUIConstants extends ErrorConstants {
    int ERR_NAME_INVALID = 40000001; // Name is invalid
    int ERR_ID_INVALID = 40000002; // ID is invalid
    int ERR_PHONE_NUM_INVALID = 40000003; // Phone number is invalid
    int ERR_VERIFICATION_CODE_INVALID = 40000004; // verification code is invalid
    /**
     * Reported when automatic login fails.
     */
    int ERR_AUTO_LOGIN_FAIL = 40000005;
    int ERR_EMAIL_ACCOUNT_INVALID = 40000006; // Account is invalid
    int ERR_EMAIL_PASSWORD_INVALID = 40000007; // Password is invalid
    int ERR_EMAIL_CODE_INVALID = 40000008; // verification code is invalid
    int ERR_USER_IS_NULL = 40000009; // user is null
}
