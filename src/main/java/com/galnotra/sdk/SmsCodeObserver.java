/*
 * Fixes an ActionResultObserver's mask to MASK_SMS_CODE, the SmsCodeSender's reports.
 */
package com.galnotra.sdk;

/** Hears the SmsCodeSender. */
public class SmsCodeObserver extends ActionResultObserver {

    public SmsCodeObserver() {
        super(MASK_SMS_CODE);
    }
}
