package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.VerifyCodeService;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.EmailBindHandler;
import com.galnotra.sdk.VerifyCodeObserver;
import com.galnotra.sdk.PasswordHasher;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendEmailCodeActivity extends BaseActivity {
    public static final String TAG = "SendEmailCodeActivity";

    public String email;
    public int actionType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        actionType = intent.getIntExtra(
                "ACTION_TYPE", 0);
        email = intent.getStringExtra("email");
        if (!ParamsUtils.isValidEmailNum(email)) {
            LoginBroadcaster.getInstance().showError(this, 10020202);
            return;
        }
        switch (actionType) {
            case 7:
                verifyEmailCode(email);
                break;
            case 2:
                User user = ((UserManager)
                        SDKRuntime.getInstance().getService(0)).getUser();
                if (user != null && user.userInfo.containsLoginType(LoginType.parseValue(1, 0))) {
                    LoginBroadcaster.getInstance().showError(this, 10020203);
                    return;
                }
                sendEmailCode(intent.getStringExtra("password"));
                break;
            default:
                break;
        }
    }

    private void sendEmailCode(String password) {
        if (TextUtils.isEmpty(password)) {
            LoginBroadcaster.getInstance().showError(
                    this,
                    10020205);
        } else {
            UserManager accountService = (UserManager)
                    SDKRuntime.getInstance().getService(0);
            User user = accountService.getUser();
            EmailBindHandler service = (EmailBindHandler)
                    SDKRuntime.getInstance().getHandler(1);
            Map<String, String> params = new HashMap<String, String>();
            params.put("player_id", email);
            params.put("type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getLoginType()));
            params.put("auth_type", String.valueOf(LoginType.TYPE_EMAIL_LOGIN.getAuthType()));
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("pass", PasswordHasher.hash(password + "PassHandler"));
            params.put("app_token", user.getAppToken());
            service.bind(params, null);
        }
    }

    private void verifyEmailCode(String email) {
        VerifyCodeService service = (VerifyCodeService)
                SDKRuntime.getInstance().getHandler(16);
        service.sendVerifyCode(email, 0);
    }

    public final BindListener bindListener = new BindListener() {
        @Override
        public void onBindFail(int errCode, Map<String, String> params, JSONObject dataObj) {
            LoginBroadcaster.getInstance().showError(SendEmailCodeActivity.this, errCode);
        }

        @Override
        public void onSuccess(int tag, Map<String, String> raw,
                              JSONObject data) {
            LoginBroadcaster.getInstance().showSuccess(SendEmailCodeActivity.this);
        }
    };

    public final VerifyCodeObserver verifyListener = new VerifyCodeObserver() {
        @Override
        public void sendFail(int type, int errCode, Map<String, String> raw, JSONObject data) {
            LoginBroadcaster.getInstance().showCodeError(SendEmailCodeActivity.this, errCode);
        }

        @Override
        public void sendSuccess(int type, int tag, Map<String, String> raw, JSONObject data) {
            LoginBroadcaster.getInstance().showCodeSuccess(SendEmailCodeActivity.this);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterCallback(bindListener);
        unregisterCallback(verifyListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerCallback(bindListener, 0);
        registerCallback(verifyListener, 0);
    }
}
