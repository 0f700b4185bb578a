/*
 * Transparent activity that links an extra login type to the logged-in user. onCreate picks a
 * strategy for the requested type and starts binding; the outcome sends a type 4 broadcast with a
 * success flag and closes the activity. Binding runs only when a user exists, a bind type was
 * passed, and it differs from the user's current login type; anything else fails with -1. Results
 * come from the strategy's onFail or from bindListener, which is registered just before startBind
 * and unregistered in onDestroy.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class BindActivity extends BaseActivity implements BaseLoginStrategy.LoginStrategyListener {

    public static final String TAG = "BindActivity";
    public static final String EXTRA_BIND_TYPE = "bind_type";
    public LoginType bindType;
    public BaseLoginStrategy strategy;
    public LoadingDialog loadingDialog;

    @Override
    public void onSuccess(int errCode, Map<String, String> map, BaseLoginStrategy strategy) {

    }

    @Override
    public void onFail(int errCode, Map<String, String> map, BaseLoginStrategy strategy) {
        // A strategy-level failure closes without an error dialog, unlike failures reported
        // through bindListener.
        finishWithError(errCode, false);
    }

    public void finishWithError(int errCode, boolean showDlg) {

        if(showDlg) {
            // Code 12006 shows a toast with the strategy's login name, passed as both format
            // arguments, and shows nothing when there is no strategy. Any other code shows the
            // generic error dialog.
            if(errCode != 12006) {
                DialogFactory.showError(this, errCode);
            } else {
                if(strategy != null) {
                    String name = strategy.getLoginName();
                    ToastBuilder.makeText(this, getString(R.string.lilith_sdk_abroad_err_login_bound, name, name), Toast.LENGTH_SHORT).show();
                }
            }
        }

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // The failure broadcast carries only type 4 and success false, with no user fields.
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 4);
        intent.putExtra("success", false);
        sendBroadcast(intent);
        finish();
    }

    public void finishWithSuccess() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", 4);
        intent.putExtra("success", true);

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = userManager.getUser();

        // User fields are added only when a user is present; the broadcast is sent either way.
        if (user != null) {
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
        }

        sendBroadcast(intent);
        finish();
    }

    public final BindListener bindListener = new BindListener() {
        @Override
        public void onBindFail(int errCode, Map<String, String> extra, JSONObject data) {
            finishWithError(errCode, true);
        }

        @Override
        public void onBindSuccess(int code, Map<String, String> extra, JSONObject data) {
            finishWithSuccess();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentWindow(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            bindType = (LoginType) intent.getSerializableExtra(EXTRA_BIND_TYPE);
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = userManager.getUser();

        // Example: a user logged in with TYPE_GOOGLE_LOGIN who asks to bind TYPE_GOOGLE_LOGIN
        // falls to the else branch and fails with -1.
        if(user != null && bindType != null && user.getLoginType() != bindType) {
            // Only these three types get a strategy. Any other type leaves strategy null and ends
            // in finishWithError(-1, true).
            switch (bindType) {
                case TYPE_FACEBOOK_LOGIN:
                case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
                case TYPE_GOOGLE_LOGIN:
                    strategy = LoginStrategyFactory.getInstance().createStrategy(this, bindType, this);
                    break;
                default:
                    break;
            }

            if(strategy == null) {
                LLog.e(TAG, "onCreate: strategy not found...");
                finishWithError(-1, true);
                return;
            }

            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(this, true).setMessage(R.string.lilith_sdk_abroad_connecting);
            loadingDialog.show();

            // The listener is registered before startBind, so it is already in place when the
            // strategy reports a result.
            registerCallback(bindListener, 0);
            strategy.startBind();

        } else {
            LLog.e(TAG, user == null ? "onCreate: user is null..." : "onCreate: bind type not valid...");
            finishWithError(-1, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCallback(bindListener);
    }

}
