/*
 * Stand-in for the AdWords conversion tracking SDK's remarketing: it records each report with its
 * values (sorted by name), in AdWordsConversionReporter.reported().
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class AdWordsRemarketingReporter {

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> customParameters) {
        AdWordsConversionReporter.record("remarketing " + conversionId + " " + new TreeMap<>(customParameters));
    }
}
