package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.UserManager;
import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

public class UILessBindInfoActivity extends BaseDialogActivity implements View.OnClickListener {

    public View backIcon;
    public RelativeLayout emailLayout;
    public RelativeLayout changePassLayout;
    public RelativeLayout realNameLayout;
    public TextView realNameText;
    public ImageView realNameArrow;
    public TextView realNameDivider;

    public String account;
    public String bindEmail;
    public int accountType;
    public boolean hasPass;
    public boolean identified;
    public User user;

    public static final int REAL_NAME_REQUEST_CODE = 100012;

    @Override
    public boolean isCancelableOnBack() {
        return true;
    }

    @Override
    public boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REAL_NAME_REQUEST_CODE) {
            if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM) && user != null && user.userInfo.isIdentified()) {
                realNameText.setVisibility(View.VISIBLE);
                realNameArrow.setVisibility(View.GONE);
                realNameText.setText(R.string.lilith_sdk_new_real_name_status);
                realNameLayout.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_landscape);
                applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.lilith_sdk_sp_uiless_new_bind_info_portrait);
                applyOrientation(Configuration.ORIENTATION_PORTRAIT);
                break;
            default:
                break;
        }
        realNameLayout = (RelativeLayout) findViewById(R.id.rl_abroad_account_realname);
        realNameText = (TextView) findViewById(R.id.tv_abroad_account_realname);
        realNameArrow = (ImageView) findViewById(R.id.iv_abroad_account_realname);
        realNameDivider = (TextView) findViewById(R.id.tv_abroad_realname_divide);
        emailLayout = (RelativeLayout) findViewById(R.id.rl_abroad_account_email);
        changePassLayout = (RelativeLayout) findViewById(R.id.rl_abroad_account_change_pass);
        TextView emailText = (TextView) findViewById(R.id.tv_abroad_account_email);
        TextView changePassText = (TextView) findViewById(R.id.tv_abroad_account_pass);
        TextView changePassDivider = (TextView) findViewById(R.id.tv_abroad_account_pass_line);
        ImageView emailArrow = (ImageView) findViewById(R.id.iv_abroad_account_email);
        backIcon = findViewById(R.id.iv_abroad_account_back);
        changePassLayout.setOnClickListener(new SingleClickListener(this));
        backIcon.setOnClickListener(new SingleClickListener(this));

        UserManager accountService =
                (UserManager) SDKRuntime.getInstance().getService(0);
        user = accountService.getUser();
        bindEmail = user.userInfo.getBindEmail();
        hasPass = user.userInfo.isHasPass();
        identified = user.userInfo.isIdentified();
        if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_IS_VIETNAM)) {
            realNameLayout.setVisibility(View.VISIBLE);
            realNameDivider.setVisibility(View.VISIBLE);
            if (identified) {
                realNameText.setVisibility(View.VISIBLE);
                realNameArrow.setVisibility(View.GONE);
                realNameText.setText(R.string.lilith_sdk_new_real_name_status);
            } else {
                realNameArrow.setVisibility(View.VISIBLE);
                realNameText.setVisibility(View.GONE);
                realNameLayout.setOnClickListener(new SingleClickListener(this));
            }
        }
        if (hasPass) {
            changePassText.setText(R.string.lilith_sdk_new_change_pass);
        } else {
            changePassText.setText(R.string.lilith_sdk_new_set_pass);
        }
        if (!TextUtils.isEmpty(bindEmail)) {
            account = bindEmail;
            accountType = 0;
            emailText.setText(account);
            emailArrow.setVisibility(View.GONE);
        } else {
            emailLayout.setOnClickListener(new SingleClickListener(this));
        }
        if (TextUtils.isEmpty(bindEmail)) {
            LLog.d("LLHBindInfoActivity", "email is null");
            changePassLayout.setVisibility(View.GONE);
            changePassDivider.setVisibility(View.GONE);
        }

        initContext(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        if (v == emailLayout) {
            intent = new Intent(this, UILessForgetPassActivity.class);
            intent.putExtra("ACTION_TYPE", 2);
            intent.putExtra("type", 0);
            intent.putExtra("FROM_TYPE", 3);
        } else if (v == changePassLayout) {
            if (hasPass) {
                intent = new Intent(this, UILessChangePassActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("type", accountType);
            } else {
                intent = new Intent(this, UILessForgetPassActivity.class);
                intent.putExtra("ACTION_TYPE", 4);
                intent.putExtra("FROM_TYPE", 3);
                intent.putExtra("type", 0);
            }
            intent.putExtra("phone", "_" + bindEmail);
        } else if (v == backIcon) {
            finish();
        } else if (v == realNameLayout) {
            if (user != null && user.userInfo.isIdentified()) {
                LLog.e("lilith", "has real name");
            } else {
                intent = new Intent(this, UILessRealNameActivity.class);
                intent.putExtra("ACTION_TYPE", 5);
                intent.putExtra("FROM_TYPE", 3);
                startActivityForResult(intent, REAL_NAME_REQUEST_CODE);
                return;
            }
        }
        if (intent == null) {
            return;
        }
        intent.putExtra("has_pass", hasPass);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
