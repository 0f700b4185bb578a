/*
 * Shows a small UI-less account menu with back, link and switch buttons. Link and switch both open
 * UILessSwitchOrLinkActivity and differ only in the action type extra. Back closes through the
 * base class's goBack.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.base.listener.SingleClickListener;
import com.galnotra.sdk.R;

public class UILessAccoutnActionActivity extends UILessBaseDialogActivity implements
        View.OnClickListener {

    private Button linkButton;
    private Button switchButton;
    private Button backButton;

    /**
     * All three buttons share this one wrapper around this activity, so onClick tells them apart
     * by view identity.
     */
    private final SingleClickListener clickListener = new SingleClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_account_action);
        backButton = (Button) findViewById(R.id.btn_back);
        linkButton = (Button) findViewById(R.id.btn_link);
        switchButton = (Button) findViewById(R.id.btn_switch);
        backButton.setOnClickListener(clickListener);
        linkButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            goBack();
        } else if (v == linkButton) {
            final Intent intent = new Intent(this, UILessSwitchOrLinkActivity.class);
            // Action type 0 is sent for the link button, and 1 for the switch button below.
            intent.putExtra("params_action_type", 0);
            startActivity(intent);
        } else if (v == switchButton) {
            final Intent intent = new Intent(this, UILessSwitchOrLinkActivity.class);
            intent.putExtra("params_action_type", 1);
            startActivity(intent);
        }
    }
}
