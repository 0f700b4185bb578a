/*
 * Stand-in for Aliyun's log producer (d_2 = LogProducerResult): the result codes of the real SDK
 * that this stand-in gives.
 */
package com.aliyun.sls.android.producer;

public enum d_2 {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_INVALID(1),
    LOG_PRODUCER_SEND_NETWORK_ERROR(4),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6),
    LOG_PRODUCER_SEND_SERVER_ERROR(7);

    final int code;

    d_2(int code) {
        this.code = code;
    }

    /** fromInt */
    public static d_2 a(int code) {
        for (d_2 result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return LOG_PRODUCER_INVALID;
    }

    /** isLogProducerResultOk */
    public boolean a() {
        return this == LOG_PRODUCER_OK;
    }
}
