/*
 * Finishes the given activity on any click, whichever view was clicked, so one listener can serve
 * several close buttons.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.view.View;

/** The close button of a title bar. */
public class RightButtonClickListener implements View.OnClickListener {
    private final Activity activity;

    public RightButtonClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
