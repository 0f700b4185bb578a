/*
 * Runs a two-step form that works with a code sent by email: the send button mails a code, and the
 * submit button uses it with a new password. Actions 2 and 4 first verify the code alone and take
 * the token it returns. They then either bind the email and password to the user (2) or set the
 * password with that token (4). Any other action sends the code and password together as a
 * forgotten-password reset. Three observers, registered only while the activity is resumed, carry
 * the answers back. The loading shown at a request stays up through a chained step and is
 * dismissed on the final answer or on any failure.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.EmailBindHandler;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.ResetPassObserver;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.VerifyCodeService;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An email account's password, with a code mailed to the email. Extras: "phone", the account after a
 * "_" (without it the player types the email), "type" the code type, and ACTION_TYPE: 2 binds the email
 * and the password to the logged-in user, 4 sets the password of an account that has none, any other
 * resets a forgotten password. Binding, the game hears broadcast type 4.
 */
public class UILessForgetPassActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Binds the email and password to the logged-in user after the code is verified.
     */
    public static final int ACTION_BIND_EMAIL = 2;
    /**
     * Sets a password with the token that a verified code returns.
     */
    public static final int ACTION_SET_PASS = 4;
    /**
     * This is appended to the password before hashing, for the bind request only.
     */
    private static final String PASSWORD_SALT = "PassHandler";

    public EditText accountInput;
    public EditText codeInput;
    public EditText passwordInput;
    public CheckBox receiveNewsBox;
    public Button sendCodeButton;
    public Button submitButton;
    public View backView;
    public int actionType;
    public int fromType;
    public int codeType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_pass_form);
        Intent intent = getIntent();
        actionType = intent.getIntExtra("ACTION_TYPE", 0);
        fromType = intent.getIntExtra("FROM_TYPE", 0);
        // Sent with each code request and with setPassword, so sending and checking use the same
        // code type.
        codeType = intent.getIntExtra("type", 0);
        accountInput = (EditText) findViewById(R.id.et_uiless_account);
        codeInput = (EditText) findViewById(R.id.et_uiless_code);
        passwordInput = (EditText) findViewById(R.id.et_uiless_password);
        receiveNewsBox = (CheckBox) findViewById(R.id.cb_uiless_receive_news);
        sendCodeButton = (Button) findViewById(R.id.bt_uiless_send_code);
        submitButton = (Button) findViewById(R.id.bt_uiless_submit);
        backView = findViewById(R.id.iv_abroad_account_back);
        String phone = intent.getStringExtra("phone");
        if (phone != null && phone.length() > 1) {
            accountInput.setText(phone.substring(1));
            accountInput.setEnabled(false);
        }
        sendCodeButton.setOnClickListener(new SingleClickListener(this));
        submitButton.setOnClickListener(new SingleClickListener(this));
        backView.setOnClickListener(new SingleClickListener(this));
        initContext(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback(codeObserver, 0);
        registerCallback(passObserver, 0);
        registerCallback(bindListener, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(codeObserver);
        unregisterCallback(passObserver);
        unregisterCallback(bindListener);
    }

    public String account() {
        // Trimmed, so leading or trailing spaces do not fail the email check.
        return accountInput.getText().toString().trim();
    }

    public String password() {
        return passwordInput.getText().toString();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (!ParamsUtils.isValidEmailNum(account())) {
            showToast(R.string.lilith_sdk_input_email_number_error);
        } else if (v == sendCodeButton) {
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((VerifyCodeService) SDKRuntime.getInstance().getHandler(16)).sendVerifyCode(account(), codeType);
        } else if (v == submitButton) {
            submit();
        }
    }

    protected void submit() {
        // The password is checked before the loading shows, so a bad password costs no request.
        if (!ParamsUtils.isValidPassword(password())) {
            showToast(R.string.lilith_sdk_password_format_error);
            return;
        }
        showLoading(getString(R.string.lilith_sdk_abroad_connecting));
        // For actions 2 and 4 the code is checked first; the answer reaches codeObserver, which
        // continues in onCodeChecked.
        if (checksCodeFirst()) {
            ((VerifyCodeService) SDKRuntime.getInstance().getHandler(16)).verifyCode(account(), codeType, codeInput.getText().toString());
        } else {
            ((ResetPassHandler) SDKRuntime.getInstance().getHandler(5)).forgetPassword(account(), codeInput.getText().toString(), password());
        }
    }

    /** whether the code is checked on its own before the password is sent with the token it gives */
    protected boolean checksCodeFirst() {
        return actionType == ACTION_BIND_EMAIL || actionType == ACTION_SET_PASS;
    }

    /** the code was right; the token stands for it */
    protected void onCodeChecked(String token) {
        // Only actions 2 and 4 arrive here, since checksCodeFirst admits just those, so this
        // branch serves action 4.
        if (actionType != ACTION_BIND_EMAIL) {
            ((ResetPassHandler) SDKRuntime.getInstance().getHandler(5)).setPassword(account(), codeType, token, password());
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("player_id", account());
        // TYPE_EMAIL_LOGIN gives type "1" and auth_type "0" for the bind request.
        params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
        params.put("auth_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getAuthType()));
        params.put("pass", PasswordHasher.hash(password() + PASSWORD_SALT));
        // The receive-news box becomes "1" when checked and "0" otherwise.
        params.put("is_subscribe", receiveNewsBox.isChecked() ? "1" : "0");
        ((EmailBindHandler) SDKRuntime.getInstance().getHandler(1)).bind(params, null);
    }

    protected void showFailure(int code) {
        dismissLoading();
        DialogFactory.showError(this, code);
    }

    public final VerifyCodeObserver codeObserver = new VerifyCodeObserver() {
        @Override
        public void sendSuccess(int requestCode, int type, Map<String, String> params, JSONObject response) {
            // A verification answer keeps the loading up and goes straight on; a send answer ends
            // the loading with a toast.
            if (requestCode == VerifyCodeService.REQUEST_VERIFY_CODE) {
                // optString gives an empty token when the answer has none.
                onCodeChecked(response.optString("token"));
            } else {
                dismissLoading();
                showToast(R.string.lilith_sdk_sp_uiless_code_sent);
            }
        }

        @Override
        public void sendFail(int requestCode, int errCode, Map<String, String> params, JSONObject response) {
            // Send and verify failures alike dismiss the loading and show the error.
            showFailure(errCode);
        }
    };

    public final ResetPassObserver passObserver = new ResetPassObserver() {
        @Override
        public void onSuccess(int request, int code, Map<String, String> params) {
            dismissLoading();
            showToast(R.string.lilith_sdk_sp_uiless_pass_saved);
            finish();
        }

        @Override
        public void onFail(int request, int code, Map<String, String> params) {
            showFailure(code);
        }
    };

    public final BindListener bindListener = new BindListener() {
        @Override
        public void onBindSuccess(int code, Map<String, String> request, JSONObject response) {
            dismissLoading();
            // The game hears of the bind through this broadcast before the screen closes.
            LoginBroadcaster.getInstance().sendBindSuccess(UILessForgetPassActivity.this);
            finish();
        }

        @Override
        public void onBindFail(int code, Map<String, String> request, JSONObject response) {
            showFailure(code);
        }
    };
}
