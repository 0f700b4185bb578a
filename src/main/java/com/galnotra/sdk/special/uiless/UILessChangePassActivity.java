/*
 * Shows the account from extra "account", takes its old password and a new one, and asks the reset
 * handler to change the password. The click leads to resetPassword, whose answer comes back to
 * passObserver, which is registered only while the activity is resumed. On success a toast shows
 * and the screen closes. On failure the loading is dismissed and the error is shown, leaving the
 * form open.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.ResetPassObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.util.Map;

/** Changes the password of the email account of extra "account", given its current one. */
public class UILessChangePassActivity extends BaseDialogActivity implements View.OnClickListener {
    public String account;
    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public Button submitButton;
    public View backView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_change_pass);
        // The caller fixes the account; the player cannot edit it on this screen.
        account = getIntent().getStringExtra("account");
        ((TextView) findViewById(R.id.tv_uiless_account)).setText(account);
        oldPasswordInput = (EditText) findViewById(R.id.et_uiless_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_uiless_password);
        submitButton = (Button) findViewById(R.id.bt_uiless_submit);
        backView = findViewById(R.id.iv_abroad_account_back);
        submitButton.setOnClickListener(new SingleClickListener(this));
        backView.setOnClickListener(new SingleClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause pairs each registration with one
        // removal.
        registerCallback(passObserver, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterCallback(passObserver);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            finish();
        } else if (!ParamsUtils.isValidPassword(newPasswordInput.getText().toString())) {
            showToast(R.string.lilith_sdk_password_format_error);
        } else {
            // Either branch of passObserver dismisses the loading shown here.
            showLoading(getString(R.string.lilith_sdk_abroad_connecting));
            ((ResetPassHandler) SDKRuntime.getInstance().getHandler(5)).resetPassword(account,
                    oldPasswordInput.getText().toString(), newPasswordInput.getText().toString());
        }
    }

    public final ResetPassObserver passObserver = new ResetPassObserver() {
        @Override
        public void onSuccess(int request, int code, Map<String, String> params) {
            dismissLoading();
            showToast(R.string.lilith_sdk_sp_uiless_pass_saved);
            finish();
        }

        @Override
        public void onFail(int request, int code, Map<String, String> params) {
            dismissLoading();
            // The screen stays open after a failure, so the player can correct the input and
            // submit again.
            DialogFactory.showError(UILessChangePassActivity.this, code);
        }
    };
}
