package com.galnotra.sdk.base.report.ali;

import android.content.Context;

import com.galnotra.sdk.DiagnoseReporter;
import com.galnotra.sdk.ServiceInvoker;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.logalihelper.AliLogerDiagnoseManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

public class AliReportDiagnoseManager extends ServiceInvoker {
    public static final String TAG = "AliReportDiagnoseManager";

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Object invoke(String method, Object... params) {
        if ("reportDiagnose".equals(method)) {
            reportDiagnose((String) params[0],(String)params[1],(String)params[2], (DiagnoseReporter.ReportListener)params[3]);
        }
        return null;
    }

    private void reportDiagnose(String module, String event, String msg,
                                        final DiagnoseReporter.ReportListener listener) {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        AliLogerDiagnoseManager.getInstance().AliLogerDiagnoseManagerInit(context, new AliLogerInteriorCallBack() {
            @Override
            public void onFailure() {
                listener.onFailure();
            }

            @Override
            public void onSuccess() {
                listener.onSuccess();
            }
        });

        AliLogerDiagnoseManager.getInstance().uploadInteriorLog(module, event, msg);

    }
}
