/*
 * Keeps one shared SLS producer client for CP logs that signs with a temporary security token
 * handed in through SLSCallbackInfo. loggerSecurityTokenInit must run first: it records the
 * context, builds the config from the callback's endpoint, project, logstore and credentials, and
 * creates the client. refreshConfigToken later swaps fresh credentials into that same config.
 * upLoadCPLogInfo queues logs on the client and does nothing until it exists. The client sits in a
 * public static field, so a second init replaces it for every caller.
 */
package com.galnotra.sdk.logalihelper.loggercenter;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.SLSCallbackInfo;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.logInterface.LogAliProcessListener;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;

/**
 * Reached through getInstance; the config and client it builds are shared by everything that calls
 * it.
 */
public class AliLogerCPCenter {
    private Context context;
    /**
     * Stays null until loggerSecurityTokenInit gets a non-null callbackInfo, so uploads before
     * then are dropped silently.
     */
    public static LogProducerClient logCPLogClient;
    /**
     * Holds the result of the most recent addLog call, overwritten on every upload.
     */
    private LogProducerResult res;
    /**
     * Kept so refreshConfigToken can reset credentials on the same config the live client was
     * built from.
     */
    private LogProducerConfig cpConfig;
    private LogAliProcessListener mLogProcessListener;

    /**
     * The field is volatile so the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private volatile static AliLogerCPCenter sInstance ;

    /**
     * The first null check avoids the lock once the instance exists, and the second, inside the
     * lock, stops two threads from both constructing it.
     */
    public static AliLogerCPCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCPCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCPCenter();
                }
            }
        }

        return sInstance;
    }

    public LogProducerConfig getCpConfig()
    {
        return cpConfig;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }


    /**
     * 初始化Producer
     *
     */
    public void loggerSecurityTokenInit(Context context, SLSCallbackInfo callbackInfo) throws LogProducerException {
        // The application context is stored before the null check, so it is recorded even when no
        // credentials are given.
        ParametersHelper.setmContext(context.getApplicationContext());
        ContextHolder.getInstance().set(context);

        if (callbackInfo == null)
        {
            return;
        }

        cpConfig = new LogProducerConfig(callbackInfo.getEndpoint(), callbackInfo.getProject(), callbackInfo.getLogstore(), callbackInfo.getAccessKeyId(), callbackInfo.getAccessKeySecret(),
                callbackInfo.getSecurityToken());

        // Shared settings are applied under the cache name "security_t_cache", which keeps this
        // client apart from the other clients' cache names.
        cpConfig = LogConfigSettingHelper.getInstance().commonConfig(context, cpConfig, "security_t_cache");

        // Each call builds a new client and replaces the static one; the callback prints send
        // results only in debug mode.
        logCPLogClient = new LogProducerClient(cpConfig, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("=====  oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        });

    }

    /**
     * Does nothing before loggerSecurityTokenInit has built cpConfig or when callbackInfo is null;
     * otherwise the access key, secret and token are replaced together.
     */
    public void refreshConfigToken(SLSCallbackInfo callbackInfo) {

        if (callbackInfo != null && cpConfig != null) {
            cpConfig.resetSecurityToken(callbackInfo.getAccessKeyId(), callbackInfo.getAccessKeySecret(),callbackInfo.getSecurityToken());
        }

    }

    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        this.mLogProcessListener = logProcessListener;
    }


    /**
     * Queues the log for the client to send; the debug output reports only whether addLog accepted
     * it, not the later send result.
     */
    public void upLoadCPLogInfo(Log logItem) {
        if (logCPLogClient != null) {
            res = logCPLogClient.addLog(logItem);

            if (LogConfigSettingHelper.getInstance().isDebug()) {

                if (res.isLogProducerResultOk()) {
                    if (logItem != null) {
                        // In debug mode the log's "eventName" content value and its number of
                        // fields are printed, so a log without that key prints null.
                        String event = logItem.getContent().get("eventName");
                        System.out.println("=== success === " + event + " size " + logItem.getContent().size());
                    }
                } else {
                    System.out.printf("=== fail === ");
                }
            }
        }
    }


}
