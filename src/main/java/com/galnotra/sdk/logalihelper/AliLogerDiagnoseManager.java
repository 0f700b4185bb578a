/*
 * Keeps one log producer client for interior diagnosis logs. Init stores the context, builds the
 * client from the endpoint, project and keys that ParametersHelper reads, and connects the
 * client's send results to the caller's callback. uploadInteriorLog then wraps a module, event and
 * message with device and app fields and hands them to that client. Both methods are synchronized,
 * so an upload and an init never run at the same time on one instance, and until an init succeeds,
 * uploads are dropped.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.utils.ContextHolder;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import com.galnotra.sdk.logalihelper.utils.LoggerAppUtils;
import com.galnotra.sdk.logalihelper.utils.ReportSpliceParamUtil;

import java.util.HashMap;

/**
 * Uploads a network diagnosis to the SDK's interior logstore (client-sdk) with the SDK's own keys,
 * through a client whose results go to the callback given at init.
 */
public class AliLogerDiagnoseManager {
    private static final AliLogerDiagnoseManager INSTANCE = new AliLogerDiagnoseManager();
    private LogProducerClient client;

    public static AliLogerDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public synchronized void AliLogerDiagnoseManagerInit(Context context, final AliLogerInteriorCallBack callBack) {
        // ParametersHelper reads its settings through this context, so it must be set before the
        // config below is built.
        ParametersHelper.setmContext(context);
        // uploadInteriorLog and ReportSpliceParamUtil read the context back from ContextHolder.
        ContextHolder.getInstance().set(context);
        ParametersHelper params = ParametersHelper.getIntstance();
        try {
            client = new LogProducerClient(new LogProducerConfig(params.getEndpoint(), params.getProjectName(context),
                    "client-sdk", params.getAccessKeyId(), params.getAccessKeySecret()), new LogProducerCallback() {
                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    // Any result code that is not ok reaches onFailure.
                    if (LogProducerResult.fromInt(resultCode).isLogProducerResultOk()) {
                        callBack.onSuccess();
                    } else {
                        callBack.onFailure();
                    }
                }
            });
        } catch (LogProducerException e) {
            // A null client makes later uploads return at once instead of throwing.
            client = null;
            callBack.onFailure();
        }
    }

    public synchronized void uploadInteriorLog(String module, String event, String msg) {
        if (client == null) {
            return;
        }
        Log logItem = new Log();
        HashMap<String, String> content = new HashMap<>();
        // The message is sent as JSON under logInfo, e.g. {"logInfo":"timeout"} in custom_content.
        content.put("logInfo", msg);
        logItem.putContent("module", module);
        logItem.putContent("event_name", event);
        logItem.putContent("event_time", LoggerAppUtils.getUTCTimeStr());
        logItem.putContent("custom_content", LoggerAppUtils.hashMapToJson(content));
        logItem.putContent("android_id", ReportSpliceParamUtil.getInstance().getAndroidId());
        logItem.putContent("app_id", ReportSpliceParamUtil.getInstance().getAppId());
        logItem.putContent("sdk_version", ReportSpliceParamUtil.getInstance().getSdkVersionName());
        logItem.putContent("net_type", DeviceInfo.getNetworkType(ContextHolder.getInstance().get()));
        logItem.putContent("cpu_mode", ReportSpliceParamUtil.getInstance().getCpuMode());
        client.addLog(logItem);
    }
}
