/*
 * Routes a title-bar back click: a CommonTitleActivity gets its own onBackClick, and any other
 * activity gets onBackPressed.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.activity.CommonTitleActivity;

/** The back button of a title bar: the screen's onBackClick. */
public class LeftButtonClickListener implements View.OnClickListener {
    private final Activity activity;

    public LeftButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity instanceof CommonTitleActivity) {
            ((CommonTitleActivity) activity).onBackClick();
        } else {
            // This fallback keeps the listener usable on screens without the title base class.
            activity.onBackPressed();
        }
    }
}
