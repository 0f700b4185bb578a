/*
 * Confirm-button listener for the no-account dialog: it dismisses the clicked dialog when one is
 * given, and the stored owner runnable plays no part in the click.
 */
package com.galnotra.sdk.special.uiless;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {

    public final NoAccountDialogRunnable owner;

    public DialogDismissListener(
            NoAccountDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
