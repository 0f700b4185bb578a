package com.galnotra.sdk;

/**
 * A screen's observer of the code and password requests: codes texted (task 1) or mailed (306),
 * codes checked (307), passwords changed (3), reset with a code (4) or set (5).
 */
public class ConnectionCallback extends ActionResultObserver {

    public ConnectionCallback() {
        // Three masks; the action in each report tells which task it answers.
        super(MASK_SMS_CODE, MASK_VERIFY_CODE, MASK_RESET_PASS);
    }
}
