/*
 * Stand-in for the network-diagnosis library (obfuscated i.h.a.*), which is not to be had: the callback of a
 * diagnosis run by i.h.a.c.Diagnosis.
 */
package i.h.a.c;

public interface DiagnosisCallback {
    void onError(int code, String message);

    /** percent of the hosts probed */
    void onProgress(int percent);

    /** the result, a JSONObject */
    void onComplete(Object result);
}
