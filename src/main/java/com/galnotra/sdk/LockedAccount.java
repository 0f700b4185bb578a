package com.galnotra.sdk;

import com.google.gson.annotations.SerializedName;

/** The account server's answer 11030: the account is locked until an end time, and can be activated again. */
public class LockedAccount {
    /**
     * These are the names Gson reads. A field the server leaves out stays null, which is why
     * appUid is a Long, not a long.
     */
    @SerializedName("app_uid")
    private Long appUid;
    @SerializedName("app_token")
    private String appToken;
    @SerializedName("lock_info")
    private LockInfo lockInfo;

    public Long getAppUid() {
        return appUid;
    }

    public String getAppToken() {
        return appToken;
    }

    public LockInfo getLockInfo() {
        return lockInfo;
    }

    public static class LockInfo {
        @SerializedName("end_time")
        private String endTime;

        public String getEndTime() {
            return endTime;
        }
    }
}
