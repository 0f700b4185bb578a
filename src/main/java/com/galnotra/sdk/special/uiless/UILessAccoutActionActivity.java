/*
 * A full-screen account action menu with two choices, link and switch. Each choice opens
 * UILessSwitchOrLinkActivity with an action-type extra. The layout and the clickable views depend
 * on orientation: landscape uses a link container and switch text, while portrait uses two
 * layouts. Only the pair for the current orientation is looked up, and the other pair stays null.
 * Every listener set here is one SingleClickListener that wraps this activity's onClick. The logo
 * is hidden or replaced according to feature flags.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.FeatureType;
import com.galnotra.sdk.LoginStrategyFactory;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.NotchActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.listener.SingleClickListener;

public class UILessAccoutActionActivity extends NotchActivity
        implements View.OnClickListener {

    /**
     * Built in the field initializer, so it exists before onCreate attaches it to the clickable
     * views.
     */
    public final SingleClickListener clickHandler =
            new SingleClickListener(this);

    public LinearLayout linkContainer;

    public TextView switchText;
    public ViewGroup safeLayout;


    public RelativeLayout linkLayout;

    public RelativeLayout switchLayout;

    public ImageView logoView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Configuration configuration = getResources().getConfiguration();
        setContentMargins(new Rect(0, 0, 0, 0));

        // Each orientation has its own layout, view ids and safe-area container, and attaches that
        // container with a different background colour.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lilith_sdk_sp_uiless_account_action);
            linkContainer = findViewById(R.id.ll_abroad_account_setting_link);
            switchText = findViewById(R.id.tv_abroad_account_setting_switch);
            linkContainer.setOnClickListener(clickHandler);
            switchText.setOnClickListener(clickHandler);
            safeLayout = findViewById(R.id.rl_abroad_account_safe);
            super.attachToContainer(safeLayout, R.color.lilith_sdk_common_background);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.lilith_sdk_sp_uiless_account_action_portrait);
            linkLayout = findViewById(R.id.mLinkLayout);
            switchLayout = findViewById(R.id.mSwitchLayout);
            linkLayout.setOnClickListener(clickHandler);
            switchLayout.setOnClickListener(clickHandler);
            safeLayout = findViewById(R.id.ll_accountaction_safe);
            super.attachToContainer(safeLayout, R.color.llh_portrait_bg_color);
        }
        logoView = findViewById(R.id.iv_account_logo);

        // Hiding the logo takes precedence; the original-protocol logo is used only when hiding is
        // off.
        if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_HIDE_LOGO)) {
            logoView.setVisibility(View.INVISIBLE);
        } else if (LoginStrategyFactory.getInstance().isEnabled(FeatureType.TYPE_INFO_SDK_SHOW_ORI_PROTOCOL)) {
            logoView.setImageResource(R.drawable.lilith_sdk_abroad_logo_ori);
        }
    }

    @Override
    public boolean hideNavigationBar() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Public with a single View parameter, the signature Android requires for an android:onClick
     * handler; it delegates to handleBack.
     */
    public void onBackAction(View view) {
        handleBack();
    }

    /**
     * Reached through clickHandler. The view is compared by identity with the fields for the
     * current orientation, and the null fields of the other orientation never match a real view. A
     * click on any other view starts the activity without the extra.
     */
    public void onClick(View v) {

        Intent intent = new Intent(UILessAccoutActionActivity.this, UILessSwitchOrLinkActivity
                .class);
        // action type 0 links an account, 1 switches to another account
        if (v == linkLayout || v == linkContainer) {
            intent.putExtra("params_action_type", 0);
        } else if (v == switchLayout || v == switchText) {
            intent.putExtra("params_action_type", 1);
        }
        startActivity(intent);
    }
}
