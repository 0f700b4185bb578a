/*
 * Stand-in for Aliyun's log producer (c_2 = LogProducerException): a client that cannot be made.
 */
package com.aliyun.sls.android.producer;

public class c_2 extends Exception {
    public c_2(String message) {
        super(message);
    }
}
