package com.galnotra.sdk;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.base.activity.UILessDomesticIdentifyActivity;

import java.util.Map;

/**
 * The real-name screen's observer of the DomesticIdentifyRequest: on success the screen says so and closes;
 * on failure its notice tells the server's error code.
 */
public class IdentifyResultListener extends IdentifyObserver {
    private final UILessDomesticIdentifyActivity activity;

    public IdentifyResultListener(UILessDomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int action, int code, Map<String, String> params) {
        // Both outcomes close the loading dialog first.
        activity.dismissLoading();
        ToastBuilder.makeText(activity, R.string.lilith_sdk_domestic_identify_success, Toast.LENGTH_SHORT).show();
        // The toast outlives the screen it was shown from.
        activity.finish();
    }

    @Override
    public void onFail(int action, int code, Map<String, String> params) {
        activity.dismissLoading();
        TextView notice = UILessDomesticIdentifyActivity.getNoticeText(activity);
        // The code goes in as the string's format argument; the notice shows until the next edit
        // hides it.
        notice.setText(activity.getString(R.string.lilith_sdk_err_connection, String.valueOf(code)));
        notice.setVisibility(View.VISIBLE);
    }
}
