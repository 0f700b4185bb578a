package com.galnotra.sdk.logalihelper.loggercenter;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.Log;

/**
 * The user the SDK's logs are reported for, and the uploads sent with the SDK's own keys through the
 * clients AliLogerCenter.logerInit made: interior logs, interior errors, and the SDK's CP logs
 * (expedited or not: the stand-in producer sends every log at once).
 */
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

    /**
     * Sent through AliLogerCenter, not through one of the client fields read below.
     */
    public void upLoadInteriorLogInfo(Log logItem) {
        AliLogerCenter.getInstance().upLoadInteriorLogInfo(logItem);
    }

    public void upLoadInteriorErrorLogInfo(Log logItem) {
        // A client still null at call time drops the log.
        upload(AliLogerCenter.logInteriorErrorLogClient, logItem);
    }

    public void upLoadCPLogInfo(Log logItem) {
        upload(AliLogerCenter.logCPLogUnTokenClient, logItem);
    }

    public void upLoadExpeditedCPLogInfo(Log logItem) {
        // The same client as upLoadCPLogInfo; expedited logs take no other path here.
        upload(AliLogerCenter.logCPLogUnTokenClient, logItem);
    }

    private static void upload(LogProducerClient client, Log logItem) {
        if (client != null) {
            client.addLog(logItem);
        }
    }
}
