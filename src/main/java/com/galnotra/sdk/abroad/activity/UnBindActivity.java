/*
 * Shows one button per login type and asks the unbind service to unbind that type when its button
 * is clicked. Every click looks the service up again and builds a new empty Bundle as the extra
 * argument. The pgs button is the exception and calls unbindPgs, which takes no login type.
 */
package com.galnotra.sdk.abroad.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.UnbindService;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.common.constant.LoginType;

public class UnBindActivity extends CommonTitleActivity implements View.OnClickListener {

    public Button googleButton;
    public Button facebookButton;
    public Button googlePlusOrGamesButton;
    public Button twitterButton;
    public Button lineButton;
    public Button lilithButton;
    public Button phoneButton;
    public Button emailButton;
    public Button pgsButton;

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);
        setContentView(R.layout.lilith_sdk_unbind_activity);
        googleButton = (Button) findViewById(R.id.un_bind_google);
        facebookButton = (Button) findViewById(R.id.un_bind_facebook);
        googlePlusOrGamesButton = (Button) findViewById(R.id.un_bind_GooglePlusOrGAM);
        twitterButton = (Button) findViewById(R.id.un_bind_twitter);
        lineButton = (Button) findViewById(R.id.un_bind_line);
        lilithButton = (Button) findViewById(R.id.un_bind_lilith);
        phoneButton = (Button) findViewById(R.id.un_bind_phone);
        emailButton = (Button) findViewById(R.id.un_bind_email);
        pgsButton = (Button) findViewById(R.id.un_bind_pgs);
        // The activity itself handles every button, and onClick tells them apart by comparing the
        // view against these fields.
        googleButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        googlePlusOrGamesButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        lilithButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        pgsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The service is fetched on every click, before the view is matched, so it is fetched even
        // when the click matches no button.
        UnbindService unbindService = (UnbindService) SDKRuntime.getInstance().getHandler(18);
        // The Bundle stays empty; it is passed only because unbind takes one.
        Bundle extra = new Bundle();
        if (v == lilithButton) {
            unbindService.unbind(LoginType.TYPE_LILITH_LOGIN, extra);
        } else if (v == googleButton) {
            unbindService.unbind(LoginType.TYPE_GOOGLE_LOGIN, extra);
        } else if (v == phoneButton) {
            unbindService.unbind(LoginType.TYPE_MOBILE_LOGIN, extra);
        } else if (v == facebookButton) {
            unbindService.unbind(LoginType.TYPE_FACEBOOK_LOGIN, extra);
        } else if (v == googlePlusOrGamesButton) {
            unbindService.unbind(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN, extra);
        } else if (v == twitterButton) {
            unbindService.unbind(LoginType.TYPE_TWITTER_LOGIN, extra);
        } else if (v == lineButton) {
            unbindService.unbind(LoginType.TYPE_LINE_LOGIN, extra);
        } else if (v == emailButton) {
            unbindService.unbind(LoginType.TYPE_EMAIL_LOGIN, extra);
        } else if (v == pgsButton) {
            // The pgs button uses its own call rather than a login type.
            unbindService.unbindPgs();
        }
    }

}
