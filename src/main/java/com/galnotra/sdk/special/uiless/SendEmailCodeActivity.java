package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.BindListener;
import com.galnotra.sdk.EmailCodeService;
import com.galnotra.sdk.LoginBroadcaster;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.UnbindService;
import com.galnotra.sdk.VerifyListener;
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
                sendEmailCode(intent.getStringExtra("code"));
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
            UnbindService service = (UnbindService)
                    SDKRuntime.getInstance().findService(2);
            Map<String, String> params = new HashMap<String, String>();
            params.put("player_id", email);
            params.put("type", String.valueOf(0));
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("pass", password);
            params.put("app_token", user.getAppToken());
            service.submit(params, null);
        }
    }

    private void verifyEmailCode(String email) {
        EmailCodeService service = (EmailCodeService)
                SDKRuntime.getInstance().findService(21);
        service.requestCode(email, 0);
    }

    public final BindListener bindListener = new BindListener() {
        @Override
        public void onFailure(int tag, Map<String, String> params, JSONObject dataObj) {
            LoginBroadcaster.getInstance().showError(SendEmailCodeActivity.this, tag);
        }

        @Override
        public void onSuccess(int tag, Map<String, String> raw,
                              JSONObject data) {
            LoginBroadcaster.getInstance().showSuccess(SendEmailCodeActivity.this);
        }
    };

    public final VerifyListener verifyListener = new VerifyListener() {
        @Override
        public void onFailure(int type, int tag, Map<String, String> raw, JSONObject data) {
            LoginBroadcaster.getInstance().showCodeError(SendEmailCodeActivity.this, tag);
        }

        @Override
        public void onSuccess(int type, int tag, Map<String, String> raw, JSONObject data) {
            LoginBroadcaster.getInstance().showCodeSuccess(SendEmailCodeActivity.this);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        removeListener(bindListener);
        removeListener(verifyListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        addListener(bindListener);
        addListener(verifyListener);
    }
}
