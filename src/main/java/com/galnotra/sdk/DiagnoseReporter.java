package com.galnotra.sdk;

/** Reports the network diagnosis. */
public class DiagnoseReporter {

    /**
     * Hears whether a diagnosis report was uploaded. The uploaders call onFailure/onSuccess, which
     * are onReportFail/onReportSuccess.
     */
    public interface ReportListener {
        void onReportFail();

        void onReportSuccess();

        default void onFailure() {
            onReportFail();
        }

        default void onSuccess() {
            onReportSuccess();
        }
    }
}
