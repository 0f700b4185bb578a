/*
 * Lists heartbeat results, each tied to a fixed int code from the nested HeartBeatConstants, so
 * TYPE_CHILDREN_TIMEOUT.type is 2.
 */
package com.galnotra.sdk.withoutui.interfaces.constants;

import java.io.Serializable;

public enum HeartBeatType implements Serializable {
    TYPE_NORMAL(HeartBeatConstants.TYPE_VALUE_NORMAL),
    TYPE_GUEST_TIMEOUT(HeartBeatConstants.TYPE_VALUE_GUEST_TIMEOUT),
    TYPE_CHILDREN_TIMEOUT(HeartBeatConstants.TYPE_VALUE_CHILDREN_TIMEOUT),
    TYPE_CHILDREN_FORBIDDEN(HeartBeatConstants.TYPE_VALUE_CHILDREN_FORBIDDEN);
    /**
     * The default of 0 is replaced by the constructor for every constant, and the field is public
     * and non-final.
     */
    public int type = 0;
    HeartBeatType(int type){
        this.type = type;
    }

    public interface HeartBeatConstants {
        int TYPE_VALUE_NORMAL = 0;
        int TYPE_VALUE_GUEST_TIMEOUT = 1;
        int TYPE_VALUE_CHILDREN_TIMEOUT = 2;
        int TYPE_VALUE_CHILDREN_FORBIDDEN = 3;
    }
}
