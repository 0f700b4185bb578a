/*
 * Immutable holder of the real name and ID number passed to identification; the getters return
 * them unchanged.
 */
package com.galnotra.sdk.withoutui.domestic.params;

import com.galnotra.sdk.withoutui.interfaces.bean.IIdentifyParams;

public class DomesticIdentifyParams implements IIdentifyParams {
    public final String mName;
    public final String mId;

    /**
     * No checks are made, so null or empty values are stored as given.
     */
    public DomesticIdentifyParams(String name, String idNumber) {
        mName = name;
        mId = idNumber;
    }

    @Override
    public String getIdNumber() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }
}
