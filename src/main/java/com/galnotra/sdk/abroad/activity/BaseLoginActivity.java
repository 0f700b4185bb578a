/*
 * Shared base for the login screens. It styles the content view from meta-data, keeps the
 * strategies it has turned into buttons, shows a connecting dialog when one is clicked, and turns
 * login results into a broadcast or failure handling. Login results arrive through loginListener,
 * which is registered in onResume and removed in onPause, so they are handled only while the
 * activity is in the foreground. A confirmed back press broadcasts a quit and asks the runtime to
 * exit.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginCallbackAdapter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseLoginActivity extends BaseActivity implements BaseLoginStrategy.LoginStrategyListener {

    public static final String TAG = "BaseLoginActivity";

    /**
     * Keyed by login type, so adding a second strategy of the same type replaces the first in the
     * map, while both buttons stay in the parent.
     */
    public final Map<LoginType, BaseLoginStrategy> strategies = new HashMap<LoginType, BaseLoginStrategy>();
    public View loginView;
    public LoadingDialog loadingDialog;

    /**
     * Runs after every setContentView overload, so the background and loginView always follow
     * whichever layout was set last.
     */
    public void initContentView() {

        ViewGroup view = (ViewGroup) findViewById(android.R.id.content);

        Bundle extra = SDKRuntime.getInstance().getMetaData();

        // The background is applied only when the meta-data has the key. An id that does not
        // resolve throws NotFoundException, which is logged, and the default background stays.
        if (view != null && extra.containsKey("lilith_sdk_login_bg_res_id")) {
            try {
                int resId = extra.getInt("lilith_sdk_login_bg_res_id", 0);
                view.setBackgroundResource(resId);
            } catch (Resources.NotFoundException nnf) {
                LLog.w(TAG, "doAfterSetContentView:", nnf);
            }
        }

        if(view != null) {
            // loginView is the first child of the content frame, which is the root of the layout
            // just set. onPause and onResume hide and show it.
            loginView = view.getChildAt(0);
        }
    }

    /**
     * Adapter that forwards login results to the overridable onLoginSuccess and onLoginFailed.
     */
    public final LoginCallback loginListener = new LoginCallbackAdapter(this) {
        @Override
        public void onFail(int errCode, Map<String, String> map, JSONObject response) {
            BaseLoginActivity.this.onLoginFailed(errCode, map, response);
        }

        @Override
        public void onSuccess(int errCode, Map<String, String> map, JSONObject response) {
            BaseLoginActivity.this.onLoginSuccess(errCode, map, response);
        }
    };

    /**
     * Wraps each strategy's button click so the activity's onLoginClick runs, and hands its return
     * value back to the strategy.
     */
    public final BaseLoginStrategy.LoginClickListener strategyClickListener = new BaseLoginStrategy.LoginClickListener() {
        @Override
        public boolean onLoginClick(View v, BaseLoginStrategy strategy) {
            return BaseLoginActivity.this.onLoginClick(v, strategy);
        }
    };

    @Override
    public void onSuccess(int errCode, Map<String, String> map, BaseLoginStrategy strategy) {
    }

    @Override
    public void onFail(int errCode, Map<String, String> map, BaseLoginStrategy strategy) {
        // A failed pre-login only closes the loading dialog, so the screen stays open for another
        // attempt.
        LLog.d(TAG, "onFail: Prelogin failed, errCode=" + errCode);

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    public void onLoginSuccess(int errCode, Map<String, String> map, JSONObject response) {
        LLog.d(TAG, "onLoginSuccess: Login success...");
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = userManager.getUser();

        // With a user present, a type 3 broadcast carrying the uid, token and login type goes to
        // this package only, and then every BaseActivity is closed. With no user, only the dialog
        // is dismissed.
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            BaseActivity.finishAllActivities();
        }
    }

    public void onLoginFailed(int errCode, Map<String, String> map, JSONObject response) {
        LLog.d(TAG, "onLoginFail: Login failed, errCode = " + errCode);

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Code 161 also marks the device status through DeviceInfo; other codes only dismiss the
        // dialog.
        if(errCode == 161) {
            DeviceInfo.setStatusToOddDevice(this);
        }
    }

    public void addLoginButton(BaseLoginStrategy strategy, ViewGroup parent, Map<String, String> extraValues) {
        // A null strategy or parent is ignored. A strategy that creates no button is still
        // registered in the map.
        if(strategy == null || parent == null)
            return;

        strategies.put(strategy.getType(), strategy);

        // Login info and the click listener are set before createLoginButton, so the new button is
        // wired to strategyClickListener.
        View button = strategy.setLoginInfo(extraValues).setExternalClickListener(strategyClickListener).createLoginButton();

        if(button != null) {
            parent.addView(button);
        }
    }

    public boolean onLoginClick(View source, BaseLoginStrategy strategy) {

        // Any dialog still open is replaced, so only one connecting dialog shows. It is closed by
        // onLoginSuccess, onLoginFailed or onFail.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        loadingDialog = new LoadingDialog(this, false).setMessage(R.string.lilith_sdk_abroad_connecting);
        loadingDialog.show();
        // Always returns false to the strategy through strategyClickListener.
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initContentView();
    }

    @Override
    public void onBackPressed() {
        // A back press never finishes the activity directly; it asks for confirmation first. The
        // dialog cannot be dismissed by touching outside it.
        AlertDialog dialog = DialogFactory.createDialogBuilder(this)
                                 .setCancelable(true)
                                 .setTitle(R.string.lilith_sdk_abroad_quit_title)
                                 .setMessage(R.string.lilith_sdk_abroad_quit_message)
                                 .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Confirm finishes this activity if it is not already
                                         // finishing. It then broadcasts type 2 through the
                                         // runtime and calls exitDelayed with 300L, even when the
                                         // activity was already finishing.
                                         if (!isFinishing()) {
                                             try {
                                                 dialog.dismiss();
                                             } catch (Exception e) {
                                                 LLog.w(TAG, "onClick:", e);
                                             }

                                             finish();
                                         }

                                         Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getContext()));
                                         intent.putExtra("type", 2);
                                         SDKRuntime.getInstance().sendBroadcast(intent);
                                         SDKRuntime.getInstance().exitDelayed(300L);
                                     }
                                 })
                                 .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Cancel only closes the dialog, and the activity stays.
                                         if (!isFinishing()) {
                                             try {
                                                 dialog.cancel();
                                             } catch (Exception e) {
                                                 LLog.w(TAG, "onClick:", e);
                                             }
                                         }
                                     }
                                 })
                                 .create();

        dialog.setCanceledOnTouchOutside(false);
        DialogFactory.setupDialog(dialog, null);

        try {
            // show is guarded by isFinishing and wrapped, so a failure to show the dialog is
            // logged instead of propagating.
            if(!isFinishing()) {
                try {
                    dialog.show();
                } catch (Exception e) {
                    LLog.w(TAG, "onBackPressed:", e);
                }
            }
        }catch(Exception e) {
            LLog.w(TAG, "onBackPressed:", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // After unregistering here, results that arrive while paused are not handled by this
        // activity. The login view stays hidden until onResume shows it again.
        unregisterCallback(loginListener);

        if(loginView != null)
            loginView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback(loginListener, 0);

        if(loginView != null)
            loginView.setVisibility(View.VISIBLE);
    }

}
