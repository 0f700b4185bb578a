/*
 * Base for the UI-less dialogs; goBack and the back key both end in BaseDialogActivity's back
 * handling.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.base.activity.BaseDialogActivity;

public class UILessBaseDialogActivity extends BaseDialogActivity {
    protected final void goBack() {
        super.onBackPressed();
    }
    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }
}
