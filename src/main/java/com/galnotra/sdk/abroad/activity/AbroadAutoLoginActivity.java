/*
 * Login-screen activity that shows a connecting dialog while the CommonAutoLoginActivity flow
 * runs. It then either broadcasts the logged-in user to its own package and closes, or hands over
 * to LoginActivity. Each hook calls its super first and then dismisses any dialog still showing,
 * so at most one loading dialog is on screen.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

import org.json.JSONObject;

public class AbroadAutoLoginActivity extends CommonAutoLoginActivity {

    public static final int REQUEST_LOGIN = 1000;

    public LoadingDialog loadingDialog;

    @Override
    public void onAutoLoginFailed(int errCode, Map<String, String> map, JSONObject response) {
        super.onAutoLoginFailed(errCode, map, response);
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Any failure, including a success with no stored user, replaces this screen with the
        // manual LoginActivity.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onAutoLoginStart(User user) {
        super.onAutoLoginStart(user);

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A new dialog replaces any previous one, and it is dismissed by the success or failure
        // hook.
        loadingDialog = new LoadingDialog(this, true).setMessage(R.string.lilith_sdk_abroad_connecting);
        loadingDialog.show();
    }

    @Override
    public void onAutoLoginSuccess(Map<String, String> params, JSONObject data) {
        super.onAutoLoginSuccess(params, data);
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getService(0);
        User user = userManager.getUser();

        if (user != null) {

            // Broadcast type 3 carries the uid, token and login type. setPackage limits delivery
            // to this app's own package.
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finish();
        } else {
            // A success with no user in UserManager is routed into the failure path with code
            // 10020013. That path dismisses the dialog and opens LoginActivity.
            onAutoLoginFailed(10020013, null, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for REQUEST_LOGIN reopens LoginActivity; any other result leaves this
        // activity as it is.
        if(requestCode == REQUEST_LOGIN) {
            if(resultCode == RESULT_OK) {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_abroad_activity_login);
    }

}
