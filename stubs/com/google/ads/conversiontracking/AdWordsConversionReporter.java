/*
 * Stand-in for the AdWords conversion tracking SDK, which this build does not carry: it sends
 * nothing, but records each conversion, referrer, usage and remarketing report, one line each,
 * which reported() reads back.
 */
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    private static final List<String> REPORTED = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean repeatable) {
        // Records every call even when repeatable is false, unlike the real SDK, which reports
        // such a conversion once.
        record("conversion " + conversionId + " " + label + " " + value + " repeatable=" + repeatable);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              String currency, boolean repeatable) {
        record("conversion " + conversionId + " " + label + " " + value + " " + currency + " repeatable=" + repeatable);
    }

    public static void registerReferrer(Context context, Uri uri) {
        record("referrer " + uri);
    }

    static synchronized void record(String report) {
        REPORTED.add(report);
    }

    public static synchronized List<String> reported() {
        return new ArrayList<>(REPORTED);
    }

    public static synchronized void reset() {
        REPORTED.clear();
    }
}
