package com.galnotra.sdk.logalihelper.loggercenter;

/** The user the SDK's logs are reported for. */
public class AliLogerLocalParmsCenter {
    private static final AliLogerLocalParmsCenter INSTANCE = new AliLogerLocalParmsCenter();
    private String appUid;
    private String appToken;

    public static AliLogerLocalParmsCenter getInstance() {
        return INSTANCE;
    }

    public void setAppUid(String appUid) {
        this.appUid = appUid;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }
}
