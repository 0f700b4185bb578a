/*
 * A transparent activity that performs a login of a given type without its own UI and reports the
 * outcome as an account switch. onCreate reads the login type and an optional bundle of login info
 * from its intent. If the type is enabled and is not auto-login, it creates a strategy, registers
 * a LoginObserver, hands the string extras to the strategy and starts the login. The observer's
 * result, or a strategy failure, ends in sendSuccessResult or sendFailureResult. Each of these
 * broadcasts a type-6 intent, notifies switch-account observers and finishes the activity.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.LoginObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.UserManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessSwitchLoginActivity extends BaseActivity implements
        BaseLoginStrategy.LoginStrategyListener {

    /**
     * Intent extra keys read in onCreate: a serializable LoginType and a Bundle of login info.
     */
    public static final String EXTRA_LOGIN_TYPE = "login_type";

    public static final String EXTRA_LOGIN_INFO = "login_info";

    public BaseLoginStrategy loginStrategy;

    public LoginType loginType;

    /**
     * Each callback reports first and then unregisters this observer, so a finished login does not
     * leave it registered.
     */
    public final LoginObserver loginCallback =
            new LoginObserver() {

                @Override
                public void onFail(
                        int errCode, Map<String, String> extra, JSONObject content) {
                    sendFailureResult(errCode);
                    unregisterCallback(loginCallback);
                }

                @Override
                public void onSuccess(
                        int code, Map<String, String> extra, JSONObject content) {
                    sendSuccessResult();
                    unregisterCallback(loginCallback);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTransparentWindow(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extra = null;
        loginType = null;
        if (intent != null) {
            loginType = (LoginType) intent.getSerializableExtra(
                    EXTRA_LOGIN_TYPE);
            extra = intent.getBundleExtra(EXTRA_LOGIN_INFO);
        }

        // Auto-login is excluded even when it is enabled, so that type always reaches the failure
        // branch below with code -1.
        if (loginType != LoginType.TYPE_AUTO_LOGIN && LoginStrategyFactory.getInstance().isLoginTypeEnabled(loginType)) {
            loginStrategy = LoginStrategyFactory.getInstance().createStrategy(this, loginType, this);
        }

        // This path broadcasts and finishes before any observer is registered, so there is nothing
        // to unregister.
        if (loginStrategy == null) {
            sendFailureResult(-1);
            return;
        }
        // Registered before startLogin, so a result delivered while the login runs still reaches
        // the observer.
        registerCallback(loginCallback, 0);

        // pass only the non-empty string extras on to the login strategy
        if (extra != null) {
            Map<String, String> map = new HashMap<String, String>();
            String key;
            for (Iterator<String> iterator = extra.keySet().iterator(); iterator.hasNext(); ) {
                key = iterator.next();
                // Empty keys and non-String values are dropped. For example, a bundle holding
                // token="abc" and retry=3 passes only token.
                if (!TextUtils.isEmpty(key)) {
                    Object value = extra.get(key);
                    if (value instanceof String) {
                        map.put(key, (String) value);
                    }
                }
            }
            // Login info is set only when a bundle was supplied, and always before startLogin.
            loginStrategy.setLoginInfo(map);
        }
        loginStrategy.startLogin();
    }

    /**
     * Reads the user stored by the SDK; if there is none, the success is turned into failure -1.
     * The broadcast is limited to this package and carries the uid, token and login type, and
     * observers receive the same values.
     */
    private void sendSuccessResult() {
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(0);
        User user = userManager.getUser();
        if (user == null) {
            sendFailureResult(-1);
            return;
        }
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", 6);
        intent.putExtra("uid", user.getAppUid());
        intent.putExtra("token", user.getAppToken());
        intent.putExtra("login_type", user.getLoginType());
        sendBroadcast(intent);
        SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, user.getAppUid(), user.getAppToken(), user.getLoginType());
        finish();
    }

    /**
     * Reports success=false, the requested login type (null when none was passed) and the error
     * code to broadcast receivers and to switch-account observers, then finishes.
     */
    private void sendFailureResult(int errCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.putExtra("type", 6);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        sendBroadcast(intent);
        SDKRuntime.getInstance().notifyObservers(SDKObserver.MASK_SWITCH_ACCOUNT, false, loginType, errCode);
        finish();
    }


    /**
     * A strategy failure is reported here directly, without going through the registered observer.
     */
    @Override
    public void onFail(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        sendFailureResult(errCode);
    }

    /**
     * A strategy success reports nothing here; the result arrives through the registered
     * LoginObserver's onSuccess.
     */
    @Override
    public void onSuccess(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
    }
}
