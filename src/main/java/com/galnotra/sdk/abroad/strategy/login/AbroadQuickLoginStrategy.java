/*
 * A quick-login strategy whose login view is a CommonLoginButton with the quick-login background
 * and label. It falls back to no view when no activity is available.
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

public class AbroadQuickLoginStrategy extends QuickLoginStrategy {

    public AbroadQuickLoginStrategy(Activity activity, LoginType type, BaseLoginStrategy.LoginStrategyListener listener) {
        super(activity, type, listener);
    }

    @Override
    public View createLoginView(int key) {
        Activity activity = getActivity();
        // Without an activity there is no context to build the button, so callers get no view, as
        // the strategies that need no button do.
        if (activity == null) {
            return null;
        }

        CommonLoginButton button = new CommonLoginButton(activity);
        button.setBackgroundResource(R.drawable.lilith_sdk_abroad_quick_login);
        button.setText(R.string.lilith_sdk_abroad_quick_login_name);
        // WRAP_CONTENT on both axes lets the button take the size that its background and label
        // measure.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(lp);

        return button;
    }
}
