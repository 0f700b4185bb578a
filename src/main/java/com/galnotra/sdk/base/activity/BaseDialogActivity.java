package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.view.Window;

import com.galnotra.sdk.base.BaseActivity;

/** The base of the SDK's screens that show as a dialog over the game: no title bar of the window's own. */
public class BaseDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
