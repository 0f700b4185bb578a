/*
 * A login screen for switching accounts. It reuses the base login activity's layout, hides the
 * protocol widget, and adds a Facebook button and a Google button, each only when that login type
 * is enabled. On success it reads the current user from the user manager, broadcasts the uid,
 * token and login type to this app's package with type 6, notifies SDK observers of an account
 * switch and finishes. A failure, or a success with no stored user, closes the loading dialog and
 * shows an error for the code.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.activity.BaseLoginActivity;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;

import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class SwitchLoginActivity extends BaseLoginActivity {

    public ViewGroup buttonGroup;
    public static final String TAG = "SwitchLoginActivity";


    public ProtocolWidget protocolWidget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_abroad_activity_login);

        buttonGroup = findViewById(R.id.login_btn_group);

        protocolWidget = findViewById(R.id.widget_protocol);
        // Because the widget is hidden here, the protocol check in onLoginClick passes over it
        // unless the widget is made visible again.
        protocolWidget.setVisibility(View.GONE);
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_FACEBOOK_LOGIN)) {
            BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_FACEBOOK_LOGIN, this);
            addLoginButton(strategy, buttonGroup, null);
        }
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_GOOGLE_LOGIN)) {
            BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_GOOGLE_LOGIN, this);
            addLoginButton(strategy, buttonGroup, null);
        }
    }

    @Override
    public void onLoginFailed(int errCode, Map<String, String> extra, JSONObject content) {
        LLog.d(TAG, "Login failed, errCode = " + errCode);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        DialogFactory.showError(this, errCode);
    }

    @Override
    public boolean onLoginClick(View loginBtn, BaseLoginStrategy strategy) {
        // Returning true blocks the click when the protocol is shown but not accepted.
        if (null != protocolWidget && protocolWidget.getVisibility() == View.VISIBLE && !WidgetUtils.checkProtocolValid
                (this, protocolWidget.getChecked())) {
            return true;
        }

        // With a strategy present this returns false without calling super. Only when strategy is
        // null does super handle the click and decide the result.
        return strategy == null && super.onLoginClick(loginBtn, strategy);
    }

    @Override
    public void onLoginSuccess(int errCode, Map<String, String> extra, JSONObject content) {
        LLog.d(TAG, "Login success...");

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);

        User user = userManager.getUser();
        // A success with no stored user is reported through onLoginFailed with code -1.
        if (user == null) {
            onLoginFailed(-1, extra, content);
            return;
        }
        Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        // setPackage limits delivery to receivers inside this app.
        broadcast.setPackage(getPackageName());
        // The same action, type 6 and extra keys are sent by
        // UILessSwitchLoginActivity.sendSuccessResult.
        broadcast.putExtra("type", 6);
        broadcast.putExtra("uid", user.getAppUid());
        broadcast.putExtra("token", user.getAppToken());
        broadcast.putExtra("login_type", user.getLoginType());
        sendBroadcast(broadcast);
        // Observers receive the same uid, token and login type as the broadcast.
        SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, user.getAppUid(), user.getAppToken(), user.getLoginType());

        finish();
    }
}
