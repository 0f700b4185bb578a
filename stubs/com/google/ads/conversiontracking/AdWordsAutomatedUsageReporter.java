/*
 * Stand-in for the AdWords conversion tracking SDK's usage reporting: it records that it was
 * turned on, in AdWordsConversionReporter.reported().
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        AdWordsConversionReporter.record("usage " + conversionId);
    }
}
