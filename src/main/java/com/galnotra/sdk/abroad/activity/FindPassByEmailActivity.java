/*
 * Lets a user reset the password of the email account passed in the "account_name" extra, using a
 * code sent by email. The acquire button on VerifyWidget asks the handler registered under 16 to
 * send a code. The confirm button validates the password, account and code, then calls
 * forgetPassword on the handler registered under 5 while a loading dialog is shown. Replies come
 * back through two ConnectionCallback fields, which are attached only between onResume and
 * onPause. A successful reset shows a toast, waits two seconds and finishes with RESULT_OK.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.ConnectionCallback;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.ResetPassHandler;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.VerifyCodeService;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.VerifyWidget;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.common.util.LLog;
import sh.lilith.lilithchat.common.ui.DrawableEditText;

import java.util.Map;

public class FindPassByEmailActivity extends CommonTitleActivity
        implements View.OnClickListener, DrawableEditText.DrawableClickListener {

    public static final String TAG = "FindPassByEmailActivity";

    public TextView emailText;
    public VerifyWidget verifyWidget;
    public DrawableEditText passwordEdit;
    public Button confirmButton;

    /**
     * Stays null when the launching intent has no "account_name" extra; the send-code path and the
     * confirm path both pass it through checkPlayerIdValid before using it.
     */
    public String accountName;

    /**
     * Set in onClick while forgetPassword is pending, replaced on each confirm, and closed by both
     * branches of resetPassCallback.
     */
    public LoadingDialog loadingDialog;

    public final SingleClickListener clickListener = new SingleClickListener(this);

    /**
     * The boolean goes back to VerifyWidget: true only after sendVerifyCode was called, false when
     * the account failed the check and nothing was sent.
     */
    public final VerifyWidget.AcquireClickListener acquireClickListener =
            new VerifyWidget.AcquireClickListener() {
                @Override
                public boolean onClick(View button) {
                    // The field is read once into a local, so the check and the send use the same
                    // value.
                    String accountName = FindPassByEmailActivity.this.accountName;
                    if (WidgetUtils.checkPlayerIdValid(FindPassByEmailActivity.this, accountName)) {
                        ((VerifyCodeService) SDKRuntime.getInstance().getHandler(16))
                                .sendVerifyCode(accountName, 1);
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Reacts only to task type 306, the verify-code send named in its logs; any other task type
     * falls through the switch untouched.
     */
    public final ConnectionCallback verifyCallback = new ConnectionCallback() {
        @Override
        public void onFail(int taskType, int errCode, Map<String, String> params) {
            switch (taskType) {
                case 306:
                    LLog.d(TAG, "send verify failed, errcode = " + errCode);
                    String msg = null;

                    // Codes 122 and 903 give a short user-not-found toast. Any other code goes to
                    // DialogFactory.showError and leaves msg null, so the toast below is skipped.
                    switch (errCode) {
                        case 122:
                        case 903:
                            msg = getString(R.string.lilith_sdk_abroad_err_user_not_found);
                            break;
                        default:
                            DialogFactory.showError(FindPassByEmailActivity.this, errCode);
                    }

                    if (!TextUtils.isEmpty(msg)) {
                        ToastBuilder.makeText(FindPassByEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }

        @Override
        public void onSuccess(int taskType, int errCode, Map<String, String> params) {
            switch (taskType) {
                case 306:
                    LLog.d(TAG, "send verify success");
                    break;
            }
        }
    };

    /**
     * Reacts only to task type 4, the reply to forgetPassword; both branches first close the
     * loading dialog opened in onClick.
     */
    public final ConnectionCallback resetPassCallback = new ConnectionCallback() {
        @Override
        public void onFail(int taskType, int errCode, Map<String, String> params) {
            switch (taskType) {
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    LLog.d(TAG, "reset pass failed, errcode = " + errCode);
                    String msg = null;

                    // Code 903 maps to the user-not-found text and 116 to the wrong-code text,
                    // both shown as toasts. Every other code is shown by DialogFactory.showError
                    // instead, with no toast.
                    switch (errCode) {
                        case 903:
                            msg = getString(R.string.lilith_sdk_abroad_err_user_not_found);
                            break;
                        case 116:
                            msg = getString(R.string.lilith_sdk_abroad_err_verify_code);
                            break;
                        default:
                            DialogFactory.showError(FindPassByEmailActivity.this, errCode);
                    }

                    if (!TextUtils.isEmpty(msg)) {
                        ToastBuilder.makeText(FindPassByEmailActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }

        @Override
        public void onSuccess(int taskType, int errCode, Map<String, String> params) {
            switch (taskType) {
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    ToastBuilder.makeText(FindPassByEmailActivity.this,
                            R.string.lilith_sdk_abroad_notice_reset_pass_success, Toast.LENGTH_SHORT).show();

                    // Finishing is delayed 2000 ms on the main looper, so the success toast
                    // appears while this screen is still open. RESULT_OK is then returned to the
                    // caller.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 2000);

                    break;
            }
        }
    };

    /**
     * Handles taps on the drawable in direction 2, the direction enabled in onCreate, by toggling
     * whether the password is masked; with empty text nothing changes. It returns false in every
     * case.
     */
    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {
        if (direction == 2) {
            Editable editable = passwordEdit.getText();
            if (editable != null && editable.length() > 0) {
                // The selection is saved before the transformation method changes and restored
                // afterwards, because swapping the method can move the cursor.
                int start = passwordEdit.getSelectionStart();
                int end = passwordEdit.getSelectionEnd();

                // Masked text is revealed with the bright icon; revealed text is masked again with
                // the dim icon.
                if (passwordEdit.getTransformationMethod()
                        instanceof PasswordTransformationMethod) {
                    passwordEdit.setTransformationMethod(null);
                    DialogFactory.setRightDrawable(passwordEdit, R.drawable.lilith_sdk_abroad_show_password);
                } else {
                    passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
                    DialogFactory.setRightDrawable(passwordEdit,
                            R.drawable.lilith_sdk_abroad_show_password_dim);
                }
                passwordEdit.setSelection(start, end);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The checks run in the order password, account, code, and && stops at the first one that
        // fails.
        if (v == confirmButton) {
            Editable passwordEditable = passwordEdit.getText();
            Editable verifyCode = verifyWidget.getVerifyCode();

            if (WidgetUtils.checkPasswordValid(this, passwordEditable)
                    && WidgetUtils.checkPlayerIdValid(this, accountName)
                    && WidgetUtils.checkVerifyCodeValid(this, verifyCode)) {

                // Any dialog left from an earlier tap is closed before the field is replaced, so
                // only one dialog is ever open.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                loadingDialog = new LoadingDialog(this)
                        .setMessage(R.string.lilith_sdk_abroad_connecting);
                // After the dialog is shown, forgetPassword gets the account, code and new
                // password as strings; its reply arrives in resetPassCallback.
                loadingDialog.show();

                ((ResetPassHandler) SDKRuntime.getInstance().getHandler(5)).forgetPassword(accountName,
                        verifyCode.toString(), passwordEditable.toString());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_abroad_activity_find_pass_email);

        emailText = (TextView) findViewById(R.id.email_text);
        verifyWidget = (VerifyWidget) findViewById(R.id.email_verify);
        passwordEdit = (DrawableEditText) findViewById(R.id.pass_word);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        verifyWidget.setOnAcquireButtonClickListener(acquireClickListener);

        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        passwordEdit.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_password_hint,
                "6", "16"));
        passwordEdit.setDirectionEnable(2);
        passwordEdit.setDrawableClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs checkPasswordValid with a null context and switches the left
                // icon between its dim and normal forms.
                if (!WidgetUtils.checkPasswordValid(null, s)) {
                    DialogFactory.setLeftIcon(passwordEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon_dim);
                } else {
                    DialogFactory.setLeftIcon(passwordEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon);
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            accountName = intent.getStringExtra("account_name");
        }
        // The email label is only filled when a name was supplied; otherwise it keeps its layout
        // text.
        if (!TextUtils.isEmpty(accountName)) {
            emailText.setText(accountName);
        }

        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both callbacks are detached here and attached again in onResume, so this pair must stay
        // balanced with the registration below.
        unregisterCallback(verifyCallback);
        unregisterCallback(resetPassCallback);
    }

    @Override
    public void onResume() {
        super.onResume();

        registerCallback(verifyCallback, 0);
        registerCallback(resetPassCallback, 0);
    }

}
