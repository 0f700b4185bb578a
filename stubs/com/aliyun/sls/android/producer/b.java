/*
 * Stand-in for Aliyun's log producer (b = LogProducerCallback): hears how each sent log ended.
 */
package com.aliyun.sls.android.producer;

public interface b {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
