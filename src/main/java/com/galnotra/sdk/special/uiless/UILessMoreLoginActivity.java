/*
 * Shows a dialog that lists other login types and starts a bind flow for whichever enabled row the
 * user taps. The tap builds a strategy through the factory, and its onSuccess hands back a
 * strategy and params that this activity keeps; bind-failure handling, the captcha retry and the
 * failure broadcasts all read that stored pair. A bind-result callback and a login-flow callback
 * are registered only while the dialog is resumed. Login failures go first to the error handler
 * together with the captcha listener, and activity results are forwarded to the captcha manager.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.ErrorHandler;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginEntry;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.LoginTypeList;
import com.galnotra.sdk.LoginTypeAdapter;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@NotifyLifeCycle
public class UILessMoreLoginActivity extends BaseDialogActivity implements AdapterView.OnItemClickListener, BaseLoginStrategy.LoginStrategyListener {

    /**
     * Log tag for the captcha callbacks.
     */
    public static final String TAG = "UILessMoreLoginActivity";

    /**
     * Starts empty and is replaced on each strategy success; bind failures and captcha retries
     * read it.
     */
    public Map<String, String> loginParams = new HashMap<>();
    /**
     * Stays null until a strategy reports success through onSuccess.
     */
    public BaseLoginStrategy loginStrategy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only landscape and portrait have a layout here, and the same value is passed to
        // applyOrientation.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_login_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_more_login_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        ListView listView = (ListView) findViewById(R.id.rl_abroad_more_login_list);

        final ArrayList<LoginEntry> loginTypeList = LoginTypeList.getLoginTypes();
        // The list is only filled when more than three login types are available
        if (3 < loginTypeList.size()) {

            // The adapter's row views feed onItemClick, which reads the login type from each row's
            // tag.
            listView.setAdapter(new LoginTypeAdapter(this, loginTypeList));
            listView.setOnItemClickListener(this);
        }

        initContext(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so login and bind results reach this dialog only
        // while it is in front.
        registerCallback(loginResultListener, 0);
        registerCallback(loginFlowListener, 0);
        dismissLoading();
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(loginResultListener);
        unregisterCallback(loginFlowListener);
    }

    @Override
    public boolean isCancelableOnBack() {
        return true;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Disabled rows are ignored, so their login types cannot start a flow.
        if (!view.isEnabled()) {
            return;
        }
        // The tag must hold an Integer; unboxing any other object throws.
        int loginType = (int) view.getTag();

        LoginType type = LoginType.parseValue(loginType, -1);
        // When the factory returns no strategy for the type, the tap does nothing.
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, type, this);
        if(strategy != null){
            // This activity was passed as the strategy's listener, so the outcome comes back
            // through onSuccess or onFail below.
            strategy.startBind();
        }
    }

    /**
     * A failed strategy leaves the stored params and strategy unchanged.
     */
    @Override
    public void onFail(int type, Map<String, String> params, BaseLoginStrategy strategy) {
    }

    @Override
    public void onSuccess(final int type, Map<String, String> params, BaseLoginStrategy strategy) {
        this.loginStrategy = strategy;
        this.loginParams = params;
    }

    public final BindListener loginResultListener = new BindListener() {
        @Override
        public void onBindFail(int errCode, Map<String, String> params, JSONObject jsonResult) {
            // Uses the params and strategy stored by onSuccess, not the params this callback
            // receives.
            ErrorHandler.handle(UILessMoreLoginActivity.this, errCode, loginParams, loginStrategy);
        }

        @Override
        public void onBindSuccess(int type, Map<String, String> params, JSONObject jsonResult) {
            LoginBroadcaster.getInstance().sendBindSuccess(UILessMoreLoginActivity.this);
        }
    };

    /**
     * Given to the error handler in onLoginFailed; on success it retries the login with the
     * captcha answer added.
     */
    public final CaptchaManager.Listener captchaListener = new CaptchaManager.Listener() {
        @Override
        public void onSucc(String source, String ticket, String rand_str) {
            LLog.d(TAG,"captcha onSuccess: ticket = " + ticket + ", randStr = " + rand_str);
            // Both the ticket and the random string must be non-empty; otherwise the login fails
            // with code -1 for the stored strategy's type.
            if(TextUtils.isEmpty(ticket) || TextUtils.isEmpty(rand_str)){
                LoginBroadcaster.getInstance().sendLoginFail(UILessMoreLoginActivity.this, loginStrategy.getType(), -1);
                return;
            }
            // Copies the stored params so the captcha keys never enter loginParams, leaving it
            // clean for a later retry with a fresh ticket.
            HashMap<String, String> params = new HashMap<>(loginParams);
            params.put("captcha_ticket", ticket);
            params.put("captcha_randstr", rand_str);
            // Service id 0 is the captcha login handler
            LoginHandler captchaLoginHandler = (LoginHandler)SDKRuntime.getInstance().getHandler(0);
            captchaLoginHandler.login(params, null, loginStrategy);
        }
        @Override
        public void onFail(String msg, int ret) {
            LLog.d(TAG,"captcha onFail");
            // The captcha's own return code is broadcast as the failure code.
            LoginBroadcaster.getInstance().sendLoginFail(UILessMoreLoginActivity.this, loginStrategy.getType(), ret);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the captcha manager along with this activity.
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public final LoginCallback loginFlowListener = new LoginCallback() {

        @Override
        public void onLoginFailed(int code, Map<String, String> params, JSONObject result) {
            // A true return means the error handler dealt with the code itself, possibly through
            // captchaListener; only a false return broadcasts the failure for the stored
            // strategy's type.
            if(!ErrorHandler.handle(UILessMoreLoginActivity.this, code, params, captchaListener)){
                LoginBroadcaster.getInstance().sendLoginFail(UILessMoreLoginActivity.this, loginStrategy.getType(),code);
            }
        }

        @Override
        public void onLoginSucceeded(int code, Map<String, String> params, JSONObject result) {
            LoginBroadcaster.getInstance().sendLoginSuccess(UILessMoreLoginActivity.this);
        }
    };

    /**
     * The View parameter fits a layout onClick handler; it closes the dialog just as onClose does.
     */
    public void onBackAction(View v) {
        finish();
    }

}
