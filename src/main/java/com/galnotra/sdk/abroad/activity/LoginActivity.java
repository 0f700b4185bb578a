/*
 * Builds the sign-in screen. For each enabled type among quick, Facebook, Google and Google
 * Plus/Games, it creates a strategy and adds that strategy's button to buttonGroup. It also shows
 * lilithLoginButton when TYPE_LILITH_LOGIN is enabled. Both kinds of button are gated by
 * ProtocolWidget: while the widget is visible and checkProtocolValid rejects its checked state,
 * the click is dropped. Strategy clicks then continue into BaseLoginActivity.onLoginClick, while
 * lilithLoginButton opens RegisterActivity.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

@NotifyLifeCycle
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

    public ViewGroup buttonGroup;
    public ProtocolWidget protocolWidget;
    public Button lilithLoginButton;

    /**
     * Returning true here ends handling without calling the base implementation; otherwise the
     * base class decides the result.
     */
    @Override
    public boolean onLoginClick(View v, BaseLoginStrategy strategy) {
        if (protocolWidget != null
                && protocolWidget.getVisibility() == View.VISIBLE
                && !WidgetUtils.checkProtocolValid(this, protocolWidget.getChecked())) {
            return true;
        }
        return super.onLoginClick(v, strategy);
    }

    @Override
    public void onClick(View v) {
        // RegisterActivity is opened with "show_register" set to false.
        if (v == lilithLoginButton) {
            if (protocolWidget != null) {
                if (protocolWidget.getVisibility() == View.VISIBLE
                        && !WidgetUtils.checkProtocolValid(this, protocolWidget.getChecked())) {
                    return;
                }
            }

            Intent regIntent = new Intent(LoginActivity.this, RegisterActivity.class);
            regIntent.putExtra("show_register", false);
            startActivity(regIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_abroad_activity_login);

        buttonGroup = (ViewGroup) findViewById(R.id.login_btn_group);
        protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
        lilithLoginButton = (Button) findViewById(R.id.lilith_login_btn);

        // The widget is forced visible, which turns on the agreement checks in onLoginClick and
        // onClick for this screen.
        protocolWidget.setVisibility(View.VISIBLE);

        // Buttons are added in the order of these checks, so that order sets their order in
        // buttonGroup; a disabled type adds nothing.
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_QUICK_LOGIN)) {
            BaseLoginStrategy quickLoginStrategy =
                    LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_QUICK_LOGIN, this);
            addLoginButton(quickLoginStrategy, buttonGroup, null);
        }
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_FACEBOOK_LOGIN)) {
            BaseLoginStrategy facebookLoginStrategy =
                    LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_FACEBOOK_LOGIN, this);
            addLoginButton(facebookLoginStrategy, buttonGroup, null);
        }
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_GOOGLE_LOGIN)) {
            BaseLoginStrategy googleLoginStrategy =
                    LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_GOOGLE_LOGIN, this);
            addLoginButton(googleLoginStrategy, buttonGroup, null);
        }
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN)) {
            BaseLoginStrategy googlePlusLoginStrategy =
                    LoginStrategyFactory.getInstance().createStrategy(this, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN, this);
            addLoginButton(googlePlusLoginStrategy, buttonGroup, null);
        }

        // The button uses a SingleClickListener around this activity, so its clicks reach onClick
        // above; when the type is disabled the button is hidden and has no listener.
        if (LoginStrategyFactory.getInstance().isLoginTypeEnabled(LoginType.TYPE_LILITH_LOGIN)) {
            lilithLoginButton.setVisibility(View.VISIBLE);
            lilithLoginButton.setOnClickListener(new SingleClickListener(this));
        } else {
            lilithLoginButton.setVisibility(View.GONE);
        }
    }

}
