/*
 * Runs a dialog where the user enters a phone number and an SMS code, then submits them. The dial
 * code starts from the user's region, falls back to the entry for region "CN", and can be changed
 * through RegionSelectActivity, whose result arrives in onActivityResult. The acquire button asks
 * a runtime handler to send a code and starts a countdown held in the CountdownTimer singleton;
 * the remaining wait is read from that singleton each time, so it carries across visits. Submit
 * passes the number and code to a runtime service. Results reach the two callbacks, which are
 * registered only between onResume and onPause.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.AuthCodeSubmitter;
import com.galnotra.sdk.ConnectionCallback;
import com.galnotra.sdk.CountdownTimer;
import com.galnotra.sdk.DialogFactory;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.PhoneCodeRegistry;
import com.galnotra.sdk.ProtocolCheckView;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.SmsCodeCallback;
import com.galnotra.sdk.SmsCodeSender;
import com.galnotra.sdk.ToastBuilder;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.common.widget.ContentStateImageView;

import java.util.Locale;
import java.util.Map;

public class PhoneAssociateActivity extends BaseDialogActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    public static final int REQUEST_CODE_REGION = 1;
    public Button acquireCodeButton;
    public ContentStateDrawableEditText authCodeEditText;
    /**
     * True while the countdown runs; it keeps updateAcquireButton from re-enabling the button even
     * when the number is valid.
     */
    public boolean codeCountingDown = false;
    public ContentStateImageView leftImage;
    public PhoneCodeRegistry.Region defaultRegion;
    public int phoneCode;
    public View phoneCodeLayout;
    public TextView phoneCodeText;
    public ContentStateDrawableEditText phoneEditText;
    /**
     * Set in onPause and cleared in onResume; it stops the countdown loop from scheduling itself
     * while the screen is hidden.
     */
    public boolean paused = false;
    public ProtocolCheckView protocolWidget;
    public Button submitButton;
    /**
     * Each edit refreshes the validity icon and both buttons, because the phone number gates both
     * of them.
     */
    public final TextWatcher phoneWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            PhoneAssociateActivity.this.leftImage.setContentValid(DialogFactory.isValidPhone(editable));
            PhoneAssociateActivity.this.updateAcquireButton();
            PhoneAssociateActivity.this.updateSubmitButton();
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    };
    public final TextWatcher authCodeWatcher = new TextWatcher() {
        @Override // android.text.TextWatcher
        public void afterTextChanged(Editable editable) {
            PhoneAssociateActivity.this.authCodeEditText.setContentValid(DialogFactory.isValidAuthCode(editable));
            PhoneAssociateActivity.this.updateSubmitButton();
        }

        @Override // android.text.TextWatcher
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override // android.text.TextWatcher
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }
    };
    /**
     * A failure shows the connection error with its numeric code; success needs no action here.
     */
    public final ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override // com.galnotra.sdk.ConnectionCallback
        public void onFail(int action, int errorCode, Map<String, String> params) {
            ToastBuilder.makeText(PhoneAssociateActivity.this, PhoneAssociateActivity.this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errorCode)), Toast.LENGTH_SHORT).show();
        }

        @Override // com.galnotra.sdk.ConnectionCallback
        public void onSuccess(int action, int errorCode, Map<String, String> params) {
        }
    };
    /**
     * On success a broadcast carrying type 17 and the phone number is sent, and only then is
     * BaseActivity.finishAllActivities called.
     */
    public final SmsCodeCallback smsCodeCallback = new SmsCodeCallback() {
        @Override // com.galnotra.sdk.SmsCodeCallback
        public void onSuccess(int action, int errorCode, Map<String, String> params, String phoneNumber, String extra) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(PhoneAssociateActivity.this));
            intent.putExtra("type", 17);
            intent.putExtra("phone_num", phoneNumber);
            PhoneAssociateActivity.this.sendBroadcast(intent);
            BaseActivity.finishAllActivities();
        }

        @Override // com.galnotra.sdk.SmsCodeCallback
        public void onFail(int action, int errorCode, Map<String, String> params) {
            Toast toast;
            // Four known error codes each get their own message. Any other code falls back to the
            // connection error that shows the number, so code 500 displays 500 inside that
            // message.
            switch (errorCode) {
                case 113:
                    toast = ToastBuilder.makeText(PhoneAssociateActivity.this, R.string.lilith_sdk_err_code_not_correct, Toast.LENGTH_SHORT);
                    break;
                case 118:
                    toast = ToastBuilder.makeText(PhoneAssociateActivity.this, R.string.lilith_sdk_err_phone_action_registered, Toast.LENGTH_SHORT);
                    break;
                case 132:
                    toast = ToastBuilder.makeText(PhoneAssociateActivity.this, R.string.lilith_sdk_err_send_code_error, Toast.LENGTH_SHORT);
                    break;
                case 134:
                    toast = ToastBuilder.makeText(PhoneAssociateActivity.this, R.string.lilith_sdk_err_sms_limit, Toast.LENGTH_SHORT);
                    break;
                default:
                    toast = ToastBuilder.makeText(PhoneAssociateActivity.this, PhoneAssociateActivity.this.getResources().getString(R.string.lilith_sdk_err_connection, String.valueOf(errorCode)), Toast.LENGTH_SHORT);
                    break;
            }
            toast.show();
        }
    };

    /**
     * Stores the dial code and shows it with a plus sign, so 44 becomes +44. Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private void setPhoneCode(int phoneCode) {
        this.phoneCode = phoneCode;
        this.phoneCodeText.setText(String.format(Locale.US, "+%d", Integer.valueOf(phoneCode)));
    }

    /**
     * Remaining time is floored to whole seconds, so 1999 ms shows 1 and anything under 1000 ms
     * ends the countdown. Ending restores the label and lets updateAcquireButton re-enable the
     * button. While time remains, it disables the button, shows the seconds and re-posts itself on
     * the main thread every second until paused or finished.
     */
    private void refreshCountdown() {
        if (this.paused) {
            return;
        }
        long seconds = CountdownTimer.getInstance().getRemainingMillis() / 1000;
        if (seconds <= 0) {
            this.codeCountingDown = false;
            this.acquireCodeButton.setText(R.string.lilith_sdk_phone_action_btn_acquire_auth_code);
            updateAcquireButton();
            return;
        }
        this.codeCountingDown = true;
        this.acquireCodeButton.setEnabled(false);
        this.acquireCodeButton.setText(getString(R.string.lilith_sdk_phone_action_btn_acquire_auth_code_disabled, new Object[]{String.valueOf(seconds)}));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                PhoneAssociateActivity.this.refreshCountdown();
            }
        }, 1000L);
    }

    /**
     * The default region's code gives the bare number. Any other code, or a missing default
     * region, gives code-dash-number, so code 44 with 7700900 becomes 44-7700900.
     */
    private String getFullPhone() {
        return (this.defaultRegion == null || this.defaultRegion.phoneCode != this.phoneCode) ? String.format(Locale.US, "%d-%s", Integer.valueOf(this.phoneCode), this.phoneEditText.getText().toString()) : this.phoneEditText.getText().toString();
    }

    /**
     * Changes the enabled state only when it differs. An invalid number always disables the
     * button; a valid one enables it only when no countdown is running.
     */
    private void updateAcquireButton() {
        if (!DialogFactory.isValidPhone(this.phoneEditText.getText())) {
            if (this.acquireCodeButton.isEnabled()) {
                this.acquireCodeButton.setEnabled(false);
            }
        } else if (!this.codeCountingDown && !this.acquireCodeButton.isEnabled()) {
            this.acquireCodeButton.setEnabled(true);
        }
    }

    /**
     * Submit needs a valid number, a valid code and the protocol box checked; if any one fails,
     * the button is disabled.
     */
    private void updateSubmitButton() {
        if (!DialogFactory.isValidPhone(this.phoneEditText.getText()) || !DialogFactory.isValidAuthCode(this.authCodeEditText.getText()) || !this.protocolWidget.getChecked()) {
            if (this.submitButton.isEnabled()) {
                this.submitButton.setEnabled(false);
            }
        } else if (!this.submitButton.isEnabled()) {
            this.submitButton.setEnabled(true);
        }
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The extra key is the same string as RegionSelectActivity.RESULT_PHONE_CODE_EXTRA; a
        // cancelled or extra-less result keeps the current code.
        if (requestCode == REQUEST_CODE_REGION && resultCode == RESULT_OK && intent != null && intent.hasExtra("ATTR_RESULT_PHONE_CODE")) {
            setPhoneCode(intent.getIntExtra("ATTR_RESULT_PHONE_CODE", this.phoneCode));
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        updateSubmitButton();
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.phoneCodeLayout) {
            startActivityForResult(new Intent(this, RegionSelectActivity.class), REQUEST_CODE_REGION);
            return;
        }
        // The code is sent before the timer starts; refreshCountdown then disables the button and
        // begins the one-second updates.
        if (view == this.acquireCodeButton) {
            ((SmsCodeSender) SDKRuntime.getInstance().getHandler(2)).sendCode(getFullPhone());
            CountdownTimer.getInstance().start();
            refreshCountdown();
        } else if (view == this.submitButton) {
            ((AuthCodeSubmitter) SDKRuntime.getInstance().getService(5)).submit(getFullPhone(), this.authCodeEditText.getText().toString());
        }
    }

    @Override // com.galnotra.sdk.base.activity.BaseDialogActivity, com.galnotra.sdk.base.BaseActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.lilith_sdk_phone_associate_layout);
        setDialogTitle(R.string.lilith_sdk_phone_action_title);
        ViewStub protocolStub = (ViewStub) findViewById(R.id.protocol_stub);
        // The protocol layout is looked up by name, choosing the abroad or domestic version from
        // the isForeign flag. When getIdentifier finds neither, it returns 0 and the stub stays
        // uninflated.
        int protocolLayoutId = LilithSDK.getInstance().isForeign() ? getResources().getIdentifier("lilith_sdk_abroad_protocol_container", "layout", getPackageName()) : getResources().getIdentifier("lilith_sdk_domestic_protocol_container", "layout", getPackageName());
        if (protocolLayoutId != 0) {
            protocolStub.setLayoutResource(protocolLayoutId);
            protocolStub.inflate();
        }
        this.leftImage = (ContentStateImageView) findViewById(R.id.phone_text_left_image);
        this.phoneCodeLayout = findViewById(R.id.phone_code_layout);
        this.phoneCodeText = (TextView) findViewById(R.id.phone_code_text);
        this.phoneEditText = (ContentStateDrawableEditText) findViewById(R.id.phone_text);
        this.authCodeEditText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
        this.acquireCodeButton = (Button) findViewById(R.id.acquire_auth_code_btn);
        this.submitButton = (Button) findViewById(R.id.submit_btn);
        this.protocolWidget = (ProtocolCheckView) findViewById(R.id.protocol_widget);
        this.protocolWidget.setProtocolActivityScale(1.21f);
        this.phoneEditText.addTextChangedListener(this.phoneWatcher);
        this.authCodeEditText.addTextChangedListener(this.authCodeWatcher);
        this.acquireCodeButton.setOnClickListener(new SingleClickListener(this));
        this.phoneCodeLayout.setOnClickListener(new SingleClickListener(this));
        this.submitButton.setOnClickListener(new SingleClickListener(this));
        this.protocolWidget.setOnCheckedChangeListener(this);
        // The user's region picks the dial code. With no user, or a region missing from the list,
        // the "CN" entry is used; if that is missing too, phoneCode keeps its field default of 0.
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        PhoneCodeRegistry registry = PhoneCodeRegistry.load(this, R.raw.lilith_sdk_phone_code_list);
        this.defaultRegion = registry.findByRegion("CN");
        PhoneCodeRegistry.Region region = user != null ? registry.findByRegion(user.userInfo.getUserRegion()) : null;
        if (region == null) {
            region = this.defaultRegion;
        }
        if (region != null) {
            setPhoneCode(region.phoneCode);
        }
        // The flag is reset and then re-derived from the shared timer, so a countdown started on
        // an earlier visit carries on. The button states are then set for the current field
        // contents.
        this.codeCountingDown = false;
        refreshCountdown();
        updateAcquireButton();
        updateSubmitButton();
    }

    @Override // com.galnotra.sdk.base.BaseActivity, android.app.Activity
    public void onPause() {
        super.onPause();
        // Removing both callbacks here and re-adding them in onResume keeps them registered only
        // while the activity is resumed.
        this.paused = true;
        SDKRuntime.getInstance().deleteObserver(this.connectionCallback);
        SDKRuntime.getInstance().deleteObserver(this.smsCodeCallback);
    }

    @Override // com.galnotra.sdk.base.BaseActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        this.paused = false;
        // Restarts the countdown loop that pausing stopped.
        refreshCountdown();
        SDKRuntime.getInstance().addObserver(this.connectionCallback, 0);
        SDKRuntime.getInstance().addObserver(this.smsCodeCallback, 0);
    }
}
