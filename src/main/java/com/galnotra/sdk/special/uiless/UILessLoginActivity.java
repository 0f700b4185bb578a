/*
 * Runs an email sign-in screen as a full-screen, dialog-style activity that can also start
 * third-party login or bind strategies from a list. The Next button works in two modes, chosen by
 * its tag. In "next" mode, requestVerifyCode sends the address to VerifyCodeService, and
 * verifyCallback then opens the register screen or the switch-account dialog. In "login" mode,
 * loginWithEmail sends a hashed password through LoginHandler, and loginCallback broadcasts the
 * result. The loginParams and selectedStrategy fields cache the last request, so the captcha and
 * switch-account paths can send it again. The callbacks are registered in onResume and
 * unregistered in onPause, and actionType, read from the launching intent, decides which
 * broadcasts go out and how back navigation behaves.
 */
package com.galnotra.sdk.special.uiless;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.VerifyCodeService;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.activity.NetworkDiagnoseActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.listener.SingleItemClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.util.ParamsUtils;
import com.galnotra.sdk.CaptchaManager;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.LoginHandler;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.LoginTypeAdapter;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.ErrorHandler;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.LoginTypeList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无UI登录页面
 * 实现{@link BaseLoginStrategy.LoginStrategyListener}, 可监听登录策略回调
 */
@NotifyLifeCycle
public class UILessLoginActivity extends BaseDialogActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, BaseLoginStrategy.LoginStrategyListener {

    /** 日志标识符 */
    public static final String TAG = "UILessLoginActivity";

    /** LoginType: Facebook */
    public final static int TYPE_FACEBOOK = 0;
    /** LoginType: Google */
    public final static int TYPE_GOOGLE = 1;
    /** LoginType: Line */
    public final static int TYPE_LINE = 2;
    /** LoginType: Twitter */
    public final static int TYPE_TWITTER = 3;
    /** LoginType: 其他 */
    public final static int TYPE_NONE = 4;
    /** LoginType: Email */
    public final static int TYPE_EMAIL = 5;

    // 所选择的LoginType index
    public int loginTypeIndex = 0;

    /**
     * Holds the account text, which must contain "@". When it is passed on to the register,
     * code-entry or reset screens, it is sent as the "phone" extra with "_" in front of it.
     */
    public EditText accountInput;

    public EditText passwordInput;
    public TextView passwordVisibilityView;
    public Button nextButton;
    public TextView codeLoginView;
    public TextView forgetPassView;
    public RelativeLayout passwordsLoginLayout, closeAccountLayout;
    public LinearLayout passwordsLayout,forgetPasswordLayout;
    public TextView networkDiagnoseView;
    public ImageView loginIconView;
    public LoginTypeAdapter loginTypeAdapter;
    /**
     * Current user, loaded from UserManager in onCreate. It may be null, so every use checks it
     * first. verifyCallback keeps its hasPass flag in step with the server answer.
     */
    public User user;
    /**
     * Sent as the "type" extra and the "auth_type" parameter. loginWithEmail and requestVerifyCode
     * reset it to 0 before each request.
     */
    public int authType = 0;
    /**
     * Taken from the "ACTION_TYPE" intent extra, default 0. Value 3 is the switch-account mode,
     * which the switch dialog's confirm button sets. Values 6 and 8 block back navigation and hide
     * closeAccountLayout. With 1, 3 or 6, list items start a login; with any other value they
     * start a bind.
     */
    public int actionType = 0;
    /**
     * Starts from the stored user info and is overwritten by the "has_pass" field of a verify-code
     * response. It decides whether codeLoginView is toggled, and whether confirming a switch opens
     * the password views or the code-entry screen.
     */
    public boolean hasPass = false;
    /**
     * Mirrors the password field's current masking. The field starts masked in onCreate, matching
     * false.
     */
    public boolean passwordVisible = false;

    /**
     * Kept as a field so a dialog that is still showing can be dismissed before a new one is
     * built.
     */
    public AlertDialog switchAccountDialog;

    // 登录参数缓存，用于重新发起请求
    public Map<String, String> loginParams = new HashMap<>();
    // 登录策略缓存，用于重新发起请求
    public BaseLoginStrategy selectedStrategy;

    // Facebook的登录引导类
    public BaseLoginStrategy facebookStrategy;
    // Google的登录引导类
    public BaseLoginStrategy googleStrategy;
    // Twitter的登录引导类
    public BaseLoginStrategy twitterStrategy;
    // 其他需要额外检测的第三方的登录引导类
    public BaseLoginStrategy extraStrategy;
    // Line的登录引导类
    public BaseLoginStrategy lineStrategy;

    /**
     * Always returns true, marking this screen as dialog-styled.
     */
    public boolean isDialogStyle() {
        return true;
    }

    /**
     * Always returns true, requesting full-screen display.
     */
    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the base class handle the result first. The same result is then forwarded to
        // CaptchaManager, which needs it to complete a captcha started from this screen.
        super.onActivityResult(requestCode, resultCode, data);
        // 将结果转交给验证码管理
        CaptchaManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /** 处理账号切换回调 */
    public final BindListener switchAccountCallback = new BindListener() {

        /**
         * @param loginType     账号类型
         * @param params        参数
         * @param json          回调响应Json
         */
        @Override
        public void onBindSuccess(int loginType, Map<String, String> params, JSONObject json) {
            // Hides the loading indicator before the success broadcast and the jump to the
            // user-info screen.
            dismissLoading();

            // 发送成功广播
            LoginBroadcaster.getInstance().sendBindSuccess(UILessLoginActivity.this);

            // 跳转到账号信息页
            goToUserInfo();
        }

        /**
         * 绑定/登录失败
         *
         * @param errCode       错误码
         * @param params        参数
         * @param json          回调响应Json
         */
        @Override
        public void onBindFail(int errCode, Map<String, String> params, JSONObject json) {
            dismissLoading();

            // 帐号已经被占用
            if (errCode == 12006) {

                // The error body goes to handleErrorResponse together with the cached loginParams.
                // The fail broadcast is sent only when that returns false. The switch dialog is
                // shown in both cases, with fromCallback true, so confirming it resends the cached
                // request.
                if (!handleErrorResponse(params, json, loginParams)) {

                    // 发送失败广播
                    LoginBroadcaster.getInstance().sendBindFail(UILessLoginActivity.this, errCode, true);
                }

                // 显示切换账号弹框
                showSwitchAccountDialog(true);

            } else {

                // 发送失败广播
                LoginBroadcaster.getInstance().sendBindFail(UILessLoginActivity.this, errCode, false);

                // 显示错误弹框
                DialogFactory.showError(UILessLoginActivity.this, errCode);
            }
        }
    };

    /** 验证码回调 */
    public CaptchaManager.Listener captchaCallback = new CaptchaManager.Listener() {

        @Override
        public void onSucc(String data, String ticket, String randStr) {
            // Logs the captcha ticket and random string returned by the captcha flow.
            LLog.d(TAG, "captcha onSuccess: ticket = " + ticket
                    + ", randStr = " + randStr);

            // If either value is empty, the login is reported as failed with code -1 and the
            // request is not retried.
            if (TextUtils.isEmpty(ticket) || TextUtils.isEmpty(randStr)) {
                sendFailBroadcast(-1);
                return;
            }

            // 再次发起带验证码的请求
            Map<String, String> params = new HashMap<>(loginParams);

            // Both values are added to a copy of loginParams, so these one-time captcha fields do
            // not stay in the cache that the switch-account dialog may resend later.
            params.put("captcha_ticket", ticket);
            params.put("captcha_randstr", randStr);

            // Uses the same handler (index 0, cast to LoginHandler) and the same cached strategy
            // as loginWithEmail. The result therefore comes back through loginCallback.
            LoginHandler normalLoginHandler = (LoginHandler)
                    SDKRuntime.getInstance().getHandler(0);
            normalLoginHandler.login(params, null, selectedStrategy);
        }

        @Override
        public void onFail(String msg, int code) {
            // Logs that the captcha step failed.
            LLog.d(TAG, "captcha onFail");

            // Passes the captcha error code through as a login failure broadcast.
            sendFailBroadcast(code);
        }
    };

    /**
     * 登录策略失败回调
     *
     * @param errCode  错误码
     * @param params   联网请求参数，如果有
     * @param strategy 登录策略，如果有
     */
    @Override
    public void onFail(int errCode, Map<String, String> params, BaseLoginStrategy strategy) {
        // Only logs the code and strategy type. No state changes, so loginParams and
        // selectedStrategy keep their earlier values.
        LLog.w(TAG, "errCode==" + errCode + "=="+ (strategy == null ? "" : strategy.getType()));
    }

    /**
     * @param erroCode 错误码
     * @param params   联网请求
     * @param strategy 登录策略
     */
    @Override
    public void onSuccess(int erroCode, Map<String, String> params, BaseLoginStrategy strategy) {
        // Caches the strategy and params that succeeded, so a later switch-account confirm or
        // captcha retry can send them again. It stores the caller's map itself, not a copy, and a
        // null here makes the dialog skip the resend.
        this.selectedStrategy = strategy;
        this.loginParams = params;
    }

    /**
     * Receives the result of requestVerifyCode and routes the user onward based on the response
     * body.
     */
    public final VerifyCodeObserver verifyCallback = new VerifyCodeObserver() {
        @Override
        public void sendFail(int code, int errCode, Map<String, String> params, JSONObject json) {
            // The loading indicator shown by requestVerifyCode is cleared first, on every failure
            // path.
            dismissLoading();

            // 判断是否有密码
            String error = "";
            try {
                // A body "code" of 903 marks the account as having no password and opens the
                // register screen. Any other code shows an error for errCode. If "code" is
                // missing, getInt throws, and the catch shows a connection error instead.
                if (json != null && json.getInt("code") == 903) {
                    if (user != null) {
                        user.userInfo.setHasPass(false);
                    }
                    hasPass = false;
                    goToRegister(true);
                } else {
                    // 显示错误信息弹框
                    DialogFactory.showError(UILessLoginActivity.this, errCode);
                }
            } catch (JSONException e) {
                error = getResources().getString(R.string.lilith_sdk_err_connection);
                DialogFactory.showErrorWithMessage(UILessLoginActivity.this, errCode, error, null);
                e.printStackTrace();
            }
        }

        @Override
        public void sendSuccess(int errorCode, int errCode, Map<String, String> params, JSONObject json) {
            dismissLoading();

            try {
                // needBind is true only when "has_app_uid" is present and true. If "has_pass" is
                // absent, the earlier hasPass value is kept.
                boolean needBind = json.has("has_app_uid") && json.getBoolean("has_app_uid");
                if (json.has("has_pass")) {
                    hasPass = json.getBoolean("has_pass");
                }

                if (user != null) {
                    // Copies the flag into the cached user info so it matches hasPass.
                    user.userInfo.setHasPass(hasPass);
                }

                // When needBind is true, the switch dialog opens with fromCallback false.
                // Confirming it then shows the password views, or the code-entry screen when there
                // is no password. Otherwise the register screen opens.
                if (needBind) {

                    // 显示切换账号弹框
                    showSwitchAccountDialog(false);
                } else {

                    goToRegister(true);
                }
            } catch (JSONException e) {
                // If parsing fails, the message is built from the connection-error string with
                // that number passed as its format argument.
                String accountAlreadyBinded = getResources().getString(R.string.lilith_sdk_err_connection,
                        String.valueOf(10021013));
                showErrorMessage(accountAlreadyBinded);
                e.printStackTrace();
            }
        }

    };

    /**
     * 登录请求回调
     */
    public final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginFailed(int code, Map<String, String> params, JSONObject json) {
            // Clears the loading indicator from loginWithEmail, the captcha retry or the dialog
            // resend before handling the failure.
            dismissLoading();

            // For code 11027, the error body is handed to handleErrorResponse first. Its result is
            // ignored, so ErrorHandler below still runs.
            if (code == 11027) {
                handleErrorResponse(params, json, loginParams);
            }

            // ErrorHandler receives captchaCallback, so a captcha it starts can feed its result
            // back into a retry. The fail broadcast is sent only when ErrorHandler returns false.
            if (!ErrorHandler.handle(UILessLoginActivity.this, code, params,captchaCallback)) {
                sendFailBroadcast(code);
            }
        }
        @Override
        public void onLoginSucceeded(int statusCode, Map<String, String> params, JSONObject json) {
            // On success, the loading indicator is cleared and the success broadcast goes out.
            dismissLoading();
            startLoginFlow();
        }
    };

    /**
     * Maps loginTypeIndex to a LoginType for the broadcast. For example, loginWithEmail sets index
     * 5, which becomes TYPE_EMAIL_LOGIN. An index outside 0 to 5 falls to TYPE_NONE. The target
     * type is the last one tried, not necessarily the one that failed.
     */
    private void sendFailBroadcast(int errCode) {
        LoginType type;
        switch (loginTypeIndex) {
            case TYPE_FACEBOOK:
                type = LoginType.TYPE_FACEBOOK_LOGIN;
                break;
            case TYPE_GOOGLE:
                type = LoginType.TYPE_GOOGLE_LOGIN;
                break;
            case TYPE_TWITTER:
                type = LoginType.TYPE_TWITTER_LOGIN;
                break;
            case TYPE_LINE:
                type = LoginType.TYPE_LINE_LOGIN;
                break;
            case TYPE_EMAIL:
                type = LoginType.TYPE_EMAIL_LOGIN;
                break;
            case TYPE_NONE:
            default:
                type = LoginType.TYPE_NONE;
        }
        // 发送登录失败广播
        if (actionType == 3) {
            // In switch-account mode (actionType 3), a switch-login failure is broadcast.
            // Otherwise a plain login failure is broadcast.
            LLog.reportTraceLog(TAG, "sendSwitchAccountFailBroadcast: switch");
            LoginBroadcaster.getInstance().sendSwitchLoginFail(this, type, errCode);
        } else {
            LLog.reportTraceLog(TAG, "sendSwitchAccountFailBroadcast: login");
            LoginBroadcaster.getInstance().sendLoginFail(this, type, errCode);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Checks the trimmed account first. For example, "abc" shows a toast and "a@b" passes. The
        // button's tag then picks the mode: "login" is set by updateLoginViews, and "next" is set
        // by the account watcher.
        if (v == nextButton) {
            String account = accountInput.getText().toString().trim();
            if (TextUtils.isEmpty(account) || !account.contains("@")) {
                showToast(R.string.lilith_sdk_input_email_number_error);
                return;
            }

            if ("login".equals(nextButton.getTag().toString())) {
                loginWithEmail();
            } else {
                requestVerifyCode();
            }

        } else if (v == passwordsLoginLayout) {
            // Tapping the password row flips masking and swaps the eye icon.
            togglePasswordVisibility(!passwordVisible);
        } else if (v == codeLoginView) {
            // Opens the code-entry screen (FROM_TYPE 1) for the current account.
            goToRegisterActivity();
        } else if (v == forgetPassView) {
            goToForgetPassword();
        } else if (v == networkDiagnoseView) {
            // Opens the network diagnosis screen. The view is hidden in onCreate unless
            // TYPE_SHOW_DIAGNOSE is enabled.
            startActivity(new Intent(UILessLoginActivity.this, NetworkDiagnoseActivity.class));
        }
    }

    /**
     * Validates the account and password, builds the email login request, caches it and sends it.
     * The result arrives in loginCallback, and the strategy reports to onSuccess and onFail.
     */
    private void loginWithEmail() {
        Map<String, String> params = new HashMap<>();
        String account = accountInput.getText().toString();
        // The strategy is created before validation, with this activity as its listener.
        BaseLoginStrategy strategy = LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_EMAIL_LOGIN,this);
        // Checks the untrimmed text. For example, " a@b " passes, and it is trimmed only when
        // stored as player_id and account.
        if (TextUtils.isEmpty(account) || !account.contains("@")) {
            showToast(R.string.lilith_sdk_input_email_number_error);
            return;
        }
        // selectedStrategy and loginTypeIndex are set before the password check, so they stay
        // updated even when the password is then rejected.
        this.selectedStrategy = strategy;
        loginTypeIndex = TYPE_EMAIL;
        authType = 0;
        params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        String password = passwordInput.getText().toString();
        // The request is sent only if ParamsUtils accepts the password. Otherwise a format toast
        // appears and nothing is sent.
        if (!ParamsUtils.isValidPassword(password)) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        params.put("player_id", account.trim());
        // The raw password is never put in the map. Only the hash of the password with the fixed
        // suffix is sent.
        params.put("pass", PasswordHasher.hash(password + "PassHandler"));
        params.put("auth_type", String.valueOf(authType));
        params.put("account", account.trim());
        // Caches the request so a captcha retry or the switch-account dialog can resend it.
        loginParams = params;
        // The indicator is cleared again by loginCallback.
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        LoginHandler normalLoginHandler = (LoginHandler)
                SDKRuntime.getInstance().getHandler(0);
        normalLoginHandler.login(params, null, strategy);
    }

    /**
     * 开启LoginFlow
     */
    private void startLoginFlow() {
        // Sends a switch-success broadcast in switch-account mode (actionType 3), otherwise a
        // login-success broadcast. No screen change happens here.
        if (actionType == 3) {
            LLog.tr("login", TAG, "switch");
            LoginBroadcaster.getInstance().sendSwitchLoginSuccess(this);
        } else {
            LLog.tr("login", TAG, "login");
            LoginBroadcaster.getInstance().sendLoginSuccess(this);
        }
    }

    /**
     * 根据ListView的全部item调整ListView大小
     *
     * @param listView 列表容器
     */
    private void fitListHeight(ListView listView) {

        // Sets the list height to the sum of every row's natural height plus the dividers between
        // rows. For example, 3 rows of 48 px with a 1 px divider give 144 + 2 = 146. It must run
        // after setAdapter, and it returns early when there is no adapter.
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Builds a new view for each row, passing a null convertView, only to measure it.
            View listItem = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports the height it wants.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds count - 1 dividers, since dividers sit only between rows.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /** onItemClick 辅助方法 */
    private void startLoginByType(Object tag) {

        // The row's tag must be an Integer, set by LoginTypeAdapter. The accepted values 2, 9, 10,
        // 11 and 15 are the same codes onCreate passes to LoginType.parseValue to create the
        // strategies.
        int type = (int) tag;

        switch (type) {
            // Each case first records loginTypeIndex for sendFailBroadcast. Then, if the strategy
            // exists, it starts a login for actionType 1, 3 or 6 and a bind for any other value. A
            // null strategy still updates the index but starts nothing.
            case 2:
                loginTypeIndex = TYPE_FACEBOOK;
                if (facebookStrategy != null) {
                    if (actionType == 3
                            || actionType == 1
                            || actionType == 6) {
                        facebookStrategy.startLogin();
                    } else {
                        facebookStrategy.startBind();
                    }
                }
                break;
            case 10:
                loginTypeIndex = TYPE_LINE;
                if (lineStrategy != null) {
                    if (actionType == 3
                            || actionType == 1
                            || actionType == 6) {
                        lineStrategy.startLogin();
                    } else {
                        lineStrategy.startBind();
                    }
                }
                break;
            case 9:
                loginTypeIndex = TYPE_GOOGLE;
                if (googleStrategy != null) {
                    if (actionType == 3
                            || actionType == 1
                            || actionType == 6) {
                        googleStrategy.startLogin();
                    } else {
                        googleStrategy.startBind();
                    }
                }
                break;
            case 11:
                loginTypeIndex = TYPE_TWITTER;
                if (twitterStrategy != null) {
                    if (actionType == 3
                            || actionType == 1
                            || actionType == 6) {
                        twitterStrategy.startLogin();
                    } else {
                        twitterStrategy.startBind();
                    }
                }
                break;
            case 15:
                loginTypeIndex = TYPE_NONE;
                if (extraStrategy != null) {
                    if (actionType == 3
                            || actionType == 1
                            || actionType == 6) {
                        extraStrategy.startLogin();
                    } else {
                        extraStrategy.startBind();
                    }
                }
                break;
            // Any other tag only logs, and loginTypeIndex is left unchanged.
            default:
                LLog.d("UILessUserInfoActivity", "type wrong");
                break;
        }
    }


    /**
     * 跳转到注册页
     */
    private void goToRegister(boolean needRecNewsFlag) {
        // Opens the register screen, passing authType as "type" and the current hasPass.
        Intent it = new Intent(this, UILessRegisterActivity.class);
        it.putExtra("type", authType);
        LLog.d(TAG, "goToRegister: " + actionType);
        // Passes actionType 3, 6 and 8 through unchanged. Every other value, including 0 and 1, is
        // sent as 2.
        if (actionType == 3) {
            it.putExtra("ACTION_TYPE", 3);
        } else if (actionType == 6) {
            it.putExtra("ACTION_TYPE", 6);
        } else if (actionType == 8) {
            it.putExtra("ACTION_TYPE", 8);
        } else {
            it.putExtra("ACTION_TYPE", 2);
        }
        String account = "_";
        account += accountInput.getText();

        it.putExtra("phone", account);
        it.putExtra("has_pass", hasPass);

        // 是否显示接收新闻的选项
        it.putExtra("need_show_receive_news", needRecNewsFlag);

        startActivity(it);
        // Drops switchAccountCallback once the register screen starts. onResume registers it again
        // when this screen returns.
        unregisterCallback(switchAccountCallback);
    }

    /**
     * 显示切换账号弹框
     *
     * @param fromCallback true - 确认后用缓存的参数重新发起登录，false - 确认后显示密码登录视图
     */
    private void showSwitchAccountDialog(boolean fromCallback) {

        // Closes a dialog that is still showing, so only one switch dialog is on screen at a time.
        if (switchAccountDialog != null && switchAccountDialog.isShowing()) {
            switchAccountDialog.dismiss();
        }

        switchAccountDialog = DialogFactory.createDialogBuilder(this)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogInterface.OnClickListener() { // 取消

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Cancel only dismisses the dialog. actionType and the cached request stay
                        // as they were.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() { // 确认

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirm dismisses the dialog first, then sets actionType to 3, so
                        // broadcasts and updateLoginViews afterwards treat the flow as an account
                        // switch.
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // 切换账号
                        actionType = 3;
                        // With fromCallback true, the cached loginParams are resent through
                        // selectedStrategy. If either is null, nothing is sent and nothing is
                        // shown.
                        if (fromCallback) {
                            if (loginParams != null && selectedStrategy != null) {
                                LoginHandler normalLoginHandler = (LoginHandler)
                                        SDKRuntime.getInstance().getHandler(0);
                                normalLoginHandler.login(loginParams, null, selectedStrategy);
                            }
                        } else {
                            // With fromCallback false, updateLoginViews runs with actionType
                            // already at 3. An account without a password therefore goes straight
                            // to the code-entry screen.
                            updateLoginViews();
                        }
                    }
                })
                .create();

        // Allows a tap outside the dialog to close it.
        switchAccountDialog.setCanceledOnTouchOutside(true);
        switchAccountDialog.show();
    }

    /**
     * 切换密码的显示/隐藏
     * @param visible 是否显示密码
     */
    @SuppressLint("NewApi")
    private void togglePasswordVisibility(boolean visible) {

        // The text is read before the input type changes, so it can be put back afterwards.
        String password = passwordInput.getText().toString();
        Resources res = getResources();

        if (visible) {
            passwordVisibilityView.setBackground(res.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_visible_passwords));
            // VISIBLE_PASSWORD shows the characters, and PASSWORD masks them. Both keep
            // TYPE_CLASS_TEXT.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordVisibilityView.setBackground(res.getDrawable(R.drawable.lilith_sdk_sp_uiless_new_invisible_passwords));
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // Records the new state, so the next tap requests the opposite one.
        passwordVisible = visible;

        // Puts the text back and moves the cursor to its end; for example, an 8-character password
        // gets selection 8. An empty field is left alone.
        if (!password.isEmpty()) {

            passwordInput.setText(password);
            passwordInput.setSelection(password.length());
        }
    }

    /**
     * 显示密码登录视图
     */
    private void updateLoginViews() {
        // In switch-account mode without a password, it opens the code-entry screen. Otherwise it
        // shows the password and forgot-password rows and sets the button to "login" mode.
        if (!hasPass && actionType == 3) {
            goToRegisterActivity();
        } else {
            if (hasPass) {
                // codeLoginView is shown only when the account has a password.
                codeLoginView.setVisibility(View.VISIBLE);
            }
            passwordsLayout.setVisibility(View.VISIBLE);
            forgetPasswordLayout.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.lilith_sdk_new_login);
            nextButton.setTag("login");
            // The button starts disabled. The password watcher enables it once the field is
            // non-empty.
            nextButton.setEnabled(false);
        }
    }

    /**
     * 跳转到验证码输入页
     */
    private void goToRegisterActivity() {
        // FROM_TYPE 1 marks the code-login entry on the shared register screen.
        Intent it = new Intent(UILessLoginActivity.this, UILessRegisterActivity.class);
        it.putExtra("FROM_TYPE", 1);
        it.putExtra("type", authType);

        String account = "_";
        account += accountInput.getText();

        it.putExtra("phone", account);
        startActivity(it);
    }

    /**
     * 跳转到密码重置页
     */
    private void goToForgetPassword() {
        // FROM_TYPE 2 opens the password reset screen with the same prefixed account.
        Intent it = new Intent(UILessLoginActivity.this, UILessForgetPassActivity.class);
        it.putExtra("FROM_TYPE", 2);
        it.putExtra("type", authType);

        String account = "_";
        account += accountInput.getText();

        it.putExtra("phone", account);
        startActivity(it);
    }

    /**
     * 跳转到用户信息页
     */
    private void goToUserInfo() {
        // Finishes this activity after starting the user-info screen, so back does not return
        // here.
        startActivity(new Intent(this, UILessUserInfoActivity.class));
        finish();
    }

    /**
     * 更新关闭按钮的显示规则
     */
    private void updateLayoutVisibility() {

        // The close row is shown unless actionType is 6 or 8.
        if (actionType != 6
                && actionType != 8) {
            closeAccountLayout.setVisibility(View.VISIBLE);
        } else {
            closeAccountLayout.setVisibility(View.GONE);
        }

        // Outside actionType 3, 6 and 8, the stored user is re-read on every resume. If it reports
        // any binding, this screen is replaced by the user-info screen.
        if (actionType != 3
                && actionType != 6
                && actionType != 8) {

            UserManager accountService =
                    (UserManager) SDKRuntime.getInstance().getService(0);
            // This local user is separate from the field, which is not updated here.
            User user = accountService.getUser();

            if (user != null) {
                if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                    loginIconView.setVisibility(View.GONE);
                }
                if (user.userInfo.aboradHasBindAnyOne()) {
                    goToUserInfo();
                }
            }
        }
    }

    /** 请求验证码 */
    private void requestVerifyCode() {
        // Sends a verification code for an address containing "@". The reply is handled by
        // verifyCallback.
        String account = accountInput.getText().toString();
        if (!TextUtils.isEmpty(account) && account.contains("@")) {
            authType = 0;
            account = account.trim();
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            VerifyCodeService verifyCodeService = (VerifyCodeService)
                    SDKRuntime.getInstance().getHandler(16);
            // Uses the handler at index 16, cast to VerifyCodeService. The loading indicator is
            // cleared in verifyCallback.
            verifyCodeService.sendVerifyCode(account, authType);
        } else {
            showToast(R.string.lilith_sdk_input_email_number_error);
        }
    }

    // --------------------------------------------------
    // Activity回调
    // --------------------------------------------------

    public void onBackAction(View v) {
        // In switch-account mode, only this screen closes. For 6 and 8, nothing closes and it only
        // logs. Every other mode finishes all SDK activities.
        if (actionType == 3) {
            finish();
        } else if (actionType != 6
                && actionType != 8) {
            BaseActivity.finishAllActivities();
        } else {
            LLog.d(TAG, "ActionUserDeviceUsed or ActionNeedBindAccount can not finish activity");
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored for actionType 6 and 8.
        if (actionType != 6
                && actionType != 8) {
            super.onBackPressed();
        }
    }

    // --------------------------------------------------
    // Activity生命周期、重写方法、回调
    // --------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // actionType is read before the views are set up, because the title and the close-row
        // logic depend on it.
        super.onCreate(savedInstanceState);

        Intent data = getIntent();
        if (data != null) {
            actionType = data.getIntExtra("ACTION_TYPE", 0);
        }

        // Only landscape and portrait are handled, each with its own layout.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_landscape);
            applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_new_login_portrait);
            applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        passwordsLoginLayout  = (RelativeLayout) findViewById(R.id.rl_abroad_login_passwords);
        passwordsLayout       = (LinearLayout) findViewById(R.id.ll_abroad_login_passwords);
        forgetPasswordLayout  = (LinearLayout) findViewById(R.id.ll_abroad_login_forget_passwords);

        passwordVisibilityView = (TextView) findViewById(R.id.tv_abroad_login_view);
        passwordInput          = (EditText) findViewById(R.id.et_abroad_login_passwords);
        // Starts masked, which matches passwordVisible being false.
        passwordInput          .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        accountInput = (EditText) findViewById(
                                    R.id.et_abroad_email_or_phone_normal);
        codeLoginView = (TextView) findViewById(R.id.tv_abroad_code_login);
        forgetPassView = (TextView) findViewById(R.id.tv_abroad_forget_pass);
        nextButton = (Button) findViewById(R.id.bt_abroad_next);
        TextView topTitleView = (TextView) findViewById(R.id.tv_abroad_login_title);
        networkDiagnoseView = (TextView) findViewById(R.id.tv_buttom_network);
        TextView titleContentView = (TextView) findViewById(R.id.tv_abroad_login_context);
        closeAccountLayout = (RelativeLayout) findViewById(R.id.rl_abroad_account_close);
        loginIconView = (ImageView) findViewById(R.id.iv_login_icon);
        // 切换账号时更新顶部标题和说明
        if (actionType == 3) {
            // In switch-account mode, the switch title is shown. The description uses its
            // alternate text if any of the three features is enabled.
            topTitleView.setText(R.string.lilith_sdk_new_switch_account);
            String mContent = getResources().getString(R.string.lilith_sdk_new_login_lilith_account_to_more_function);
            titleContentView.setText( LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)
                    || LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL)
                    || LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_FAR_LIGHT_LOGO)
                    ? getResources().getString(R.string.lilith_sdk_new_login_lilith_account_to_more_function_no_lilith) : mContent);
        }

        // 适配ListView
        ListView loginListView = (ListView) findViewById(R.id.lv_abroad_login);
        // Row tags come from LoginTypeAdapter, and startLoginByType reads them. The list height is
        // fixed right after the adapter is set.
        loginListView.setAdapter(loginTypeAdapter = new LoginTypeAdapter(UILessLoginActivity.this, LoginTypeList.getLoginTypes()));
        fitListHeight(loginListView);
        loginListView.setOnItemClickListener(new SingleItemClickListener(this));

        // 添加监听
        networkDiagnoseView.setOnClickListener(new SingleClickListener(this));
        // Each clickable view reports to onClick through a SingleClickListener wrapper.
        nextButton.setOnClickListener(new SingleClickListener(this));
        passwordsLoginLayout.setOnClickListener(new SingleClickListener(this));
        codeLoginView.setOnClickListener(new SingleClickListener(this));
        forgetPassView.setOnClickListener(new SingleClickListener(this));

        accountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordInput.setText("");
                nextButton.setText(R.string.lilith_sdk_new_next);
                nextButton.setTag("next");
                nextButton.setEnabled(!s.toString().isEmpty());
                if (hasPass) {
                    codeLoginView.setVisibility(View.GONE);
                }
                passwordsLayout.setVisibility(View.GONE);
                forgetPasswordLayout.setVisibility(View.GONE);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the button only when the password field is non-empty.
                nextButton.setEnabled(!s.toString().isEmpty());
            }
        });

        // 读取当前用户信息
        UserManager accountService =
                (UserManager) SDKRuntime.getInstance().getService(0);
        // Sets the starting hasPass from the stored user, when there is one.
        user = accountService.getUser();
        if (user != null) {
            if (user.userInfo.containsLoginType(LoginType.TYPE_LILITH_LOGIN)) {
                loginIconView.setVisibility(View.GONE);
            }
            hasPass = user.userInfo.isHasPass();
        }

        // One strategy is created for each code in startLoginByType, each with this activity as
        // listener. startLoginByType checks each one for null before using it.
        LoginType login = LoginType.parseValue(2, -1);
        facebookStrategy = LoginStrategyFactory.getInstance()
                .createStrategy(this, login, this);

        LoginType google = LoginType.parseValue(9, -1);
        googleStrategy = LoginStrategyFactory.getInstance()
                .createStrategy(this, google, this);

        LoginType twitter = LoginType.parseValue(11, -1);
        twitterStrategy = LoginStrategyFactory.getInstance()
                .createStrategy(this, twitter, this);

        LoginType extra = LoginType.parseValue(15, -1);
        extraStrategy = LoginStrategyFactory.getInstance()
                .createStrategy(this, extra, this);

        LoginType lineLogin = LoginType.parseValue(10, -1);
        lineStrategy = LoginStrategyFactory.getInstance().createStrategy(this, lineLogin, this);

        // The diagnose link is hidden unless TYPE_SHOW_DIAGNOSE is enabled.
        if (!LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_SHOW_DIAGNOSE)) {
            networkDiagnoseView.setVisibility(View.GONE);
        }

        // Called last, once the views, user and strategies are set.
        initContext(this);
    }

    @Override
    public void onDestroy() {
        // Adds nothing beyond the base class.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row view's tag, which holds the type code, to startLoginByType.
        startLoginByType(view.getTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the three callbacks registered in onResume, so a paused screen stops reacting to
        // request results.
        unregisterCallback(verifyCallback);
        unregisterCallback(loginCallback);
        unregisterCallback(switchAccountCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the three callbacks again on every resume. It also clears any leftover loading
        // indicator and re-runs the visibility and binding checks.
        registerCallback(verifyCallback, 0);
        registerCallback(loginCallback, 0);
        registerCallback(switchAccountCallback, 0);
        dismissLoading();
        updateLayoutVisibility();
    }
}
