/*
 * Stand-in for Aliyun's log producer (LogProducerCallback): hears how each sent log ended.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
