/*
 * Sets up the SDK's built-in SLS producer clients and a token-signed CP client, all held in public
 * static fields. logerInit copies the fixed keys and endpoints from ParametersHelper into static
 * fields, then initInteriorClient builds clients for the "client-sdk" and "client-sdk-errorlog"
 * stores. It also builds an untokened CP client when a CP logstore name was set.
 * loggerSecurityTokenInit builds the token-signed CP client on the endpoint that logerInit stored,
 * so logerInit has to run first. The upload methods queue logs on the matching client and drop
 * them while it is null.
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

public class AliLogerCenter {
    private Context context;

    /**
     * These four are filled by logerInit and read by both init methods; until then they are empty
     * strings.
     */
    private static String endpoint = "";
    private static String endpointGlobal = "";
    private static String accessKeyId = "";
    private static String accessKeySecret = "";

    /**
     * Each client is replaced whenever its init runs again and stays null if that init returns
     * early or throws.
     */
    public static LogProducerClient logInteriorClient;
    public static LogProducerClient logInteriorErrorLogClient;
    public static LogProducerClient logCPLogClient;
    public static LogProducerClient logCPLogUnTokenClient;

    private LogAliProcessListener mLogProcessListener;

    private volatile static AliLogerCenter sInstance ;

    /**
     * Double-checked locking on the class; the volatile field makes the second check see a fully
     * built instance.
     */
    public static AliLogerCenter getInstance() {
        if (sInstance == null) {
            synchronized (AliLogerCenter.class) {
                if (sInstance == null) {
                    sInstance = new AliLogerCenter();
                }
            }
        }

        return sInstance;
    }

    public LogAliProcessListener getmLogProcessListener() {
        return mLogProcessListener;
    }

    /**
     * Any exception, including a producer failure in initInteriorClient, is caught and printed, so
     * callers cannot tell whether the clients were created.
     */
    public void logerInit(Context context, String logSpaceName) {
        try {
            ParametersHelper.setmContext(context.getApplicationContext());
            ContextHolder.getInstance().set(context);
            Context pContext = context.getApplicationContext();

            // The CP space name is stored before initInteriorClient runs because that method reads
            // it back to decide whether to build the untokened CP client.
            ParametersHelper.setCpLogSpaceName(logSpaceName);

            accessKeyId = ParametersHelper.getIntstance().getAccessKeyId();
            accessKeySecret = ParametersHelper.getIntstance().getAccessKeySecret();
            endpoint = ParametersHelper.getIntstance().getEndpoint();
            endpointGlobal = ParametersHelper.getIntstance().getGlobalEndpoint();

            initInteriorClient(pContext);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化Producer
     *
     */
    public void loggerSecurityTokenInit(Context context, String logSpaceName, SLSCallbackInfo callbackInfo) throws LogProducerException {
        ParametersHelper.setmContext(context.getApplicationContext());
        ContextHolder.getInstance().set(context);
        // The space name is stored even when callbackInfo is null and the method returns without
        // building a client.
        ParametersHelper.setCpLogSpaceName(logSpaceName);

        if (callbackInfo == null)
        {
            return;
        }

        LogProducerConfig config = new LogProducerConfig(endpoint, callbackInfo.getProject(), callbackInfo.getLogstore(), callbackInfo.getAccessKeyId(), callbackInfo.getAccessKeySecret(),
                callbackInfo.getSecurityToken());

        // Shares the "security_t_cache" cache name with AliLogerCPCenter's token client.
        config = LogConfigSettingHelper.getInstance().commonConfig(context, config, "security_t_cache");

        logCPLogClient = new LogProducerClient(config, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                // This callback prints every send result whether or not debug mode is on.
                System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
            }
        });

    }

    public void setLogProcessListener(LogAliProcessListener logProcessListener) {
        this.mLogProcessListener = logProcessListener;
    }


    /**
     * Uses the token-signed client from loggerSecurityTokenInit, not the untokened one built in
     * initInteriorClient.
     */
    public void upLoadCPLogInfo(Log logItem) {
        if (logCPLogClient != null) {
            logCPLogClient.addLog(logItem);
        }
    }


    /**
     * Builds the fixed-key clients in order: normal store, error store, then the optional CP
     * store. Each client gets its own cache name ("c_cache", "e_cache", "cp_cache"), and the
     * project name comes from the application context.
     */
    private void initInteriorClient(Context context) throws LogProducerException {

        String projectName = ParametersHelper.getIntstance().getProjectName(context);
        String logStore = "client-sdk";
        String logErrStore = "client-sdk-errorlog";

        LogProducerConfig clientSdkConfig = new LogProducerConfig(endpoint, projectName, logStore, accessKeyId, accessKeySecret);
        clientSdkConfig = LogConfigSettingHelper.getInstance().commonConfig(context, clientSdkConfig, "c_cache");

        LogProducerConfig clientSdkErrConfig = new LogProducerConfig(endpoint, projectName, logErrStore, accessKeyId, accessKeySecret);
        clientSdkErrConfig = LogConfigSettingHelper.getInstance().commonConfig(context, clientSdkErrConfig, "e_cache");

        logInteriorClient = new LogProducerClient(clientSdkConfig, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        });

        logInteriorErrorLogClient = new LogProducerClient(clientSdkErrConfig, new LogProducerCallback() {
            @Override
            public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                if (LogConfigSettingHelper.getInstance().isDebug()) {
                    System.out.printf("===== oncall %s %s %s %s %s%n", LogProducerResult.fromInt(resultCode), reqId, errorMessage, logBytes, compressedBytes);
                }
            }
        });
        // the SDK's own CP logs, sent with its own keys to the CP logstore named at logerInit
        String cpLogStore = ParametersHelper.getIntstance().getCpLogSpaceName();
        // A null or empty space name leaves logCPLogUnTokenClient unset; this client is built with
        // no callback, so its send results are not reported.
        if (cpLogStore != null && !cpLogStore.isEmpty()) {
            logCPLogUnTokenClient = new LogProducerClient(LogConfigSettingHelper.getInstance().commonConfig(context,
                    new LogProducerConfig(endpoint, projectName, cpLogStore, accessKeyId, accessKeySecret), "cp_cache"), null);
        }

    }

    /**
     * Sends only to the "client-sdk" store.
     */
    public void upLoadInteriorLogInfo(Log logItem) {
        if (logInteriorClient != null) {
            logInteriorClient.addLog(logItem);
        }
    }
}
