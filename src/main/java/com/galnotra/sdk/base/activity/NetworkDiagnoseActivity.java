/*
 * Runs a full-screen network diagnosis dialog that moves between four panels: start, progress,
 * success and failure. A run starts either from the default config file or from a code the user
 * types in. In both cases requestDiagnoseFile fetches a JSON file from the configured diagnose
 * host on the SDK's HTTP thread, and submitDiagnose passes its content to DiagnoseReporter with a
 * DiagnoseCallback. That callback moves the progress bar. When the run completes, it asks
 * DiagnoseReporter to report the result under a new order number, then shows the success or
 * failure panel. The last config and rule id are kept so the retry button can resubmit without
 * fetching again.
 */
package com.galnotra.sdk.base.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.DiagnoseReporter;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.LLog;

import i.h.a.c.DiagnosisCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click and long-click listener; onClick tells views apart by identity against the
 * fields assigned in onCreate.
 */
public class NetworkDiagnoseActivity extends BaseDialogActivity implements View.OnClickListener, View.OnLongClickListener{

    /**
     * NetworkDiagnoseActivity pass state
     */
    public interface DiagnoseState{
        /**
         * These values are the keys of stateViews. None of them is 0, so the initial currentState
         * of 0 never matches and the first showState call always takes effect.
         */
        int STATE_START = 1;
        int STATE_PROCESS = 2;
        int STATE_SUCCESS = 3;
        int STATE_FAIL = 4;
    }

    /**
     ** 当前页面状态
     */
    public int currentState;

    /**
     * Non-null while an error dialog is open; showError checks it so that only one error dialog is
     * shown at a time.
     */
    public AlertDialog errorDialog;
    public static final String TAG = "NetworkDiagnoseActivity";
    /**
     * Maps each DiagnoseState value to its panel; showState makes exactly the matching panel
     * visible and hides the rest.
     */
    public Map<Integer, LinearLayout> stateViews = new HashMap<>();
    public View closeView;
    public Button diagnoseButton;
    public Button submitButton;
    public EditText numberInput;
    public LinearLayout startLayout;
    public LinearLayout processLayout;
    public LinearLayout successLayout;
    public LinearLayout failLayout;
    public Button successButton;
    public Button failButton;
    public TextView serialNumberText;
    public TextView serialFailText;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Host name with the scheme removed, set once in onCreate; if it is empty, every file request
     * fails with status -500.
     */
    public String diagnoseHost= "";
    /**
     * Order number of the last completed diagnosis, copied on long press; it stays empty until
     * onComplete runs.
     */
    public String copyText = "";
    /**
     * Origin code from the "from" intent extra. Results are forwarded to DiagnoseReporter's
     * progress, success and error hooks, and failure codes are written into serialFailText, only
     * when this equals NotchActivity.FROM_OUTSIDE.
     */
    public int from = 0;
    public String tag = "";
    /**
     * True when the code-entry button started the current run and false for the default-config
     * button; it only selects the log text in submitDiagnose.
     */
    public boolean isSubmit = false;
    /**
     * configContent and ruleId hold the last submitted config and rule id, which the retry button
     * resubmits.
     */
    public String configContent;
    public String ruleId;
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isNotchSupported() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen from the orientation at creation time; both layouts must define the
        // same view ids, because the lookups below are shared.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE){
            setContentView(R.layout.lilith_sdk_diagnose_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }else{
            setContentView(R.layout.lilith_sdk_diagnose_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if(null != intent){
            if(intent.hasExtra("from")){
                from = intent.getIntExtra("from", 0);
            }
            if (intent.hasExtra("tag")){
                tag = intent.getStringExtra("tag");
            }
        }
        LLog.tr("page_networkdiagnosis","networkdiagnosis", NotchActivity.getFromName(from));
        setContentMargins(new Rect(0, 0, 0, 0));
        closeView = findViewById(R.id.iv_domestic_diagnose_close);
        diagnoseButton = findViewById(R.id.btn_domestic_diagnose);
        submitButton = findViewById(R.id.btn_domestic_submit_diagnose);
        numberInput = findViewById(R.id.et_domestic_diagnose_number);
        startLayout = findViewById(R.id.ll_domestic_diagnose);
        processLayout = findViewById(R.id.ll_domestic_diagnose_process);
        successLayout = findViewById(R.id.ll_domestic_diagnose_reslut_success);
        failLayout = findViewById(R.id.ll_domestic_diagnose_reslut_fail);
        successButton = findViewById(R.id.btn_domestic_diagnose_success);
        failButton = findViewById(R.id.btn_domestic_diagnose_fail);
        serialNumberText = findViewById(R.id.tv_domestic_serial_number);
        serialFailText = findViewById(R.id.tv_domestic_serial_fail_number);
        progressBar = findViewById(R.id.pb_domestic_diagnose_process);
        progressText = findViewById(R.id.tv_domestic_diagnose_process);
        // The five clickable views all route to onClick through SingleClickListener; the two
        // serial-number texts get long-click copying instead.
        failButton.setOnClickListener(new SingleClickListener(this));
        successButton.setOnClickListener(new SingleClickListener(this));
        closeView.setOnClickListener(new SingleClickListener(this));
        diagnoseButton.setOnClickListener(new SingleClickListener(this));
        submitButton.setOnClickListener(new SingleClickListener(this));
        serialNumberText.setOnLongClickListener(this);
        serialFailText.setOnLongClickListener(this);
        // The map must be filled before showState runs, because showState iterates it to set
        // visibility.
        stateViews.put(DiagnoseState.STATE_START, startLayout);
        stateViews.put(DiagnoseState.STATE_PROCESS, processLayout);
        stateViews.put(DiagnoseState.STATE_SUCCESS, successLayout);
        stateViews.put(DiagnoseState.STATE_FAIL, failLayout);
        showState(DiagnoseState.STATE_START);
        initContext(this);
        diagnoseHost = getDiagnoseHostUrl();
    }

    @Override
    public void onClick(View v) {
        // The close icon and the success button both report the close to DiagnoseReporter and end
        // the activity.
        if(v == closeView || v == successButton) {
            DiagnoseReporter.getInstance().onDiagnoseClose(NetworkDiagnoseActivity.this, tag);
            finish();
        }else if(v == diagnoseButton){
            isSubmit = false;
            // Resets the bar to 0% so a new run does not start from the previous run's progress.
            showProgress(0);
            String diagnosePath = Constants.HttpsConstants.getNetWorkDiagnosePath() + "/sdk_latest.json";
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            requestDiagnoseFile(diagnosePath, new DiagnoseFileListener(){

                @Override
                public void onFailure(int statusCode) {
                    dismissLoading();
                    showError(HttpURLConnection.HTTP_NOT_FOUND == statusCode ? getResources().getString(R.string.lilith_sdk_diagnose_pass_notfound) : getResources().getString(R.string.lilith_sdk_diagnose_pass_error));
                }

                @Override
                public void onSuccess(String version) {
                    dismissLoading();
                    //本地先保存config，如果失败了重试的时候不用重新获取
                    String path = "/sdk_latest.json";
                    // The rule id is derived from the file name: "/sdk_latest.json" splits on "."
                    // into "/sdk_latest" and "json", and dropping the leading slash gives
                    // "sdk_latest".
                    String ruleId = path.split("\\.")[0].substring(1);
                    // An empty response body is treated the same as a missing file.
                    if(TextUtils.isEmpty(version)){
                        showError(getResources().getString(R.string.lilith_sdk_diagnose_pass_notfound));
                    }else{
                        submitDiagnose(version, ruleId);
                        showState(DiagnoseState.STATE_PROCESS);
                    }
                }
            });
        }else if(v == submitButton){
            isSubmit = true;
            String code = numberInput.getText().toString();
            // An empty code shows a toast and sends no request.
            if(TextUtils.isEmpty(code)){
                Toast.makeText(this, getResources().getString(R.string.lilith_sdk_diagnose_pass_notfound), Toast.LENGTH_SHORT).show();
                return;
            }

            // The typed code names the file, so code "123" requests "<diagnose path>/123.json",
            // and the code itself becomes the rule id.
            String path = Constants.HttpsConstants.getNetWorkDiagnosePath() + "/" + code +".json";
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            requestDiagnoseFile(path, new DiagnoseFileListener(){
                @Override
                public void onFailure(int statusCode) {
                    dismissLoading();
                    showError(HttpURLConnection.HTTP_NOT_FOUND == statusCode ? getResources().getString(R.string.lilith_sdk_diagnose_pass_notfound) : getResources().getString(R.string.lilith_sdk_diagnose_pass_error));
                }
                @Override
                public void onSuccess(String version) {
                    dismissLoading();
                    // Unlike the default path, this path shows the progress panel before checking
                    // the body, and goes back to the start panel if the body is empty.
                    showState(DiagnoseState.STATE_PROCESS);
                    showProgress(0);
                    if(TextUtils.isEmpty(version)){
                        showState(DiagnoseState.STATE_START);
                        showError(getResources().getString(R.string.lilith_sdk_diagnose_pass_notfound));
                    }else{
                        submitDiagnose(version, code);
                    }
                }
            });
        }else if(v == failButton){
            // Retries with the config and rule id that submitDiagnose stored. The fail panel
            // holding this button is only reached through a DiagnoseCallback, which only
            // submitDiagnose creates, so both fields are set by then.
            showState(DiagnoseState.STATE_PROCESS);
            showProgress(0);
            submitDiagnose(configContent, ruleId);
        }

    }

    /**
     * Closing the dialog by other means reports the close the same way as the close icon.
     */
    @Override
    public void onClose() {
        DiagnoseReporter.getInstance().onDiagnoseClose(NetworkDiagnoseActivity.this, tag);
        finish();
    }

    /**
     * Result of fetching one diagnose file; onFailure gets the HTTP status, or -500 when no
     * diagnose host is configured.
     */
    public interface DiagnoseFileListener{
        void onFailure(int statusCode);
        void onSuccess(String content);
    }

    /**
     * 获取诊断文件内容
     */
    private void requestDiagnoseFile(final String path, final DiagnoseFileListener listener){
        // Without a host, the failure is reported at once on the calling thread and nothing is
        // posted.
        if(TextUtils.isEmpty(diagnoseHost)){
            if(null != listener) {
                listener.onFailure(-500);
            }
            return;
        }
        // The request runs on the SDK's HTTP thread. The listeners then update the UI through
        // showError, showState and showProgress, which all post their work with runOnUiThread.
        SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The GET uses port 443, an empty header map and a null fourth argument; the
                // status code and body are passed straight on to the listener.
                SDKRuntime.getInstance().getHttpClient().get(diagnoseHost, 443, path,
                        headers, null, new HttpClient.HttpCallback(){
                            @Override
                            public void onFailure(int statusCode, Exception e, Bundle bundle) {
                                listener.onFailure(statusCode);
                            }

                            @Override
                            public void onSuccess(int statusCode, String content, Bundle bundle) {
                                listener.onSuccess(content);
                            }
                        });
            }
        });
    }

    /**
     * 提交配置，开始诊断
     */
    private void submitDiagnose(final String configContent, final String ruleId){
        // Stores the config and rule id before the run starts, so the retry button can replay this
        // exact run.
        NetworkDiagnoseActivity.this.configContent = configContent;
        NetworkDiagnoseActivity.this.ruleId = ruleId;
        LLog.tr("click_networkdiagnosis_submit","networkdiagnosis", isSubmit ? "Type=Submit" : ("Type=SubmitWithcode configContnet: " + configContent + " ruleId: " + ruleId));
        // Each run gets its own DiagnoseCallback carrying its rule id, which onComplete later
        // reports with the result.
        DiagnoseReporter.getInstance().startDiagnose(NetworkDiagnoseActivity.this, configContent, new DiagnoseCallback(ruleId));
    }

    /**
     * 显示诊断状态
     */
    private void showState(final int state){
        // Repeated requests for the current state are ignored. currentState changes at once on the
        // calling thread, while the view update is posted to the UI thread.
        if(currentState == state){
            return;
        }
        currentState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for(Integer key : stateViews.keySet()){
                    View view =  stateViews.get(key);
                    view.setVisibility(key == state ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * 显示诊断进度
     */
    private void showProgress(final int progress){
        // Sets the label and the bar together; for example, 40 shows "40%" in the progress text
        // and sets the bar to 40.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(getString(R.string.lilith_sdk_diagnoseing_progress_tip, progress + "%"));
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * Receives one run's events from DiagnoseReporter: progress updates the bar, an error shows
     * the fail panel, and completion leads to reporting the result.
     */
    public class DiagnoseCallback implements DiagnosisCallback{
        public String ruleId;

        public DiagnoseCallback(String ruleId) {
            this.ruleId = ruleId;
        }

        @Override
        public void onError(final int code, final String message) {
            showState(DiagnoseState.STATE_FAIL);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (from == NotchActivity.FROM_OUTSIDE) {
                        // The shown failure code is the diagnosis error code followed by 100001;
                        // for example, code 7 gives " 7 100001".
                        serialFailText.setText(getString(R.string.lilith_sdk_diagnose_serial_fail_number, " " + code + " 100001"));
                        DiagnoseReporter.getInstance().onDiagnoseError(NetworkDiagnoseActivity.this, message, tag);
                        LLog.d(TAG,"InsideProgress onError i=" + code + "=mTag=" + tag + "==s==" + message);
                    }
                }
            });

        }

        @Override
        public void onProgress(final int progress) {
            // Progress always updates the bar, but it is only forwarded to DiagnoseReporter when
            // the activity was opened from outside.
            showProgress(progress);
            if (from == NotchActivity.FROM_OUTSIDE) {
                DiagnoseReporter.getInstance().onDiagnoseProgress(NetworkDiagnoseActivity.this, progress, tag);
                LLog.d(TAG,"InsideProgress onProgress i=" + progress + "=mTag=" + tag);
            }

        }

        @Override
        public void onComplete(Object result) {
            // A new order number is created for every completed run. It is stored in copyText so a
            // long press on the serial text copies it.
            String orderNo = DiagnoseReporter.getInstance().createOrderNo(NetworkDiagnoseActivity.this);
            final String diagnoseResponse = result.toString();
            copyText = orderNo;
            DiagnoseReporter.getInstance().reportResult(orderNo, diagnoseResponse, ruleId, new ReportCallback(this,orderNo,diagnoseResponse));
        }

        /**
         * Handles the outcome of reporting one result. It keeps the order number and the response
         * so the UI tasks below can show and forward them.
         */
        public class ReportCallback implements DiagnoseReporter.ReportListener {
            public final DiagnoseCallback diagnoseCallback;
            public final String orderNo;
            public final String diagnoseResponse;

            public ReportCallback(DiagnoseCallback diagnoseCallback,String orderNo,String diagnoseResponse) {
                this.diagnoseCallback = diagnoseCallback;
                this.orderNo = orderNo;
                this.diagnoseResponse = diagnoseResponse;
            }

            @Override
            public void onReportFail() {
                // A failed report shows the fail panel, from which the retry button reruns the
                // whole diagnosis.
                showState(DiagnoseState.STATE_FAIL);
                runOnUiThread(new ReportFailTask(ReportCallback.this));
            }

            @Override
            public void onReportSuccess() {
                showState(DiagnoseState.STATE_SUCCESS);
                runOnUiThread(new ReportSuccessTask(ReportCallback.this));
            }

            public class ReportSuccessTask implements Runnable {
                public final ReportCallback reportCallback;

                public ReportSuccessTask(ReportCallback reportCallback) {
                    this.reportCallback = reportCallback;
                }

                @Override
                public void run() {
                    // Displays the order number in parentheses after its label, for example
                    // "(<label>:<order number>)".
                    serialNumberText.setText("(" + getString(R.string.lilith_sdk_diagnose_ordernum) + ":" + reportCallback.orderNo + ")");
                    if (from == NotchActivity.FROM_OUTSIDE) {
                        DiagnoseReporter.getInstance().onDiagnoseSuccess(NetworkDiagnoseActivity.this, reportCallback.orderNo, reportCallback.diagnoseResponse, tag);
                        LLog.d(TAG,"InsideProgress onReportSuccess orderNo=" + reportCallback.orderNo + "=mTag=" + tag + "==diagnoseResponse==" + reportCallback.diagnoseResponse);
                    }
                }
            }

            public class ReportFailTask implements Runnable {
                public final ReportCallback reportCallback;

                public ReportFailTask(ReportCallback reportCallback) {
                    this.reportCallback = reportCallback;
                }

                @Override
                public void run() {
                    if (from == NotchActivity.FROM_OUTSIDE) {
                        // 100002 marks a failure to report the result, as opposed to onError's
                        // code plus 100001, which marks a failure during diagnosis.
                        serialFailText.setText(getString(R.string.lilith_sdk_diagnose_serial_fail_number, "100002"));
                        DiagnoseReporter.getInstance().onDiagnoseError(NetworkDiagnoseActivity.this, "reportFail", tag);
                        LLog.d(TAG,"InsideProgress onReportFail orderNo=" + reportCallback.orderNo + "=mTag=" + tag + "==diagnoseResponse==" + reportCallback.diagnoseResponse);
                    }
                }
            }

        }
    }

    private void showError(final String errorMsg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is dismissed again here because some callers reach this without
                // dismissing it first.
                dismissLoading();
                // The dialog can't be cancelled by back or an outside touch, so the confirm button
                // is its only way to close. That button also clears errorDialog, which lets the
                // next error show again.
                AlertDialog.Builder alertDialogBuilder = DialogFactory.createDialogBuilder(NetworkDiagnoseActivity.this).setCancelable(false)
                        .setMessage(errorMsg)
                        .setNegativeButton(getResources().getString(R.string.lilith_sdk_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (null != dialogInterface) {
                                    dialogInterface.dismiss();
                                    errorDialog = null;
                                }
                            }
                        });
                // Only the first error shows; later errors are dropped while a dialog is already
                // open.
                if (null == errorDialog) {
                    errorDialog = alertDialogBuilder.create();
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.show();
                }
            }
        });

    }

    @Override
    public boolean onLongClick(View view) {
        ClipboardManager clipboardManager  =(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, copyText);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(NetworkDiagnoseActivity.this, "Copy Success",
                Toast.LENGTH_SHORT).show();
        // Returning false leaves the long press unconsumed after copying copyText.
        return false;
    }

    /**
     * 获取Host url
     */
    public String getDiagnoseHostUrl(){
        String url = SDKRuntime.getInstance().getConfigParmsInfo().getDiagnoseUrl();
        if(!TextUtils.isEmpty(url)) {
            url = url.replaceAll("https://", "")
                    .replaceAll("http://", "");
        }
        LLog.d(TAG,"=== getFinalDiagnoseHostUrl " + url );
        return url;
    }

}
