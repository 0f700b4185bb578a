/*
 * Reads the current user once at creation and fills two text views; with no user, the screen
 * closes before showing anything. The back icon's single-click listener routes to onClick, which
 * closes the screen.
 */
package com.galnotra.sdk.special.uiless;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's account: its uid, and the login types bound to it with their account names. */
public class UILessUserInfoActivity extends BaseDialogActivity implements View.OnClickListener {
    public TextView accountView;
    public TextView boundView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_user_info);
        accountView = (TextView) findViewById(R.id.tv_uiless_account);
        boundView = (TextView) findViewById(R.id.tv_uiless_bound);
        findViewById(R.id.iv_abroad_account_back).setOnClickListener(new SingleClickListener(this));
        User user = ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
        if (user == null) {
            finish();
            return;
        }
        accountView.setText(getString(R.string.lilith_sdk_sp_uiless_user_uid, user.getAppUid()));
        List<String> bound = new ArrayList<>();
        for (LoginType type : user.userInfo.boundLoginTypes) {
            // Trims the enum name, e.g. TYPE_EMAIL_LOGIN becomes EMAIL.
            String name = type.name().replace("TYPE_", "").replace("_LOGIN", "");
            String account = user.userInfo.boundNames.get(type);
            // With an account name this gives "EMAIL (name)"; a missing or empty name leaves just
            // "EMAIL".
            bound.add(TextUtils.isEmpty(account) ? name : name + " (" + account + ")");
        }
        // One type per line; with no bound types the view is empty.
        boundView.setText(TextUtils.join("\n", bound));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
