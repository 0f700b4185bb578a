/*
 * Lets a player type an ID and password, then either register a new account or log in with them,
 * both under LoginType.TYPE_LILITH_LOGIN. A click runs the matching validation, shows a loading
 * dialog and starts the request; the result comes back through loginCallback, registerCallback or
 * the strategy listener methods, and each of these dismisses that dialog. Success in either
 * callback goes to sendLoginBroadcast, which tells the app the user is logged in and closes every
 * SDK activity. The showRegister flag, read from the launching intent, decides whether the
 * register button exists and whether registerCallback is registered at all.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LinkTextSpan;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.LoginCallback;
import com.galnotra.sdk.LoginCallbackAdapter;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.PasswordLoginService;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RegisterCallback;
import com.galnotra.sdk.RegisterCallbackAdapter;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import sh.lilith.lilithchat.common.ui.DrawableEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click handler, as the drawable-click handler for the password field and as the
 * listener for the login strategy it creates.
 */
public class RegisterActivity extends CommonTitleActivity implements View.OnClickListener, DrawableEditText.DrawableClickListener, BaseLoginStrategy.LoginStrategyListener {
    public final static String TAG = "RegisterActivity";
    /**
     * Replaced with a new strategy on every login click; it is null until the first one.
     */
    public BaseLoginStrategy loginStrategy;
    //用户名
    public EditText playerIdInput;
    //密码
    public DrawableEditText passwordInput;
    //注册
    public Button registerButton;
    //登录
    public Button loginButton;
    //显示密码图标
    public ImageView showPasswordButton;

    /**
     * Shared by register and login requests, so there is at most one dialog in this field at a
     * time.
     */
    public LoadingDialog loadingDialog;

    // whether the register button is shown, default is true
    public boolean showRegister = true;

    public static final String SHOW_REGISTER_EXTRA = "show_register";
    public static final String ACCOUNT_NAME_EXTRA   = "account_name";
    public static final int REQUEST_CODE = 1;

    /**
     * Every button in onCreate gets this wrapper rather than the activity itself, so clicks pass
     * through SingleClickListener before reaching onClick.
     */
    public final SingleClickListener clickListener = new SingleClickListener(this);

    @Override
    public void onClick(View v) {
        // A register click while showRegister is false is ignored, although the button is also
        // hidden in that case.
        if (v == registerButton ) {
            if (showRegister) {
                final String playerId = playerIdInput.getText().toString();
                final String password = passwordInput.getText().toString();
                // Validation runs before the dialog is created, so invalid input never leaves a
                // dialog on screen; the activity is passed as context here, unlike the icon checks
                // in onCreate, which pass null.
                if (!WidgetUtils.checkPlayerIdValid(RegisterActivity.this, playerId)) {
                    return;
                }
                if (!WidgetUtils.checkPasswordValid(RegisterActivity.this, password)) {
                    return;
                }
                // Any dialog still showing is dismissed first, so a second request does not stack
                // a new dialog over the old one.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(RegisterActivity.this).setMessage(R.string.lilith_sdk_abroad_connecting);
                loadingDialog.show();

                PasswordLoginService service = (PasswordLoginService) SDKRuntime.getInstance().getHandler(17);
                // The result of this call reaches the activity only through registerCallback.
                service.register(playerId, password, LoginType.TYPE_LILITH_LOGIN);
            }
        } else if (v == loginButton) {
            String playerId = playerIdInput.getText().toString();
            String password = passwordInput.getText().toString();

            if (!WidgetUtils.checkPlayerIdValid(RegisterActivity.this, playerId)) {
                return;
            }
            if (!WidgetUtils.checkPasswordValid(RegisterActivity.this, password)) {
                return;
            }

            // The entered values are handed to the strategy under the keys "player_id" and "pass".
            HashMap<String, String> extras = new HashMap<>();
            extras.put("player_id", playerId);
            extras.put("pass", password);

            // Passing this activity as the listener means strategy failures arrive in onFail.
            loginStrategy = LoginStrategyFactory.getInstance().createStrategy(RegisterActivity.this, LoginType.TYPE_LILITH_LOGIN, RegisterActivity.this);

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = new LoadingDialog(RegisterActivity.this).setMessage(R.string.lilith_sdk_abroad_connecting);
            loadingDialog.show();
            // The dialog is shown before startLogin so it is already up if the strategy reports
            // back at once.
            loginStrategy.setLoginInfo(extras).startLogin();

        } else if (v == showPasswordButton) {
            Editable editable = passwordInput.getText();
            // With an empty field the toggle does nothing, and neither the mask nor the icon
            // changes.
            if (editable != null && editable.length() > 0) {
                // The selection is saved before the transformation is swapped and restored
                // afterwards, so the cursor keeps its place when the text is shown or hidden.
                int selectionStart = passwordInput.getSelectionStart();
                int selectionEnd = passwordInput.getSelectionEnd();
                // An instance of PasswordTransformationMethod means the text is currently masked;
                // removing it shows plain text and switches to the bright icon, and restoring it
                // switches to the dim icon.
                if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordInput.setTransformationMethod(null);
                    showPasswordButton.setImageDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.lilith_sdk_abroad_show_password));
                } else {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    showPasswordButton.setImageDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.lilith_sdk_abroad_show_password_dim));
                }
                passwordInput.setSelection(selectionStart, selectionEnd);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to true, so the register button is shown unless the caller
            // asks otherwise.
            showRegister = intent.getBooleanExtra(SHOW_REGISTER_EXTRA, true);
        }
        setContentView(R.layout.lilith_sdk_abroad_activity_register);
        playerIdInput = (EditText) findViewById(R.id.player_id);
        passwordInput = (DrawableEditText) findViewById(R.id.pass_word);
        registerButton = (Button) findViewById(R.id.btn_register);
        loginButton = (Button) findViewById(R.id.btn_main);
        showPasswordButton = (ImageView) findViewById(R.id.btn_show_password);

        // The two string arguments are inserted into the hint's format string; the password hint
        // below uses "6" and "16".
        playerIdInput.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_player_id_hint, "6", "32"));
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());  // show * instead of plain text
        passwordInput.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_password_hint, "6", "16"));


        // This takes the UserManager from getManager(0), while sendLoginBroadcast takes one from
        // getService(0).
        UserManager userStore = (UserManager)SDKRuntime.getInstance().getManager(0);
        // get user sample from user store to suggest login
        User user = userStore.getUserByType(LoginType.TYPE_LILITH_LOGIN);
        String userName;
        // With no stored user of this login type the field starts empty; otherwise it is prefilled
        // with that user's name.
        if (user == null) {
            userName = "";
        } else {
            userName = user.getName();
        }
        playerIdInput.setText(userName);
        final Editable editable = playerIdInput.getText();
        // The cursor moves to the end only when there is prefilled text to move past.
        if (!TextUtils.isEmpty(editable)) {
            playerIdInput.setSelection(editable.length()); //set default position to the end
        }
        // The left icon shows validity from the start and stays in step with every edit through
        // the watcher below, dim while the ID fails the check and bright once it passes.
        if (!WidgetUtils.checkPlayerIdValid(null, editable)) {
            DialogFactory.setLeftIcon(playerIdInput, R.drawable.lilith_sdk_abroad_login_player_id_left_icon_dim);
        } else {
            DialogFactory.setLeftIcon(playerIdInput, R.drawable.lilith_sdk_abroad_login_player_id_left_icon);
        }
        playerIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only afterTextChanged does any work; the other two watcher methods are empty.
                if (!WidgetUtils.checkPlayerIdValid(null, s)) {
                    DialogFactory.setLeftIcon(playerIdInput, R.drawable.lilith_sdk_abroad_login_player_id_left_icon_dim);
                } else {
                    DialogFactory.setLeftIcon(playerIdInput, R.drawable.lilith_sdk_abroad_login_player_id_left_icon);
                }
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
                // The password icon follows the same dim and bright rule as the ID field, based on
                // checkPasswordValid.
                if (!WidgetUtils.checkPasswordValid(null, s)) {
                    DialogFactory.setLeftIcon(passwordInput, R.drawable.lilith_sdk_abroad_login_password_left_icon_dim);
                } else {
                    DialogFactory.setLeftIcon(passwordInput, R.drawable.lilith_sdk_abroad_login_password_left_icon);
                }
            }
        });

        // The forgot-password text is drawn as a drawable on the right of the password field,
        // sized and colored from resources.
        LinkTextSpan linkTextSpan = new LinkTextSpan(getString(R.string.lilith_sdk_abroad_register_forget_passwd),
                getResources().getDimensionPixelSize(R.dimen.lilith_sdk_abroad_font_input),
                getResources().getColor(R.color.lilith_sdk_font_content_blue));
        DialogFactory.setRightDrawable(passwordInput, linkTextSpan);

        // The register click listener is attached only when the button is visible.
        if (showRegister) {
            registerButton.setVisibility(View.VISIBLE);
            registerButton.setOnClickListener(clickListener);
        } else {
            registerButton.setVisibility(View.GONE);
        }

        loginButton.setOnClickListener(clickListener);
        showPasswordButton.setOnClickListener(clickListener);
        // Direction 2 is the same value onDrawableClick checks, so only taps on that drawable are
        // handled there.
        passwordInput.setDirectionEnable(2);
        passwordInput.setDrawableClickListener(this);
    }

    /**
     * Receives the outcome of the login started by a login click, and is registered only between
     * onResume and onPause.
     */
    public final LoginCallback loginCallback = new LoginCallbackAdapter(this) {
        @Override
        public void onLoginSucceeded(int errCode, Map<String, String> extras, JSONObject extra) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            sendLoginBroadcast();
        }

        @Override
        public void onLoginFailed(int errCode, Map<String, String> extras, JSONObject extra) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            String tip = null;
            LLog.reportTraceDebugLog(TAG, "Login failed, errCode = " + errCode);

            // Codes 113 and 903 show a short toast with the verify-login message; every other code
            // goes to DialogFactory.showError and leaves tip null, so no toast follows.
            if (errCode == 113 ||
                    errCode == 903) {
                tip = RegisterActivity.this.getString(R.string.lilith_sdk_abroad_err_verify_login);
            } else {
                DialogFactory.showError(RegisterActivity.this, errCode);
            }

            if (!TextUtils.isEmpty(tip)) {
                ToastBuilder.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
            }
        }
    };

   /**
    * Only closes the dialog; any error message for a failed login is shown by loginCallback.
    */
   @Override
    public void onFail(int code, Map<String, String> inExtra, BaseLoginStrategy strategy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> inExtra, BaseLoginStrategy strategy) {
      // ignore and do nothing
    }

    /**
     * Nothing is sent and no activity is closed when the manager has no current user, so the
     * screen stays open.
     */
    private void sendLoginBroadcast() {
        UserManager service = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = service.getUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            // Setting the package limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            // All SDK activities, this one included, are closed only after the broadcast is sent.
            BaseActivity.finishAllActivities();
        }
    }

    /**
     * Used only when showRegister is true, in line with the onResume and onPause checks.
     */
    public final RegisterCallback registerCallback = new RegisterCallbackAdapter(this) {
        @Override
        public void onRegisterSucceeded(int errCode, Map<String, String> extras, JSONObject extra) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            sendLoginBroadcast();
        }

        @Override
        public void onRegisterFailed(int errCode, Map<String, String> extras, JSONObject extra) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            String tip = null;
            LLog.reportTraceDebugLog(TAG, "Register failed, errCode = " + errCode);
            // Code 103 shows the already-registered message as a toast; every other code is passed
            // to DialogFactory.showError instead.
            if (errCode == 103) {
                tip = RegisterActivity.this.getString(R.string.lilith_sdk_abroad_err_user_registered);
            } else {
                DialogFactory.showError(RegisterActivity.this, errCode);
            }

            if (!TextUtils.isEmpty(tip)) {
                ToastBuilder.makeText(RegisterActivity.this, tip, Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {
        // Only a tap on the password field's drawable in direction 2, the forgot-password span, is
        // consumed; any other tap returns false.
        if (view == passwordInput && direction == 2)  {
            ToastBuilder.makeText(this, R.string.lilith_sdk_abroad_notice_find_pass, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration mirrors onPause, so each callback registered here is removed there under
        // the same showRegister condition.
        if (showRegister) {
            registerCallback(registerCallback, 0);
        }
        registerCallback(loginCallback, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (showRegister) {
            unregisterCallback(registerCallback);
        }
        unregisterCallback(loginCallback);
    }
}
