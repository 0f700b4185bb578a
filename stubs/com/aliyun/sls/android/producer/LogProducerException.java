/*
 * Stand-in for Aliyun's log producer (LogProducerException): a client that cannot be made.
 */
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {
    public LogProducerException(String message) {
        super(message);
    }
}
